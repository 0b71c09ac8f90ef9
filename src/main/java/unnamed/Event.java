/*
 * Mutable event value holding a name, a timestamp and a parameter map, with equality, hashing and
 * string form built from all three. The constructor and clone copy the map, but getParams hands
 * out the live map, so writes through it change the event. Changing name or params also changes
 * hashCode, so do that only while the event is not a key in a hash-based collection.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class Event {

    private String name;
    private final long timestamp;
    private final Map params;

    public Event(String name, long timestamp, Map params) {

        this.name = name;
        this.timestamp = timestamp;
        this.params = new HashMap();

        // A null params argument leaves the event with an empty map.
        if (params != null)
            this.params.putAll(params);
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final Event clone() {
        return new Event(this.name, this.timestamp, new HashMap(this.params));
    }

    public final Object getParam(String key) {
        if (params.containsKey(key)) {
            return this.params.get(key);
        }
        return null;
    }

    public final String getName() {
        return this.name;
    }

    public final Map getParams() {
        return params;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Event)) {
            return false;
        }

        Event event = (Event) obj;
        if (this.timestamp != event.timestamp) {
            return false;
        }
        // equals and hashCode both assume a non-null name.
        if (!this.name.equals(event.name)) {
            return false;
        }

        return this.params.equals(event.params);
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void putParam(String key, Object value) {
        // A null value removes the key, so this method never stores a null.
        if (value == null) {
            this.params.remove(key);
        } else {
            this.params.put(key, value);
        }
    }

    @Override
    public final int hashCode() {
        int hash = name.hashCode();
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, so a timestamp
        // of 1 contributes 1.
        hash = hash * 31 + (int) (timestamp ^ (timestamp >>> 32));
        hash = hash * 31 + (params.hashCode());

        return hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Event{");
        sb.append("name='").append(name).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append(", params=").append(params.toString());
        sb.append('}');
        return sb.toString();
    }
}
