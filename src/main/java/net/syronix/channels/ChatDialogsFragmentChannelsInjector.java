/*
 * One static setter that gives ChatDialogsFragmentChannels its DialogManager by writing the
 * dialogManager field directly.
 */
package net.syronix.channels;

import unnamed.DialogManager;

public final class ChatDialogsFragmentChannelsInjector {
    public static void injectDialogSource(ChatDialogsFragmentChannels fragment, DialogManager dialogManager) {
        fragment.dialogManager = dialogManager;
    }
}
