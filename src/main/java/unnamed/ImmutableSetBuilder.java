/*
 * Collects non-null elements into a list and turns them into a read-only set on build.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ImmutableSetBuilder<T> {

    private final List<T> contributions;

    /**
     * The int is only an initial capacity for the list, not a size limit.
     */
    private ImmutableSetBuilder(int e) {
        contributions = new ArrayList<>(e);
    }

    public static <T> ImmutableSetBuilder<T> create(int e) {
        return new ImmutableSetBuilder<>(e);
    }

    public ImmutableSetBuilder<T> add(T e) {
        this.contributions.add(NullChecks.checkNotNull(e, "Set contributions cannot be null"));
        return this;
    }

    /**
     * Duplicates collapse by equals only here: adding a, b, a gives a two-element unmodifiable
     * HashSet. Each call builds from the current list, so later adds do not change a set already
     * returned.
     */
    public Set<T> build() {
        if (contributions.isEmpty()) {
            return Collections.emptySet();
        }
        if (contributions.size() == 1) {
            return Collections.singleton(contributions.get(0));
        }
        return Collections.unmodifiableSet(new HashSet<>(contributions));
    }
}
