package unnamed;

import android.content.Context;

public class ChatDownloadPolicy {

    private final Context context;
    private final PreferenceStore preferences;

    public ChatDownloadPolicy(Context context, PreferenceStore preferenceStore) {
        this.context = context;
        this.preferences = preferenceStore;
    }

    /**
     * Returns whether downloads are allowed by the current policy.
     */
    public boolean isAllowed() {
        // Policy 1 allows only connection type 4; 2 always allows; 0 or any other stored value
        // denies.
        int policy = getPolicy();
        if (policy != 1) {
            return policy == 2;
        }
        return NetworkStatus.getConnectionType(context) == 4;
    }

    /**
     * Returns a download policy.
     *
     * @return 0 - never, 1 - only on one connection type, 2 - always.
     */
    public int getPolicy() {
        // Policy 2 applies until a value is stored.
        return preferences.getInt("Chat.DownloadPolicy", 2);
    }

    /**
     * Sets a new download policy.
     *
     * @param policy 0 - never, 1 - only on one connection type, 2 - always.
     */
    public void setPolicy(int policy) {
        // Out-of-range values are clamped before storing: -1 becomes 0 and 5 becomes 2.
        if (policy < 0) {
            policy = 0;

        } else if (policy > 2) {
            policy = 2;
        }

        preferences.putInt("Chat.DownloadPolicy", policy);
    }
}
