/*
 * Serializable mutable flag whose string form is just the boolean value.
 */
package unnamed;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {
    public boolean enabled;

    public String toString() {
        return String.valueOf(this.enabled);
    }
}
