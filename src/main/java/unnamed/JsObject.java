/*
 * Script-engine object backed by a HashMap from string keys to values. It converts like a
 * JavaScript object: to NaN as a number, "[object Object]" as text and true as a boolean. Equality
 * and hash code come from the map contents. A null put removes the key, and get on a missing key
 * returns UNDEFINED.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsObject implements JsValue, KeyValueStore {

    final Map properties = new HashMap();

    public final List getKeys() {
        return new ArrayList(this.properties.keySet());
    }

    @Override
    public final JsValue unwrap() {
        // Builds a new object: values that are key-value stores, such as nested objects, are
        // shared by reference, and all other values are replaced by their own unwrap result.
        JsObject copy = new JsObject();
        Set entries = this.properties.entrySet();
        Iterator entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            if (entry.getValue() instanceof KeyValueStore) {
                copy.properties.put((String) entry.getKey(), (JsValue) entry.getValue());
            } else {
                copy.properties.put((String) entry.getKey(), ((JsValue) entry.getValue()).unwrap());
            }
        }

        return copy;
    }

    @Override
    public final Double toNumber() {
        return Double.NaN;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof JsObject)) {
            return false;
        } else {
            JsObject otherObject = (JsObject) other;
            return this.properties.equals(otherObject.properties);
        }
    }

    @Override
    public final String toText() {
        return "[object Object]";
    }

    @Override
    public final Boolean toBoolean() {
        return Boolean.TRUE;
    }

    @Override
    public final int hashCode() {
        return this.properties.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return JsObjectHelper.keyIterator(this.properties);
    }

    @Override
    public final boolean contains(String key) {
        return this.properties.containsKey(key);
    }

    @Override
    public final void put(String key, JsValue value) {
        if (value == null) {
            // Storing null removes the key, so a property never holds null.
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }
    }

    @Override
    public JsValue invoke(String name, ScriptScope scope, List args) {
        // "toString" is answered with this object's text form as a Segment, and every other name
        // goes to JsObjectHelper.
        return (JsValue) ("toString".equals(name) ? new Segment(this.toString()) : JsObjectHelper.invokeMethod(this, new Segment(name), scope, args));
    }

    @Override
    public final JsValue get(String key) {
        return (JsValue) (this.properties.containsKey(key) ? (JsValue) this.properties.get(key) : JsValue.UNDEFINED);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        if (!this.properties.isEmpty()) {
            Iterator keyIterator = this.properties.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                // Each entry is followed by a comma: a key a with value 1 gives "{a: 1,", and the
                // trailing comma is then removed. Key order follows the HashMap and is not fixed.
                builder.append(String.format("%s: %s,", key, this.properties.get(key)));
            }

            // Only runs when at least one entry exists, so an empty object prints "{}".
            builder.deleteCharAt(builder.lastIndexOf(","));
        }

        builder.append("}");
        return builder.toString();
    }
}
