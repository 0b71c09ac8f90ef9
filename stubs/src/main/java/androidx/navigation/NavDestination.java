// Stand-in for androidx.navigation.NavDestination (navigation-common): one node of a navigation graph.
package androidx.navigation;

import android.net.Uri;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A destination read from a navigation graph: its id, its label, the navigator that opens it ("fragment",
 * "dialog" or "navigation"), the class it opens, its actions and its default arguments.
 */
public class NavDestination {

    private final String navigatorName;
    private int id;
    private CharSequence label;
    private String className;
    NavGraph parent;
    private final Map<Integer, NavAction> actions = new HashMap<>();
    private final Bundle defaultArguments = new Bundle();
    private final List<String> deepLinks = new ArrayList<>();

    public NavDestination(String navigatorName) {
        this.navigatorName = navigatorName;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final CharSequence getLabel() {
        return label;
    }

    public final void setLabel(CharSequence label) {
        this.label = label;
    }

    public final String getNavigatorName() {
        return navigatorName;
    }

    /** The fragment class a "fragment" or "dialog" destination opens (android:name). */
    public final String getClassName() {
        return className;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final NavGraph getParent() {
        return parent;
    }

    /** The action with this id on this destination or, failing that, on its parent graphs. */
    public final NavAction getAction(int actionId) {
        NavAction action = actions.get(actionId);
        if (action == null && parent != null) {
            return parent.getAction(actionId);
        }
        return action;
    }

    public final void putAction(int actionId, NavAction action) {
        actions.put(actionId, action);
    }

    /** A deep link URI pattern of this destination (&lt;deepLink app:uri&gt;); "{name}" matches one path segment. */
    public final void addDeepLink(String uriPattern) {
        deepLinks.add(uriPattern);
    }

    /** Whether one of this destination's deep links matches the URI of the request. */
    public boolean hasDeepLink(NavDeepLinkRequest request) {
        // Only the URI is compared, so the request's action and MIME type are ignored, and a
        // request without a URI matches nothing; the library matches on all three.
        Uri uri = request.getUri();
        if (uri == null) {
            return false;
        }
        String text = uri.toString();
        for (String pattern : deepLinks) {
            String regex = "\\Q" + pattern.replaceAll("\\{[^}/]+\\}", "\\\\E[^/?#]+\\\\Q") + "\\E(\\?.*)?";
            if (text.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    public final void addArgument(String name, Object defaultValue) {
        putValue(defaultArguments, name, defaultValue);
    }

    /** The destination's default arguments overlaid with the given ones; null when both are empty. */
    public final Bundle addInDefaultArgs(Bundle args) {
        if (args == null && defaultArguments.isEmpty()) {
            return null;
        }
        Bundle merged = new Bundle(defaultArguments);
        if (args != null) {
            merged.putAll(args);
        }
        return merged;
    }

    static void putValue(Bundle bundle, String name, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(name, (Long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(name, (Float) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(name, (Boolean) value);
        } else if (value != null) {
            bundle.putString(name, value.toString());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(0x" + Integer.toHexString(id) + ")"
                + (className != null ? " class=" + className : "") + (label != null ? " label=" + label : "");
    }
}
