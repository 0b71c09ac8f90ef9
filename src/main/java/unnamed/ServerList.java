package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Settings;

/**
 * The server names the app keeps between runs: the servers the user has added (saved), the ones
 * the labels service sent (labeled), the broker's preferred order (preferred) and the ones found to
 * have limited access. Each list is stored in Settings as comma-separated names.
 */
public final class ServerList {
    private static final String KEY_SAVED = "Servers.Saved";
    private static final String KEY_LABELED = "Servers.Labeled";
    private static final String KEY_PREFERRED = "Servers.Preferred";
    private static final String KEY_LIMITED = "Servers.LimitedAccess";

    private ServerList() {
    }

    /**
     * Synchronized on the class, like write and the compound methods, so their read-modify-write
     * steps cannot interleave.
     */
    private static synchronized List<String> read(String key) {
        final String value = Settings.getString(key, null);
        // A missing or empty setting gives an empty list, never a list holding one empty name.
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        // A fresh mutable copy, so callers may change it freely; names must hold no comma, or they
        // split in two on reading.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private static synchronized void write(String key, List<String> names) {
        // Drops empty names and later duplicates, keeping first positions, e.g. [a, b, a, ""]
        // stores "a,b".
        final List<String> unique = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (!TextUtils.isEmpty(name) && !unique.contains(name)) {
                    unique.add(name);
                }
            }
        }
        Settings.putString(key, TextUtils.join(",", unique));
    }

    public static List<String> getSavedServers() {
        return read(KEY_SAVED);
    }

    public static void setSavedServers(List<String> servers) {
        write(KEY_SAVED, servers);
    }

    /** Adds the names to the saved servers, keeping the ones already there first. */
    public static synchronized void addServers(List<String> servers) {
        // Read and write run under one lock, so concurrent adds do not lose each other's names.
        final List<String> saved = read(KEY_SAVED);
        if (servers != null) {
            saved.addAll(servers);
        }
        write(KEY_SAVED, saved);
    }

    /** Saves the names and asks the labels service for them, so their server records arrive. */
    public static void requestServers(List<String> servers) {
        addServers(servers);
        // The names are saved before the labels request starts.
        ApiManager.loadLabels(true, false);
    }

    public static synchronized void remove(String server) {
        final List<String> saved = read(KEY_SAVED);
        // Written only when the name was there, so removing an unknown server changes nothing.
        if (saved.remove(server)) {
            write(KEY_SAVED, saved);
        }
    }

    /** Forgets the saved servers; a full reset forgets the labeled and preferred ones too. */
    public static synchronized void reset(boolean full) {
        // Limited-access marks survive both kinds of reset.
        write(KEY_SAVED, null);
        if (full) {
            write(KEY_LABELED, null);
            write(KEY_PREFERRED, null);
        }
    }

    public static void setLabeled(List<String> servers) {
        write(KEY_LABELED, servers);
    }

    public static List<String> getPreferred() {
        return read(KEY_PREFERRED);
    }

    /** Stores the preferred order and hands it to the terminal's server base. */
    public static void setPreferred(List<String> servers) {
        write(KEY_PREFERRED, servers);
        final TerminalInstance terminal = TerminalInstance.getInstance();
        // Without a running terminal only the setting is updated.
        if (terminal != null) {
            // Passes the stored, de-duplicated list on, not the argument.
            terminal.serversPreferential(getPreferred());
        }
    }

    /** Servers decoded from a referral: they are both the labeled and the preferred servers. */
    public static void setServers(List<String> servers) {
        setLabeled(servers);
        setPreferred(servers);
    }

    public static synchronized void markLimitedAccess(String server) {
        final List<String> limited = read(KEY_LIMITED);
        // write drops duplicates, so marking a server twice stores it once.
        limited.add(server);
        write(KEY_LIMITED, limited);
    }

    /** Every name the server base must know: saved, then preferred, then labeled servers. */
    public static synchronized List<String> getServerNames() {
        // The order sets priority: saved names first, then preferred and labeled names not yet
        // present.
        final List<String> names = new ArrayList<>(read(KEY_SAVED));
        for (String name : read(KEY_PREFERRED)) {
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        for (String name : read(KEY_LABELED)) {
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // A read-only view of a fresh list; callers that need changes must copy it.
        return Collections.unmodifiableList(names);
    }
}
