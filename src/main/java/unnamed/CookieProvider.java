package unnamed;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The cookies that the accounts site set in the app's web views, sent along with the chat web
 * requests.
 */
public class CookieProvider {
    private static final String ACCOUNTS_URL = "https://www.accounts.example";

    private final Context context;

    public CookieProvider(Context context) {
        this.context = context;
    }

    /**
     * Null when the accounts site has set no cookie, or when WebView is unavailable and
     * getInstance throws.
     */
    public String getCookie() {
        try {
            return CookieManager.getInstance().getCookie(ACCOUNTS_URL);
        } catch (RuntimeException e) {
            // no WebView on this device
            return null;
        }
    }
}
