/*
 * Base class pairing a name with a string-to-string parameter map. A null map is replaced by a new
 * empty HashMap, so params is never null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class NamedParams {

    protected final String name;
    protected final Map<String, String> params;

    public NamedParams(String name) {
        this(name, null);
    }

    public NamedParams(String name, Map<String, String> params) {
        this.name = name;
        if (params == null)
            this.params = new HashMap<>();
        else
            this.params = params;
    }

}
