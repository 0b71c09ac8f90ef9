// Stand-in for androidx.navigation.NavController (navigation-runtime): opens a graph's destinations and keeps a back stack.
package androidx.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Keeps the back stack of a navigation host: the root graph's entry at the bottom, then the entries of the nested
 * graphs and destinations opened. navigate() opens a destination (or an action's destination) after popping what its
 * NavOptions say; popBackStack()/navigateUp() remove entries. After each change the navigators (fragment, dialog)
 * bring the host's fragments in line with the stack, and the destination-changed listeners hear of a new top entry.
 */
public class NavController {

    private static final String KEY_BACK_STACK_IDS = "android-support-nav:controller:backStackIds";
    private static final String KEY_BACK_STACK_ARGS = "android-support-nav:controller:backStackArgs";
    private static final String KEY_BACK_STACK_UUIDS = "android-support-nav:controller:backStackUuids";

    /** Hears of every change of the top entry of the back stack. */
    public interface OnDestinationChangedListener {
        void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments);
    }

    private final Context context;
    private final NavigatorProvider navigatorProvider = new NavigatorProvider(this);
    private final ArrayList<NavBackStackEntry> backStack = new ArrayList<>();
    private final MutableStateFlow<List<NavBackStackEntry>> currentBackStack =
            StateFlowKt.MutableStateFlow(Collections.<NavBackStackEntry>emptyList());
    private final List<OnDestinationChangedListener> listeners = new ArrayList<>();
    private NavInflater inflater;
    private NavGraph graph;
    private Bundle pendingState;
    private NavBackStackEntry lastDispatched;

    public NavController(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public NavigatorProvider getNavigatorProvider() {
        return navigatorProvider;
    }

    public NavInflater getNavInflater() {
        if (inflater == null) {
            inflater = new NavInflater(context);
        }
        return inflater;
    }

    // ---- graph ----

    public NavGraph getGraph() {
        if (graph == null) {
            throw new IllegalStateException("You must call setGraph() before calling getGraph()");
        }
        return graph;
    }

    public void setGraph(int graphResId) {
        setGraph(getNavInflater().inflate(graphResId));
    }

    public void setGraph(int graphResId, Bundle startDestinationArgs) {
        setGraph(getNavInflater().inflate(graphResId), startDestinationArgs);
    }

    public void setGraph(NavGraph graph) {
        setGraph(graph, null);
    }

    /** Sets the graph; the back stack restored by restoreState() is rebuilt, else the start destination opens. */
    public void setGraph(NavGraph graph, Bundle startDestinationArgs) {
        for (int i = backStack.size() - 1; i >= 0; i--) {
            backStack.remove(i).destroy();
        }
        this.graph = graph;
        if (!restoreBackStack()) {
            navigateInternal(graph, startDestinationArgs, null);
        } else {
            dispatchBackStackChanged();
        }
    }

    // ---- back stack queries ----

    public StateFlow<List<NavBackStackEntry>> getCurrentBackStack() {
        return currentBackStack;
    }

    public NavBackStackEntry getCurrentBackStackEntry() {
        return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1);
    }

    public NavDestination getCurrentDestination() {
        NavBackStackEntry entry = getCurrentBackStackEntry();
        return entry == null ? null : entry.getDestination();
    }

    /** The entry under the current one, graphs skipped. */
    public NavBackStackEntry getPreviousBackStackEntry() {
        for (int i = backStack.size() - 2; i >= 0; i--) {
            NavBackStackEntry entry = backStack.get(i);
            if (!(entry.getDestination() instanceof NavGraph)) {
                return entry;
            }
        }
        return null;
    }

    /** The topmost entry of this destination (or graph) id. */
    public NavBackStackEntry getBackStackEntry(int destinationId) {
        for (int i = backStack.size() - 1; i >= 0; i--) {
            NavBackStackEntry entry = backStack.get(i);
            if (entry.getDestination().getId() == destinationId) {
                return entry;
            }
        }
        throw new IllegalArgumentException("No destination with ID " + destinationId + " is on the NavController's "
                + "back stack. The current destination is " + getCurrentDestination());
    }

    // ---- listeners ----

    /** The listener hears at once of the current destination, if there is one, then of every change. */
    public void addOnDestinationChangedListener(OnDestinationChangedListener listener) {
        listeners.add(listener);
        NavBackStackEntry top = getCurrentBackStackEntry();
        if (top != null) {
            listener.onDestinationChanged(this, top.getDestination(), top.getArguments());
        }
    }

    public void removeOnDestinationChangedListener(OnDestinationChangedListener listener) {
        listeners.remove(listener);
    }

    // ---- navigate ----

    public void navigate(int resId) {
        navigate(resId, null);
    }

    public void navigate(int resId, Bundle args) {
        navigate(resId, args, null);
    }

    /** Opens the destination, or the destination of the current destination's action, with this id. */
    public void navigate(int resId, Bundle args, NavOptions navOptions) {
        NavDestination current = backStack.isEmpty() ? graph : getCurrentDestination();
        if (current == null) {
            throw new IllegalStateException("No current destination: call setGraph() first");
        }
        int destId = resId;
        Bundle combined = null;
        NavAction action = current.getAction(resId);
        if (action != null) {
            if (navOptions == null) {
                navOptions = action.getNavOptions();
            }
            destId = action.getDestinationId();
            if (action.getDefaultArguments() != null) {
                combined = new Bundle(action.getDefaultArguments());
            }
        }
        if (args != null) {
            if (combined == null) {
                combined = new Bundle();
            }
            combined.putAll(args);
        }
        if (destId == 0 && navOptions != null && navOptions.getPopUpToId() != -1) {
            popBackStack(navOptions.getPopUpToId(), navOptions.isPopUpToInclusive());
            return;
        }
        NavDestination node = graph == null ? null : graph.findNodeDeep(destId);
        if (node == null) {
            throw new IllegalArgumentException("Navigation action/destination " + resourceName(destId)
                    + " cannot be found from the current destination " + current);
        }
        navigateInternal(node, combined, navOptions);
    }

    public void navigate(NavDeepLinkRequest request) {
        navigate(request, null);
    }

    /** Opens the destination whose deep link matches the request's URI, with its query parameters as string arguments. */
    public void navigate(NavDeepLinkRequest request, NavOptions navOptions) {
        NavDestination node = graph == null ? null : graph.findDeepLinkDestination(request);
        if (node == null) {
            throw new IllegalArgumentException("Navigation destination that matches request " + request
                    + " cannot be found in the navigation graph " + graph);
        }
        // Only query parameters become arguments, all as strings; the library also reads "{name}"
        // path values and converts each one to its declared type.
        Bundle args = null;
        android.net.Uri uri = request.getUri();
        if (uri != null && uri.isHierarchical() && !uri.getQueryParameterNames().isEmpty()) {
            args = new Bundle();
            for (String name : uri.getQueryParameterNames()) {
                args.putString(name, uri.getQueryParameter(name));
            }
        }
        navigateInternal(node, args, navOptions);
    }

    private void navigateInternal(NavDestination node, Bundle args, NavOptions navOptions) {
        if (navOptions != null && navOptions.getPopUpToId() != -1) {
            popInternal(navOptions.getPopUpToId(), navOptions.isPopUpToInclusive());
        }
        Bundle finalArgs = node.addInDefaultArgs(args);
        NavDestination target = node;
        while (target instanceof NavGraph) {
            NavGraph nested = (NavGraph) target;
            NavDestination start = nested.findNodeDeep(nested.getStartDestinationId());
            if (start == null || start == nested) {
                throw new IllegalArgumentException("The start destination " + resourceName(nested.getStartDestinationId())
                        + " of " + nested + " is not in the graph");
            }
            target = start;
            finalArgs = target.addInDefaultArgs(finalArgs);
        }
        navigatorProvider.getNavigator(target.getNavigatorName());
        // a page opened over dialogs closes them first, as dialogs float over the page beneath
        while (!"dialog".equals(target.getNavigatorName()) && getCurrentDestination() != null
                && "dialog".equals(getCurrentDestination().getNavigatorName())) {
            popInternal(getCurrentDestination().getId(), true);
        }
        NavBackStackEntry top = getCurrentBackStackEntry();
        if (navOptions != null && navOptions.shouldLaunchSingleTop() && top != null
                && top.getDestination().getId() == target.getId()) {
            top.replaceArguments(finalArgs);
            lastDispatched = null;
            dispatchBackStackChanged();
            return;
        }
        List<NavGraph> parents = new ArrayList<>();
        for (NavGraph parent = target.getParent(); parent != null; parent = parent.getParent()) {
            parents.add(0, parent);
        }
        for (NavGraph parent : parents) {
            if (!isOnBackStack(parent)) {
                backStack.add(new NavBackStackEntry(context, parent, finalArgs, null));
            }
        }
        backStack.add(new NavBackStackEntry(context, target, finalArgs, null));
        dispatchBackStackChanged();
    }

    private boolean isOnBackStack(NavDestination destination) {
        for (NavBackStackEntry entry : backStack) {
            if (entry.getDestination() == destination) {
                return true;
            }
        }
        return false;
    }

    // ---- pop ----

    /** Goes up one destination; false when the current destination is the only one (graphs aside). */
    public boolean navigateUp() {
        int destinations = 0;
        for (NavBackStackEntry entry : backStack) {
            if (!(entry.getDestination() instanceof NavGraph)) {
                destinations++;
            }
        }
        if (destinations <= 1) {
            return false;
        }
        return popBackStack();
    }

    public boolean popBackStack() {
        NavDestination current = getCurrentDestination();
        return current != null && popBackStack(current.getId(), true);
    }

    /** Pops every entry above the topmost one of this id, and that one too when inclusive. */
    public boolean popBackStack(int destinationId, boolean inclusive) {
        boolean popped = popInternal(destinationId, inclusive);
        if (popped) {
            dispatchBackStackChanged();
        }
        return popped;
    }

    private boolean popInternal(int destinationId, boolean inclusive) {
        int index = -1;
        for (int i = backStack.size() - 1; i >= 0; i--) {
            if (backStack.get(i).getDestination().getId() == destinationId) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        int keep = inclusive ? index : index + 1;
        boolean popped = false;
        for (int i = backStack.size() - 1; i >= keep; i--) {
            backStack.remove(i).destroy();
            popped = true;
        }
        // a nested graph left with no destination of its own goes too
        while (backStack.size() > 1 && backStack.get(backStack.size() - 1).getDestination() instanceof NavGraph) {
            backStack.remove(backStack.size() - 1).destroy();
        }
        return popped;
    }

    /**
     * Takes the topmost entry of this destination id out of the back stack when it is not the current one: the
     * entries above it stay and the current destination does not change. False when there is no such entry.
     */
    public boolean clearBackStack(int destinationId) {
        // The library's clearBackStack() only discards state saved by an earlier pop with
        // saveState; this one removes a live entry from under the top.
        for (int i = backStack.size() - 2; i >= 0; i--) {
            NavBackStackEntry entry = backStack.get(i);
            if (entry.getDestination().getId() == destinationId) {
                backStack.remove(i).destroy();
                updateNavigators();
                return true;
            }
        }
        return false;
    }

    // ---- state ----

    /** The back stack as destination ids and arguments, or null when it is empty. */
    public Bundle saveState() {
        if (backStack.isEmpty()) {
            return null;
        }
        int[] ids = new int[backStack.size()];
        Parcelable[] args = new Parcelable[backStack.size()];
        ArrayList<String> uuids = new ArrayList<>();
        for (int i = 0; i < backStack.size(); i++) {
            NavBackStackEntry entry = backStack.get(i);
            ids[i] = entry.getDestination().getId();
            args[i] = entry.getArguments();
            uuids.add(entry.getId());
        }
        Bundle state = new Bundle();
        state.putIntArray(KEY_BACK_STACK_IDS, ids);
        state.putParcelableArray(KEY_BACK_STACK_ARGS, args);
        state.putStringArrayList(KEY_BACK_STACK_UUIDS, uuids);
        return state;
    }

    /** Keeps the saved back stack; the next setGraph() rebuilds it. */
    public void restoreState(Bundle navState) {
        if (navState == null) {
            return;
        }
        navState.setClassLoader(context == null ? getClass().getClassLoader() : context.getClassLoader());
        pendingState = navState;
    }

    private boolean restoreBackStack() {
        Bundle state = pendingState;
        pendingState = null;
        if (state == null || graph == null) {
            return false;
        }
        int[] ids = state.getIntArray(KEY_BACK_STACK_IDS);
        Parcelable[] args = state.getParcelableArray(KEY_BACK_STACK_ARGS);
        ArrayList<String> uuids = state.getStringArrayList(KEY_BACK_STACK_UUIDS);
        if (ids == null || ids.length == 0) {
            return false;
        }
        List<NavBackStackEntry> restored = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            NavDestination node = graph.findNodeDeep(ids[i]);
            // An unknown id drops the saved stack here, and the start destination opens; the
            // library throws IllegalStateException instead.
            if (node == null) {
                return false;
            }
            Bundle arguments = args != null && i < args.length ? (Bundle) args[i] : null;
            String uuid = uuids != null && i < uuids.size() ? uuids.get(i) : null;
            restored.add(new NavBackStackEntry(context, node, arguments, uuid));
        }
        backStack.addAll(restored);
        return true;
    }

    // ---- dispatch ----

    private void updateNavigators() {
        List<NavBackStackEntry> snapshot = Collections.unmodifiableList(new ArrayList<>(backStack));
        for (Navigator navigator : new ArrayList<>(navigatorProvider.all())) {
            navigator.onBackStackChanged(snapshot);
        }
        currentBackStack.setValue(snapshot);
    }

    private void dispatchBackStackChanged() {
        NavBackStackEntry top = getCurrentBackStackEntry();
        for (NavBackStackEntry entry : backStack) {
            // Only the top entry is resumed here; the library also resumes the graphs holding it
            // and keeps a page shown under a dialog started.
            entry.setMaxLifecycle(entry == top ? Lifecycle.State.RESUMED : Lifecycle.State.CREATED);
        }
        updateNavigators();
        if (top != null && top != lastDispatched) {
            lastDispatched = top;
            for (OnDestinationChangedListener listener : new ArrayList<>(listeners)) {
                listener.onDestinationChanged(this, top.getDestination(), top.getArguments());
            }
        }
    }

    private String resourceName(int id) {
        try {
            return context.getResources().getResourceName(id);
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(id);
        }
    }
}
