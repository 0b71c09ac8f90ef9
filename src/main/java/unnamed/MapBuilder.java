/*
 * Wraps Dagger's internal map builder, created for an expected number of entries, so callers chain
 * put calls and then call build once to get the unmodifiable map.
 */
package unnamed;

import java.util.Map;

/**
 * Builds the unmodifiable map of a map multibinding.
 */
public final class MapBuilder<K, V> {
    private final dagger.internal.MapBuilder<K, V> builder;

    private MapBuilder(int size) {
        builder = dagger.internal.MapBuilder.newMapBuilder(size);
    }

    public static <K, V> MapBuilder<K, V> newMapBuilder(int size) {
        return new MapBuilder<>(size);
    }

    public MapBuilder<K, V> put(K key, V value) {
        builder.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        return builder.build();
    }
}
