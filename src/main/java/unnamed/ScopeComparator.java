/*
 * Orders Google API Scope objects by comparing their scope URI strings lexicographically. The
 * constructor is private, so the class is used through its single shared instance.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator<Scope> {
    public static final ScopeComparator INSTANCE_COMPARATOR = new ScopeComparator();
    @Override
    public final int compare(Scope first, Scope second) {
        return first.getScopeUri().compareTo(second.getScopeUri());
    }

    private ScopeComparator() {}
}
