/*
 * Builds paths under the app's storage root, creating each named subdirectory on the way, and
 * returns null when storage isn't mounted or a level can't be made. getRootDir picks the root, and
 * appendDirectory adds one segment and makes sure it exists as a directory. Directory results
 * other than getRootDir end with a slash, so callers can append a file name.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.tools.Journal;

public final class CrashPaths {
    /**
     * Set only by initExternalDir and never reset once non-null, so later calls skip the lookup.
     */
    private static File filesDirCache;

    /**
     * Adds a slash if one is missing, then the segment, so "/root" plus "logs" gives "/root/logs".
     * A plain file with that name is deleted first, and mkdir is retried once after a delete. The
     * builder keeps the segment even when false is returned, and it must be non-empty because its
     * last char is read.
     */
    public static boolean appendDirectory(StringBuilder sb, String path) {
        if (path == null)
            return false;
        if (sb == null)
            return false;

        char lastChar = sb.charAt(sb.length() - 1);
        if (lastChar != '/')
            sb.append("/");

        sb.append(path);
        File file = new File(sb.toString());
        if (file.exists()) {
            if (file.isDirectory())
                return true;
            if (!file.delete())
                return false;
        }
        if (!file.mkdir()) {
            // try again
            file.delete();
            return file.mkdir();
        }
        return true;
    }

    /**
     * Depth-first: children go before their parent, because a non-empty directory can't be
     * deleted. Each failure is logged to the Journal and the walk continues.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles can return null on an I/O error; the directory delete is still attempted.
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }

            if (!dir.delete()) {
                Journal.add("Storage", "Can't delete path %s", dir.getName());
            }
        } else if (!dir.delete()) {
            Journal.add("Storage", "Can't delete file %s", dir.getName());
        }
    }

    /**
     * Only the path is built; the analytics file itself isn't created here.
     */
    public static String getAnalyticsFilePath() {
        if (!isMounted())
            return null;

        StringBuilder sb = getRootDir();
        if (sb == null)
            return null;

        sb.append("/").append("analytics.dat");

        return sb.toString();
    }

    /**
     * Gives root/bases/srv/category/. A NullPointerException from the state query counts as not
     * mounted. A null root needs no check here, because appendDirectory returns false for a null
     * builder.
     */
    public static StringBuilder getBaseDir(String srv, String category) {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {
            // treated as not mounted
        }
        if (!Environment.MEDIA_MOUNTED.equals(state))
            return null;

        StringBuilder sb = getRootDir();
        if (!appendDirectory(sb, "bases"))
            return null;
        if (!appendDirectory(sb, srv))
            return null;
        if (!appendDirectory(sb, category))
            return null;

        sb.append("/");

        return sb;
    }

    public static String getAlertsFilePath() {
        if (!isMounted()) {
            return null;
        }

        StringBuilder sb = getRootDir();
        if (!appendDirectory(sb, "calendar")) {
            return null;
        }

        sb.append("/").append("alerts.dat");

        return sb.toString();
    }

    /**
     * Unlike most getters, this one doesn't check that external storage is mounted.
     */
    public static StringBuilder getCrashDir() {
        StringBuilder sb = getRootDir();
        if (!appendDirectory(sb, "crash"))
            return null;

        sb.append("/");

        return sb;
    }

    /**
     * Any RuntimeException becomes null, which isMounted treats as not mounted.
     */
    public static String getExternalState() {
        try {
            return Environment.getExternalStorageState();
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * On API 23 and later, uses the cached external files dir when one can be obtained. Otherwise
     * it falls back to getDefaultRootDir, which may return null. A fresh builder is returned on
     * each call.
     */
    public static StringBuilder getRootDir() {
        StringBuilder sb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                initExternalDir(MT4Application.getContext())) {
            sb = new StringBuilder(filesDirCache.toString());
        } else {
            sb = getDefaultRootDir();
        }
        return sb;
    }

    public static StringBuilder getHistoryDir(String login) {
        return getBaseDir(login, "history");
    }

    public static StringBuilder getLogoDir() {
        if (!isMounted())
            return null;

        StringBuilder sb = getRootDir();
        if (!appendDirectory(sb, "logo"))
            return null;

        sb.append("/");

        return sb;
    }

    /**
     * Queries the state directly, so an exception from it propagates instead of meaning not
     * mounted.
     */
    public static StringBuilder getLogsDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        StringBuilder sb = getRootDir();
        if (!appendDirectory(sb, "logs"))
            return null;

        sb.append("/");

        return sb;
    }

    public static StringBuilder getMailDir(String login) {
        return getBaseDir(login, "mail");
    }

    /**
     * For id 42 this gives .../bases/login/mail/42.dat; only the directories are created.
     */
    public static StringBuilder getMailFilePath(String login, long tradeServerId) {
        StringBuilder sb = getBaseDir(login, "mail");
        if (sb == null)
            return null;
        sb.append(Long.toString(tradeServerId)).append(".dat");
        return sb;
    }

    public static StringBuilder getNewsDir(String login) {
        return getBaseDir(login, "news");
    }

    public static StringBuilder getProfileDir() {
        if (!isMounted())
            return null;

        StringBuilder sb = getRootDir();
        if (!appendDirectory(sb, "profile"))
            return null;

        sb.append("/");

        return sb;
    }

    /**
     * Uses internal app storage rather than external, and still returns the path with a trailing
     * slash.
     */
    public static StringBuilder getInternalDir(Context context) {
        if (context == null)
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append('/');

        File file = new File(sb.toString());
        if (file.exists() || file.mkdir()) {
            if (file.isDirectory()) {
                return sb;
            }
        }
        return null;
    }

    /**
     * Adds a per-server folder named by the decimal id, such as .../symbols/7/.
     */
    public static StringBuilder getSymbolsDir(String login, long tradeServerId) {
        StringBuilder sb = getBaseDir(login, "symbols");
        if (sb == null)
            return null;

        if (!appendDirectory(sb, Long.toString(tradeServerId)))
            return null;
        sb.append("/");

        return sb;
    }

    public static StringBuilder getTradesDir(String login, long tradeServerId) {
        StringBuilder sb = getBaseDir(login, "trades");
        if (sb == null)
            return null;

        if (!appendDirectory(sb, Long.toString(tradeServerId)))
            return null;
        sb.append("/");

        return sb;
    }

    /**
     * A null context or a null external dir leaves the cache empty, so a later call can retry.
     */
    public static boolean initExternalDir(Context context) {
        if (filesDirCache != null) {
            return true;
        }
        if (context == null) {
            return false;
        }
        filesDirCache = context.getExternalFilesDir(null);
        if (filesDirCache == null) {
            return false;
        }

        return true;
    }

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(getExternalState());
    }

    /**
     * Builds the Android/data/<package>/files path under external storage, creating each level as
     * it goes.
     */
    private static StringBuilder getDefaultRootDir() {
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory()
                .getAbsolutePath());

        if (!appendDirectory(sb, "Android"))
            return null;
        if (!appendDirectory(sb, "data"))
            return null;
        if (!appendDirectory(sb, "net.syronix.metatrader4"))
            return null;
        if (!appendDirectory(sb, "files"))
            return null;

        return sb;
    }
}
