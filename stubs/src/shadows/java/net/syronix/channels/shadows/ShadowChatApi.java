// Stands in for the native library libchannels: its start-up, which here only records the build the app reports.
package net.syronix.channels.shadows;

import android.content.Context;

import net.syronix.channels.ChatApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChatApi.class)
public class ShadowChatApi {
    static int appBuild;
    static long journalPtr;

    @Implementation
    protected static void initialize(Context context, long appPackageId, int flags) {
        journalPtr = appPackageId;
        appBuild = flags;
    }
}
