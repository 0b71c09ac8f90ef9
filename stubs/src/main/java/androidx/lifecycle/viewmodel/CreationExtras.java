// Stand-in for androidx.lifecycle.viewmodel.CreationExtras (lifecycle-viewmodel): the extras a factory may read.
package androidx.lifecycle.viewmodel;

import java.util.HashMap;
import java.util.Map;

public abstract class CreationExtras {

    final Map<Key<?>, Object> map = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) map.get(key);
    }

    public interface Key<T> {
    }

    public static final class Empty extends CreationExtras {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
