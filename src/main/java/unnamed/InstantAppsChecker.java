/*
 * Decides whether the app runs as an instant app and caches the answer together with the
 * application context it was computed for. A call with that same application context returns the
 * cached value; any other context recomputes it. synchronized keeps the two static fields
 * consistent with each other.
 */
package unnamed;

import android.content.Context;

public class InstantAppsChecker {

    private static Boolean cachedInstantApp;

    private static Context appContext;

    public static synchronized boolean isInstantApp2(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (appContext != null && cachedInstantApp != null) {
            if (appContext == applicationContext) {
                return cachedInstantApp;
            }
        }
        // Cleared before recomputing, so the cache is never paired with a stale context.
        cachedInstantApp = null;
        // PackageManager.isInstantApp exists only from API 26; older devices probe instead for a
        // runtime class, where loading it means yes and ClassNotFoundException means no.
        if (SdkVersions.isAtLeastO()) {
            cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                cachedInstantApp = Boolean.FALSE;
            }
        }
        appContext = applicationContext;
        return cachedInstantApp;
    }
}
