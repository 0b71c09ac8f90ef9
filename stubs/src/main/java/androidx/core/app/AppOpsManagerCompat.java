// Stands in for androidx.core.app.AppOpsManagerCompat (AndroidX core), on the platform AppOpsManager.
package androidx.core.app;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsManagerCompat {

    private AppOpsManagerCompat() {
    }

    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOpNoThrow(Context context, String op, String proxiedPackageName) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        return appOps.noteProxyOpNoThrow(op, proxiedPackageName);
    }

    public static int checkOrNoteProxyOp(Context context, int proxyUid, String op, String proxiedPackageName) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // This stub only checks the op, once, for proxyUid and the proxied package, and never
        // notes it; AppOpsManagerCompat notes the proxy op on releases before Android 10.
        return appOps.unsafeCheckOpNoThrow(op, proxyUid, proxiedPackageName);
    }
}
