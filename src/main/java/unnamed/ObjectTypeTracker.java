package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.syronix.metatrader4.tools.Settings;

/**
 * Remembers which drawing tools (chart object types) the user picks, so the objects page can offer
 * the most used ones first as favorites. The use counts are kept in the settings.
 */
public final class ObjectTypeTracker {
    /**
     * Stored as comma-separated "type:count" pairs, e.g. "3:5,7:1".
     */
    private static final String KEY = "Objects.Usage";
    private static final int MAX_FAVORITES = 6;

    private ObjectTypeTracker() {
    }

    /** Counts one more use of the object type. */
    public static synchronized void track(int type) {
        List<int[]> usage = load();
        int[] found = null;
        for (int[] entry : usage) {
            if (entry[0] == type) {
                found = entry;
                break;
            }
        }
        if (found == null) {
            // New types are appended, which keeps first-use order for equal counts.
            usage.add(found = new int[]{type, 0});
        }
        found[1]++;
        // The whole list is rewritten on each call.
        StringBuilder sb = new StringBuilder();
        for (int[] entry : usage) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry[0]).append(':').append(entry[1]);
        }
        Settings.putString(KEY, sb.toString());
    }

    /** The most used object types, most used first, at most six; empty before any use. */
    public static synchronized List<Integer> getFavorites() {
        // Sorting a freshly loaded copy leaves the stored order untouched.
        List<int[]> usage = load();
        // stable sort: equal counts keep the order of their first use
        Collections.sort(usage, (a, b) -> Integer.compare(b[1], a[1]));
        List<Integer> favorites = new ArrayList<>();
        // Fewer than six tracked types gives all of them.
        for (int i = 0; i < usage.size() && i < MAX_FAVORITES; i++) {
            favorites.add(usage.get(i)[0]);
        }
        return favorites;
    }

    private static List<int[]> load() {
        List<int[]> usage = new ArrayList<>();
        String stored = Settings.getString(KEY, null);
        if (stored == null || stored.isEmpty()) {
            return usage;
        }
        for (String item : stored.split(",")) {
            String[] pair = item.split(":");
            // Items without exactly one colon are skipped.
            if (pair.length == 2) {
                try {
                    usage.add(new int[]{Integer.parseInt(pair[0]), Integer.parseInt(pair[1])});
                } catch (NumberFormatException ignored) {
                    // a damaged entry is dropped
                }
            }
        }
        return usage;
    }
}
