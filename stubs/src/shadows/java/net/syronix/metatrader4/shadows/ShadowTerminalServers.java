// Stands in for the native library libmt4: the servers base of the in-memory core.
package net.syronix.metatrader4.shadows;

import static net.syronix.metatrader4.shadows.TerminalCore.core;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.types.ServerLabelInfo;
import net.syronix.metatrader4.types.ServerRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(TerminalServers.class)
public class ShadowTerminalServers extends ShadowTerminalNetwork {
    private final List<ServerRecord> filtered = new ArrayList<>();

    @Implementation
    protected static ServerRecord get(byte[] hash) {
        return core.serverRecord(core.serverByHash(hash));
    }

    @Implementation
    protected boolean serversFilter(String server, String virtualName, List<ServerRecord> servers, boolean sort) {
        final boolean result = core.serversFilter(server, virtualName, servers, sort);
        synchronized (filtered) {
            filtered.clear();
            if (servers != null) {
                filtered.addAll(servers);
            }
        }
        return result;
    }

    @Implementation
    protected int filteredCount() {
        synchronized (filtered) {
            return filtered.size();
        }
    }

    @Implementation
    protected ServerRecord filteredAt(int pos) {
        synchronized (filtered) {
            return pos >= 0 && pos < filtered.size() ? filtered.get(pos) : null;
        }
    }

    @Implementation
    protected void serversPreferential(List<String> servers) {
        if (servers == null) {
            return;
        }
        synchronized (core) {
            int priority = servers.size();
            for (String name : servers) {
                final TerminalCore.Server s = core.serverByName(name);
                if (s != null) {
                    s.priority = priority--;
                }
            }
            core.serversSave();
        }
    }

    @Implementation
    protected boolean serversGet(List<ServerRecord> servers) {
        return core.serversFilter("", "", servers, false);
    }

    @Implementation
    protected ServerRecord serversGet(String server) {
        return core.serverRecord(core.serverByName(server));
    }

    @Implementation
    protected ServerRecord serversFind(String server) {
        return core.serverRecord(core.serverByName(server));
    }

    @Implementation
    protected ServerRecord seversGetForAccount(long login) {
        synchronized (core) {
            final TerminalCore.Account a = core.accounts.get(login);
            return a == null ? null : core.serverRecord(core.serverByName(a.server));
        }
    }

    @Implementation
    protected byte[] getServerHash(String server) {
        final TerminalCore.Server s = core.serverByName(server);
        return s == null ? null : TerminalCore.hash(s.name);
    }

    @Implementation
    protected boolean addServer(String company, String mail, String website, String server, int symbols, int types,
                                String[] configuration, int[] countries, String[] papers) {
        return core.serverPut(company, website, server, false);
    }

    @Implementation
    protected boolean updateServer(String company, String mail, String website, String server, int symbols, int types,
                                   String[] configuration, int[] countries, String[] papers) {
        return core.serverPut(company, website, server, true);
    }

    @Implementation
    protected int serversBaseInitialize(String path, List<String> servers) {
        return core.serversInitialize(path, servers);
    }

    @Implementation
    protected ServerLabelInfo serversGetLabelInfo(byte[] hash) {
        final TerminalCore.Server s = core.serverByHash(hash);
        if (s == null) {
            return null;
        }
        return ReflectionHelpers.callConstructor(ServerLabelInfo.class,
            ClassParameter.from(String[].class, TerminalCore.ACCOUNT_TYPES),
            ClassParameter.from(int[].class, new int[] {50, 100, 200, 500}),
            ClassParameter.from(int.class, 0));
    }

    @Implementation
    protected void serversBaseShutdown() {
        core.serversSave();
    }
}
