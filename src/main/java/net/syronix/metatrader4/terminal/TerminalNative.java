package net.syronix.metatrader4.terminal;

import android.content.Context;

/*
   Description of the core native module
*/

public abstract class TerminalNative {
   // application context, kept while the terminal lives
   public static Context _sAppContext;

   // constructor
   protected TerminalNative(final Context i_context) {
      // Stores the application context, not the one given, so the static field does not keep a
      // short-lived context such as an Activity. A null argument clears the field, and each
      // construction overwrites it.
      _sAppContext = i_context == null ? null : i_context.getApplicationContext();
   }

   // unique device identifier
   public static native String getDeviceID();

   // initialize terminal core
   protected native boolean initialize(final Context i_context);

   // shutdown terminal core
   public native void shutdown();

   // build number of terminal core
   public native int getBuildVersion();

   // last time synchronisation with server (seconds)
   public native long getSyncTime();

   // difference between server and local unix time
   protected native void setUnixTimeDelta(final long i_delta);
}
