package unnamed;

import java.io.File;

/**
 * Looks for the signs of a rooted device: an su binary on the usual paths or a test-keys build.
 */
public final class DeviceSecurity {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private DeviceSecurity() {
    }

    /**
     * One sign is enough. The file checks test only that each path exists, not what it holds.
     */
    public static boolean isRooted() {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
