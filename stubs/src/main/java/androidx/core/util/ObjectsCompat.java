// Stands in for androidx.core.util.ObjectsCompat (AndroidX core).
package androidx.core.util;

import java.util.Objects;

public class ObjectsCompat {

    private ObjectsCompat() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
