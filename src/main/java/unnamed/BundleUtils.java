package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BundleUtils {
    public static boolean bundlesEqual(Bundle a, Bundle b) {
        // When either side is null, the result is a == b, so only two nulls count as equal.
        if (a != null && b != null) {
            if (a.size() != b.size()) {
                return false;
            }
            Set s = a.keySet();
            // The sizes already match, so if a's keys contain all of b's keys, the two key sets
            // are identical.
            if (!s.containsAll(b.keySet())) {
                return false;
            }
            Iterator it = s.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Values compare with their own equals, so arrays stored as values match only when
                // they are the same array.
                if (!objectsEqual(a.get(key), b.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return a == b;
    }

    public static boolean objectsEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hashAll(Object... a) {
        return Arrays.hashCode(a);
    }

    public static ToStringHelper newHelper(Object o) {
        return new ToStringHelper(o);
    }

    public static final class ToStringHelper {
        private final Object instance;
        private final List fields;

        ToStringHelper(Object target) {
            ij1.j(target);
            instance = target;
            fields = new ArrayList();
        }

        public ToStringHelper addField(String name, Object o) {
            ij1.j(name);
            // The entry is built at once by string concatenation, so a null value shows as
            // name=null.
            fields.add(name + "=" + o);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(100).append(instance.getClass().getSimpleName()).append('{');
            int size = fields.size();
            // With fields a=1 and b=2 on a Foo instance, this yields Foo{a=1, b=2}. With no fields
            // it yields Foo{}.
            for (int i = 0; i < size; ++i) {
                builder.append((String) fields.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }
    }
}
