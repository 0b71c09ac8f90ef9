/*
 * Wraps the system notification service so that every notification the app has posted can be
 * cancelled at once.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The notifications that the app has posted.
 */
public class ActivityNotifications {
    private final NotificationManager manager;

    private ActivityNotifications(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ActivityNotifications of(Context context) {
        return new ActivityNotifications(context);
    }

    /**
     * getSystemService may return null, which the guard turns into a no-op.
     */
    public void cancelAll() {
        if (manager != null)
            manager.cancelAll();
    }
}
