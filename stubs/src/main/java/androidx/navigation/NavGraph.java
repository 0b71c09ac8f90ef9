// Stand-in for androidx.navigation.NavGraph (navigation-common): a destination that holds other destinations.
package androidx.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A <navigation> element: its child destinations by id and the one it starts at. */
public class NavGraph extends NavDestination implements Iterable<NavDestination> {

    private final Map<Integer, NavDestination> nodes = new LinkedHashMap<>();
    private int startDestinationId;

    public NavGraph() {
        super("navigation");
    }

    public final void addDestination(NavDestination node) {
        NavDestination existing = nodes.get(node.getId());
        if (existing == node) {
            return;
        }
        if (existing != null) {
            existing.parent = null;
        }
        // A node that has another parent is moved here silently; the library throws
        // IllegalStateException until remove() is called first.
        if (node.parent != null) {
            node.parent.nodes.remove(node.getId());
        }
        node.parent = this;
        nodes.put(node.getId(), node);
    }

    /** Moves every destination of the other graph into this one; the other graph is left empty. */
    public final void addAll(NavGraph other) {
        List<NavDestination> moved = new ArrayList<>();
        for (NavDestination node : other) {
            moved.add(node);
        }
        for (NavDestination node : moved) {
            other.nodes.remove(node.getId());
            node.parent = null;
            addDestination(node);
        }
    }

    public final void remove(NavDestination node) {
        if (nodes.get(node.getId()) == node) {
            nodes.remove(node.getId());
            node.parent = null;
        }
    }

    /** The destination with this id among this graph's children or, failing that, its parents'. */
    public final NavDestination findNode(int resId) {
        NavDestination node = nodes.get(resId);
        if (node == null && getParent() != null) {
            return getParent().findNode(resId);
        }
        return node;
    }

    /** This graph itself or the destination with this id anywhere below it. */
    final NavDestination findNodeDeep(int resId) {
        if (getId() == resId) {
            return this;
        }
        NavDestination node = nodes.get(resId);
        if (node != null) {
            return node;
        }
        for (NavDestination child : nodes.values()) {
            if (child instanceof NavGraph) {
                NavDestination found = ((NavGraph) child).findNodeDeep(resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first destination at or below this graph with a deep link matching the request. */
    final NavDestination findDeepLinkDestination(NavDeepLinkRequest request) {
        // The first match in insertion order wins here; the library picks the most specific match
        // among all destinations.
        for (NavDestination child : nodes.values()) {
            NavDestination found = child instanceof NavGraph
                    ? ((NavGraph) child).findDeepLinkDestination(request)
                    : (child.hasDeepLink(request) ? child : null);
            if (found != null) {
                return found;
            }
        }
        return hasDeepLink(request) ? this : null;
    }

    public final int getStartDestinationId() {
        return startDestinationId;
    }

    public final void setStartDestination(int startDestId) {
        this.startDestinationId = startDestId;
    }

    @Override
    public final Iterator<NavDestination> iterator() {
        return new ArrayList<>(nodes.values()).iterator();
    }
}
