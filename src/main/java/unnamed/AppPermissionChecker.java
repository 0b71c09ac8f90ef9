/*
 * Decides whether a permission is granted to a process. It returns 0 when granted and -1 when the
 * runtime check fails or the uid has no package. It returns -2 when the app-op tied to the
 * permission is refused. checkCallingPermission runs the same check for this app's own process.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;

public final class AppPermissionChecker {

    public static int checkAppPermission(Context context, String permission, int pid, int uid, String packageName) {
        // -1 is Context.PERMISSION_DENIED, so a denied runtime permission stops here before any
        // app-op lookup.
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app-op mapping is decided by the runtime check alone.
        if (permissionToOp == null) {
            return 0;
        }
        // Without a package name, the first package sharing the uid is used, and a uid with no
        // packages counts as denied.
        if (packageName == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            if (packages == null || packages.length <= 0) {
                return -1;
            }
            packageName = packages[0];
        }
        // checkOrNoteProxyOp is used only when checking this very app; any other caller is noted
        // as a proxy op.
        if (android.os.Process.myUid() == uid && ObjectsCompat.equals(context.getPackageName(), packageName)) {
            return AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, permissionToOp, packageName) != 0 ? -2 : 0;
        }
        return AppOpsManagerCompat.noteProxyOpNoThrow(context, permissionToOp, packageName) != 0 ? -2 : 0;
    }

    public static int checkCallingPermission(Context context, String permission) {
        return checkAppPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
