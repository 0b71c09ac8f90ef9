/*
 * Static helpers that fetch an instance, a provider or a set from a TransformInput, either by
 * TypeKey or by a class wrapped with TypeKey.ofType.
 */
package unnamed;

import java.util.Set;

public final class ObjectLookup {
    public static Object getInstance(TransformInput a, TypeKey k) {
        Provider2 p = a.getProvider(k);

        // Returns null when no provider is returned for the key.
        if (p == null) {
            return null;
        }

        return p.get();
    }

    public static Object getInstanceByClass(TransformInput a, Class<?> clazz) {
        return a.get(TypeKey.ofType(clazz));
    }

    public static Provider2 getProviderByClass(TransformInput a, Class<?> k) {
        return a.getProvider(TypeKey.ofType(k));
    }

    public static Set getSetOf(TransformInput a, TypeKey k) {
        // Calls get on the set provider directly, with no null check.
        return (Set) a.getSetProvider(k).get();
    }

    public static Set getSetByClass(TransformInput a, Class<?> k) {
        return a.getSet(TypeKey.ofType(k));
    }
}
