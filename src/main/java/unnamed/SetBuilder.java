/*
 * A thin wrapper over Dagger's internal SetBuilder that adds fluent chaining. The size is only a
 * capacity hint, and build returns whatever set Dagger's builder produces.
 */
package unnamed;

import java.util.Set;

/**
 * Builds the unmodifiable set of a multibinding.
 */
public final class SetBuilder<T> {
    private final dagger.internal.SetBuilder<T> builder;

    private SetBuilder(int estimatedSize) {
        builder = dagger.internal.SetBuilder.newSetBuilder(estimatedSize);
    }

    public static <T> SetBuilder<T> newSetBuilder(int estimatedSize) {
        return new SetBuilder<>(estimatedSize);
    }

    public SetBuilder<T> add(T t) {
        builder.add(t);
        return this;
    }

    public Set<T> build() {
        return builder.build();
    }
}
