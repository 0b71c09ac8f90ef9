package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * How the app was installed, kept under the "Referral" setting: the referrer query string
 * (e.g. "utm_source=...&utm_campaign=..."), its times in seconds and the campaign id parsed from
 * it. type 0 is a Play install referrer, 4 a referral taken from a link.
 */
public class ReferralInfo implements Serializable {
    /**
     * Fixed so stored instances keep reading back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String query;
    public long installBeginTime;
    public long installTime;
    public long clickTime;
    public long campaignId;
    public int type;

    /**
     * Only a non-empty query counts; times and campaign id alone do not.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(query);
    }
}
