// Stand-in for androidx.navigation.ui.AppBarConfiguration (navigation-ui): which destinations show no Up button.
package androidx.navigation.ui;

import androidx.navigation.NavGraph;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The top-level destinations of an app bar: at these the bar shows no Up button. */
public final class AppBarConfiguration {

    private final Set<Integer> topLevelDestinations;

    private AppBarConfiguration(Set<Integer> topLevelDestinations) {
        this.topLevelDestinations = Collections.unmodifiableSet(new HashSet<>(topLevelDestinations));
    }

    public Set<Integer> getTopLevelDestinations() {
        return topLevelDestinations;
    }

    public static final class Builder {
        private final Set<Integer> topLevelDestinations = new HashSet<>();

        /** The graph's start destination is the only top-level destination. */
        public Builder(NavGraph navGraph) {
            // Unlike the library, a nested start graph is not followed down to its own start
            // destination.
            topLevelDestinations.add(navGraph.getStartDestinationId());
        }

        public Builder(Set<Integer> topLevelDestinationIds) {
            topLevelDestinations.addAll(topLevelDestinationIds);
        }

        public Builder(int... topLevelDestinationIds) {
            for (int id : topLevelDestinationIds) {
                topLevelDestinations.add(id);
            }
        }

        public AppBarConfiguration build() {
            return new AppBarConfiguration(topLevelDestinations);
        }
    }
}
