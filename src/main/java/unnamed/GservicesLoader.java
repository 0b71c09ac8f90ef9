/*
 * Lazily creates one shared loader that reads Gservices strings through the content resolver and
 * watches them with a ContentObserver. The instance gets a context only when kg1.b returns 0 for
 * the READ_GSERVICES permission; otherwise getString on it returns null. reset unregisters the
 * observer and clears the instance, so the next getInstance builds a fresh one.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

final class GservicesLoader implements GservicesSource {
    private static GservicesLoader instance;
    private final Context context;
    private final ContentObserver observer;

    private GservicesLoader() {
        this.context = null;
        this.observer = null;
    }

    private GservicesLoader(Context context) {
        this.context = context;
        this.observer = new GservicesObserver(this, null);
        context.getContentResolver().registerContentObserver(GservicesQuery.CONTENT_URI, true, this.observer);
    }

    static GservicesLoader getInstance(Context context) {
        synchronized (GservicesLoader.class) {
            // While an instance exists, the context passed on later calls is ignored.
            if (instance == null) {
                instance = kg1.b(context, "com.google.android.providers.gsf.permission.READ_GSERVICES") == 0 ? new GservicesLoader(context) : new GservicesLoader();
            }
            return instance;
        }
    }

    static synchronized void reset() {
        // The context-less instance registered no observer, so it is skipped.
        if (!(instance == null || instance.context == null || instance.observer == null)) {
            instance.context.getContentResolver().unregisterContentObserver(instance.observer);
        }
        instance = null;
    }

    @Override
    public final String getString(String str) {
        if (this.context == null || CompatChecker.isBlocked(this.context)) {
            return null;
        }
        try {
            return (String) SafeCall.call(() -> GservicesQuery.query(this.context.getContentResolver(), str, null));
        } catch (IllegalStateException | SecurityException | NullPointerException e) {
            Log.e("GservicesLoader", "Unable to read GServices for: " + String.valueOf(str), e);
            return null;
        }
    }
}
