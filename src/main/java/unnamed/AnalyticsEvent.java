/*
 * Holds an event name and a string map of extras. A null map becomes a new empty HashMap, while a
 * given map is kept by reference, so later changes to it show through getExtra.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

    private final String name;
    private final Map<String, String> extra;

    public AnalyticsEvent(String name) {
        this(name, null);
    }

    public Map<String, String> getExtra() {
        return this.extra;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{name='" + this.name + '\'' + ", extra=" + this.extra + '}';
    }

    public AnalyticsEvent(String name, Map<String, String> extra) {
        this.name = name;
        if (extra == null) {
            this.extra = new HashMap<>();
        }
        else {
            this.extra = extra;
        }
    }
}
