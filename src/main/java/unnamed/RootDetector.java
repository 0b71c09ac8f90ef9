package unnamed;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootDetector {
    public static boolean fileExists(String str) {
        return new File(str).exists();
    }

    private static boolean existsInPath(String fileName) {
        for (String str : RootDetector.getPathDirs()) {
            if (!str.endsWith("/")) {
                // Adds the separator, so the PATH entry /system/bin is checked as /system/bin/su.
                str += "/";
            }
            if (RootDetector.fileExists(str + fileName)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getPathDirs() {
        String path = System.getenv("PATH");
        // Without PATH there are no directories to search, so the su check returns false.
        return path != null ? Arrays.asList(path.split(":")) : new ArrayList<>();
    }

    private static boolean hasSuBinary() {
        return RootDetector.existsInPath("su");
    }

    private static boolean hasSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }

    public static boolean isRooted() {
        int count = 0;
        if (RootDetector.hasSuBinary()) {
            ++count;
        }
        if (RootDetector.hasTestKeys()) {
            ++count;
        }
        if (RootDetector.hasSuperuserApk()) {
            ++count;
        }
        // The counter matters only as zero or not zero; one hit out of three is enough.
        return count > 0;
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }
}
