package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the analytics visitor id ("uniq") of this install and its state: confirmed (given by the
 * servers or the install referrer) or only generated here; pending while a new id is awaited
 * (after a reset, and at first); allowed once the install referral has been handled, so that an
 * id from the referrer comes before a generated one.
 */
public class UniqStore {
    private final SharedPreferences prefs;

    public UniqStore(Context context) {
        prefs = context.getSharedPreferences("uniq_store", Context.MODE_PRIVATE);
    }

    public String getUniq() {
        return prefs.getString("uniq", null);
    }

    public boolean isConfirmed() {
        return prefs.getBoolean("confirmed", false);
    }

    public boolean isPending() {
        // Defaults to true, so a fresh install waits for an id.
        return prefs.getBoolean("pending", true);
    }

    public boolean isAllowed() {
        // False until flush, so a generated id waits until the referral has been handled.
        return prefs.getBoolean("allowed", false);
    }

    /**
     * Saving any id, confirmed or not, ends the pending state.
     */
    public void save(String uniq, boolean confirmed) {
        prefs.edit()
                .putString("uniq", uniq)
                .putBoolean("confirmed", confirmed)
                .putBoolean("pending", false)
                .apply();
    }

    /** Drops the id: a new one is awaited. */
    public void reset() {
        // allowed is left as it was. apply writes in the background, but reads through these
        // preferences see the change at once.
        prefs.edit()
                .remove("uniq")
                .putBoolean("confirmed", false)
                .putBoolean("pending", true)
                .apply();
    }

    /** The install referral has been handled: an id may now be generated. */
    public void flush() {
        prefs.edit().putBoolean("allowed", true).apply();
    }
}
