package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;

/**
 * The app's version, build and User-Agent for its web requests, and the encoding that keeps a
 * header value to printable ASCII.
 */
public final class HeaderEncoder {
    /**
     * Empty until init runs. getBuild runs init when needed; getVersion and getUserAgent do not.
     */
    private static String version = "";
    private static String build = "";
    private static String userAgent = "";

    private HeaderEncoder() {
    }

    /** Reads the version name and code of the installed package; without them both stay empty. */
    public static synchronized void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName != null ? info.versionName : "";
            // getLongVersionCode needs API 28 or later.
            build = Long.toString(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
            build = "";
        }
        // e.g. "net.syronix.metatrader4/4.0 (1392; Android 15; Pixel)"
        userAgent = context.getPackageName() + "/" + version
                + " (" + build + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static synchronized String getVersion() {
        return version;
    }

    /** The build number (version code); init is run first when it has not been. */
    public static synchronized String getBuild(Context context) {
        if (build.isEmpty() && context != null) {
            init(context);
        }
        return build;
    }

    public static synchronized String getUserAgent() {
        return userAgent;
    }

    /**
     * Header values may hold only printable ASCII: any other character is written as the
     * percent-escaped bytes of its UTF-8 form, and '%' itself as "%25". Null gives null.
     */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only 0x20 to 0x7E pass as they are. '%' is escaped too, so a decoder can tell
            // escapes from text.
            if (c >= 0x20 && c < 0x7f && c != '%') {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            // A surrogate pair is encoded together as one four-byte UTF-8 sequence. A lone
            // surrogate is replaced with '?' by getBytes and comes out as "%3F".
            if (Character.isHighSurrogate(c) && end < value.length()) {
                end++;
            }
            for (byte b : value.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                // For example, "é" gives "%C3%A9" and a tab gives "%09".
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            // Steps past the low surrogate already written.
            i = end - 1;
        }
        return sb.toString();
    }
}
