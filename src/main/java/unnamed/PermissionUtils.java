/*
 * Checks and requests runtime permissions, treating everything as granted below Android 6.0 (API
 * 23). requestPermissions asks, in one system request, only for permissions not yet granted. It
 * records each one it asks for in a list persisted in Settings under Permissions.Known, which
 * rememberPermission and isPermissionRemembered share.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.tools.Settings;

/**
 * Check, request
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        return context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    private static void rememberPermission(String perm) {
        // Skipping entries that are already known keeps the stored list free of duplicates.
        if (perm == null || isPermissionRemembered(perm))
            return;

        Object stored = Settings.getObject("Permissions.Known");
        try {
            // The cast is unchecked. A stored object that is not an ArrayList throws
            // ClassCastException, which is swallowed, so nothing is recorded.
            ArrayList<String> knownPermissions = (ArrayList<String>) stored;
            if (knownPermissions == null)
                knownPermissions = new ArrayList<>();

            knownPermissions.add(perm);
            // The whole list is written back: with [A] stored, remembering B stores [A, B].
            Settings.putObject("Permissions.Known", knownPermissions);
        } catch (ClassCastException ignored) {
        }
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        // A null activity returns false, the same value as a sent request.
        if (activity == null)
            return false;

        List<String> permRequest = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (perm == null)
                continue;

            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                permRequest.add(permissions[i]);
                rememberPermission(permissions[i]);
            }
        }

        int size = permRequest.size();
        // True means every non-null permission is already held and no dialog is shown.
        if (size == 0)
            return true;

        // The outcome arrives later in the activity's onRequestPermissionsResult with this
        // requestCode, so false means the result is still pending.
        activity.requestPermissions(permRequest.toArray(new String[size]), requestCode);
        return false;
    }

    private static boolean isPermissionRemembered(String perm) {
        Object stored = Settings.getObject("Permissions.Known");
        try {
            final ArrayList<String> knownPermissions = (ArrayList<String>) stored;
            if (knownPermissions != null) {
                for (int i = 0; i < knownPermissions.size(); i++) {
                    if (TextUtils.equals(knownPermissions.get(i), perm))
                        return true;
                }
            }
        } catch (ClassCastException ignored) {
        } catch (NullPointerException ignored) {
        }

        return false;
    }
}
