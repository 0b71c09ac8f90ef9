/*
 * Opens a URI in whatever activity handles ACTION_VIEW, for http and https only; it returns false
 * for a null argument, any other scheme, or when no app can open it.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web links in the browser.
 */
public class DefaultMessageHandler implements MessageHandler {

    @Override
    public boolean handle(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // equalsIgnoreCase on a null scheme is false, so a URI without a scheme is refused too.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
