package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Opens a web link from a screen, through a fresh link builder each time.
 */
public class DialogCacheHolder implements ActionMatcher {
    /**
     * A new builder is taken for each link, so tags set on one link never carry over to the next.
     */
    private final Provider<DialogSyncer> linkBuilders;

    public DialogCacheHolder(Provider<DialogSyncer> linkBuilders) {
        this.linkBuilders = linkBuilders;
    }

    /**
     * False when the context belongs to no activity or nothing could open the link.
     */
    @Override
    public boolean matches(Context context, String url) {
        Activity activity = findActivity(context);
        if (activity == null || url == null) {
            return false;
        }
        return linkBuilders.get().setUrl(url).open(activity);
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. The application context, or any
     * context not wrapping an Activity, gives null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
