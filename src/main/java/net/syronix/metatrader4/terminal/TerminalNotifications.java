package net.syronix.metatrader4.terminal;

import android.content.Context;

/*
   Description of the push notifications registration of terminal
*/

public final class TerminalNotifications {
   /**
    * Private constructor: the class only holds the static native registerPush.
    */
   private TerminalNotifications() {
   }

   // register device for terminal push notifications
   public static native void registerPush(final Context i_context);
}
