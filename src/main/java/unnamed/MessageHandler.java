package unnamed;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens a link the app hands out; answers false when the link is not its kind.
 */
public interface MessageHandler {
    boolean handle(Activity activity, Uri uri);
}
