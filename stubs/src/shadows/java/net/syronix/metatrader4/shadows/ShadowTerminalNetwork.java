// Stands in for the native library libmt4: connection to the trade servers of the in-memory core.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import net.syronix.metatrader4.terminal.TerminalNetwork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalNetwork.class)
public class ShadowTerminalNetwork extends ShadowTerminalNative {
    @Implementation
    protected static String getLastServer() {
        return core.lastServer;
    }

    @Implementation
    protected static String getServerId() {
        return core.connectedServer != null ? core.connectedServer : core.lastServer;
    }

    @Implementation
    protected static int networkGetConnectionType() {
        return core.networkAvailable ? 1 : 0;
    }

    @Implementation
    protected boolean connect(long login) {
        return core.connect(login, null, false);
    }

    @Implementation
    protected boolean connectFirstRun(long login, boolean first) {
        core.otpBindOnConnect = first;
        return core.connect(login, null, false);
    }

    @Implementation
    protected boolean connectWithPassword(long login, String password, boolean save) {
        return core.connect(login, password, save);
    }

    @Implementation
    protected void disconnect(boolean terminate) {
        core.disconnect(terminate);
    }

    @Implementation
    protected void resetConnection() {
        core.state = 0;
    }

    @Implementation
    protected int networkConnectionState() {
        return core.state;
    }

    @Implementation
    protected void networkSetAvailable(boolean available) {
        core.networkAvailable = available;
    }

    @Implementation
    protected String networkLinkId() {
        return core.connectedServer == null ? null : Long.toHexString(core.connectedLogin);
    }

    @Implementation
    protected long getConnectedAccount() {
        return core.connectedLogin;
    }

    @Implementation
    protected String getAccountName() {
        synchronized (core) {
            final TerminalCore.Account a = core.accounts.get(core.connectedLogin);
            return a == null ? null : a.name;
        }
    }

    @Implementation
    protected String getServerName() {
        return core.connectedServer;
    }

    @Implementation
    protected String getActiveServerId() {
        return core.connectedServer;
    }

    @Implementation
    protected String getPointName() {
        return core.connectedServer == null ? null : "Access point " + core.connectedServer;
    }
}
