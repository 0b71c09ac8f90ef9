/*
 * Holds a value or nothing: absent() returns the shared AbsentOptional.INSTANCE and of() wraps the
 * reference in a new PresentOptional; subclasses must live in this package.
 */
package unnamed;

import java.io.Serializable;

public abstract class Optional implements Serializable {

    public static Optional absent() {
        return AbsentOptional.INSTANCE;
    }

    public static Optional of(Object ref) {
        return new PresentOptional(ref);
    }

    Optional() {
    }

    public abstract boolean isPresent();

    public abstract Object get();
}
