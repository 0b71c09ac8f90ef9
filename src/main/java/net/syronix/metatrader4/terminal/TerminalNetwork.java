package net.syronix.metatrader4.terminal;

import android.content.Context;

import net.syronix.metatrader4.types.AccountRecord;

/*
   Description of the network native module
*/

public abstract class TerminalNetwork
   extends TerminalPublisher {
   // constructor
   protected TerminalNetwork(final Context i_context) {
      super(i_context);
   }

   // current terminal as network module
   public static TerminalNetwork getInstance() {
      // Static access to the shared terminal, typed only as the network module.
      return TerminalInstance.getInstance();
   }

   // name of the last server connected
   public static native String getLastServer();

   // address of the last server connected
   public static native String getServerId();

   // connection type (0 none)
   public static native int networkGetConnectionType();

   // open account bases (symbols, trades); overridden by bases modules
   public boolean openBase(final String i_server, final long i_login) {
      // The default here reports success without opening anything. Modules that hold account bases
      // override this method along with save and shutdownBase; those two are also empty here. A
      // caller that sees true from this class cannot assume any base is open.
      return true;
   }

   // save account bases
   public void save() {
   }

   // shutdown account bases
   protected void shutdownBase(final boolean i_terminate) {
   }

   // account record by login, implemented by accounts module
   public abstract AccountRecord accountsGet(long i_login);

   // connect to account with stored password
   public final native boolean connect(final long i_login);

   // connect to account on first run
   public final native boolean connectFirstRun(final long i_login, final boolean i_first);

   // connect to account with password
   public final native boolean connectWithPassword(final long i_login, final String i_password, final boolean i_save);

   // disconnect current account
   public final native void disconnect(final boolean i_terminate);

   // reset connection state
   protected final native void resetConnection();

   // connection state: 0 offline, 1-2 connecting, 3 connected
   public final native int networkConnectionState();

   // network available flag
   public final native void networkSetAvailable(final boolean i_available);

   // identifier of the current link
   public final native String networkLinkId();

   // current account login
   public final native long getConnectedAccount();

   // current account name
   public final native String getAccountName();

   // current server name
   public final native String getServerName();

   // current server identifier
   public final native String getActiveServerId();

   // current access point name
   public final native String getPointName();
}
