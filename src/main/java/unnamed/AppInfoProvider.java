package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * The runtime permissions of the chat: checked against the app, and asked for from the activity
 * on screen, which it is told of as each activity starts.
 */
public class AppInfoProvider implements ChatFileStore, LifecycleHook {
    private final Context context;
    /**
     * A weak reference, so a finished activity is not kept alive; it starts empty until the first
     * attach.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public AppInfoProvider(Context context) {
        // The application context is held when there is one, so this object never keeps an
        // activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public boolean hasNotificationPermission() {
        // Before API 33 notifications need no runtime permission.
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        }
        return hasPermission(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * From Android 13 on, the app reads its own and picked files without a storage permission.
     */
    @Override
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing when no activity is on screen; the answer arrives in that activity's
     * onRequestPermissionsResult.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
        Activity current = activity.get();
        // A finishing activity is skipped as well, since it can no longer show the request.
        if (current != null && !current.isFinishing()) {
            current.requestPermissions(permissions, requestCode);
        }
    }
}
