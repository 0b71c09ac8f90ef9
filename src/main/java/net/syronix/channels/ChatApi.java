/*
 * Loads the channels native library on class init and declares its native initialize call.
 */
package net.syronix.channels;

import android.content.Context;

public class ChatApi {
    static {
        String libName = "channels";
        System.loadLibrary(libName);
    }

    public static native void initialize(Context context, long appPackageId, int flags);
}
