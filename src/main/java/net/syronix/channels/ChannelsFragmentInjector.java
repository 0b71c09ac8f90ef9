package net.syronix.channels;

import unnamed.DialogManager;

public final class ChannelsFragmentInjector {
    public static void injectFragment(ChatDialogsFragmentChannels fragment, DialogManager dialogManager) {
        fragment.dialogManager = dialogManager;
    }
}
