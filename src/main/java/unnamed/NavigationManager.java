/*
 * Holds weak references to one FragmentActivity and up to three NavControllers, and routes page
 * requests to them by panel id. attach switches to a new activity: it saves controller state only
 * when the previous activity is being recreated rather than finished, then drops the controller
 * references. restoreNavigation then rebuilds them through setupNavigation, which restores that
 * state, inflates the merged graph and picks the start page. The main controller's listener prunes
 * the back stack on top-level pages and tells the activity if it implements Navigator. The
 * top-level page that was last chosen is kept in Settings under UI.FirstFragment and becomes the
 * next start page.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.tools.Settings;

/**
 * Manages the navigation controllers of the main, right and bottom panels
 * and handles page navigation requests.
 */
public class NavigationManager implements PageController, LifecycleHook, NavigationTarget {

    /**
     * The activity implements this to receive the panel id and destination id after each
     * destination change on the main panel.
     */
    public interface Navigator {
        void onNavigated(int panel, int pageId);
    }

    /**
     * The no-argument constructor binds this to the looper of the thread that builds the manager;
     * it is used only for the delayed dialog dismissal.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance, so the remove-then-add in setupNavigation matches it and never registers
     * it twice.
     */
    private final NavController.OnDestinationChangedListener navListener = this::handleNavigation;

    /**
     * These start as empty references rather than null, so get() returns null before the first
     * attach instead of throwing.
     */
    private WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    private WeakReference<NavController> mainNavRef = new WeakReference<>(null);
    private WeakReference<NavController> rightNavRef = new WeakReference<>(null);
    private WeakReference<NavController> bottomNavRef = new WeakReference<>(null);

    /**
     * Controller state captured in attach and applied by setupNavigation; null means the
     * controller starts fresh.
     */
    private Bundle savedMainState = null;
    private Bundle savedRightState = null;
    private Bundle savedBottomState = null;

    /**
     * Runs on every main-panel destination change. For a top-level destination it calls
     * clearBackStack for each entry from the second-to-last down to index 1, keeping the first and
     * the current one, then makes the destination the graph's start. Example: the stack [graph, A,
     * B, C] clears B, then A. Failures are reported and not rethrown, so the navigation itself
     * still completes.
     */
    private void clearBackStack(NavController navController, NavDestination destination) {
        try {
            if (TopLevelDestinations.isTopLevel(destination.getId())) {
                final List<NavBackStackEntry> backstack = (List<NavBackStackEntry>) (List) navController.getCurrentBackStack().getValue();
                // A local copy, so entries can be removed here without touching the controller's
                // own list.
                final List<NavBackStackEntry> wrapper = new ArrayList<>(backstack);
                while (wrapper.size() > 2) {
                    final int previousId = wrapper.size() - 2;
                    navController.clearBackStack(wrapper.get(previousId).getDestination().getId());
                    wrapper.remove(previousId);
                }
                navController.getGraph().setStartDestination(destination.getId());
            }
        } catch (Throwable th) {
            ExceptionHandler.reportException(new Exception("Can't clear back stack", th));
        }
    }

    /**
     * Scans from the bottom of the back stack and returns the first top-level destination id, or
     * null when no entry is top-level; requestPage pops up to and including it.
     */
    private Integer findTopLevelDestination(NavController navController) {
        final List<NavBackStackEntry> stack = (List<NavBackStackEntry>) (List) navController.getCurrentBackStack().getValue();
        for (NavBackStackEntry entry : stack) {
            final int destinationId = entry.getDestination().getId();
            if (TopLevelDestinations.isTopLevel(destinationId)) {
                return destinationId;
            }
        }
        return null;
    }

    /**
     * Throws when there is no activity, no fragment manager or no fragment in the container, so
     * setupNavigation never continues with a null controller.
     */
    private NavController requireNavController(int id) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(id);
            if (fragment != null) {
                return NavHostFragment.findNavController(fragment);
            }
        }
        throw new RuntimeException("NavController not found: " + id);
    }

    private FragmentManager getFragmentManager() {
        // activityRef holds no activity after attach with a non-FragmentActivity.
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            return activity.getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Maps the three panel ids to their controllers; any other id, content_dialog included, gives
     * null.
     */
    private NavController getNavController(int panelId) {
        if (panelId == R.id.content) {
            return mainNavRef.get();
        }
        if (panelId == R.id.content_right) {
            return rightNavRef.get();
        }
        if (panelId == R.id.content_bottom) {
            return bottomNavRef.get();
        }
        return null;
    }

    /**
     * Falls back to nav_quotes when Settings throws; setupNavigation checks the stored id
     * afterwards.
     */
    private int getFirstFragmentId() {
        int destinationId = R.id.nav_quotes;
        try {
            destinationId = Settings.getInt("UI.FirstFragment", R.id.nav_quotes);
        } catch (Exception ignored) {
        }
        return destinationId;
    }

    /**
     * Main-panel listener: it prunes first, then reports the new destination under the content
     * panel id.
     */
    private void handleNavigation(NavController navController, NavDestination destination, Bundle arguments) {
        clearBackStack(navController, destination);
        notifyListener(R.id.content, destination.getId());
    }

    /**
     * A failed cast and any dismiss exception are both swallowed.
     */
    private static void dismissDialog(Fragment fragment) {
        try {
            ((androidx.fragment.app.DialogFragment) fragment).dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the full graph: mt4, with every channels destination merged into it.
     */
    private NavGraph inflateGraph(NavInflater navController) {
        final NavGraph graph = navController.inflate(R.navigation.mt4);
        graph.addAll(navController.inflate(R.navigation.channels));
        // The chat's sign-in is a window over the page on a tablet only; on a phone it is a page of the panel.
        if (!DisplayUtils.isTablet()) {
            // On phones a plain fragment destination with the same id and class name is added and
            // takes the place of the inflated nav_chat_login node.
            final NavDestination login = new NavDestination("fragment");
            login.setId(R.id.nav_chat_login);
            login.setClassName(graph.findNode(R.id.nav_chat_login).getClassName());
            graph.addDestination(login);
        }
        return graph;
    }

    /**
     * Does nothing unless the current activity implements Navigator; a cleared weak reference also
     * fails the instanceof.
     */
    private void notifyListener(int panelId, int currentDestinationId) {
        FragmentActivity activity = activityRef.get();
        if (activity instanceof Navigator) {
            Navigator navigator = (Navigator) activity;
            navigator.onNavigated(panelId, currentDestinationId);
        }
    }

    /**
     * Needs the activity's nav host fragments in place, because requireNavController throws
     * otherwise. Saved state is restored before setGraph, so the controller can rebuild its back
     * stack from it instead of opening only the start destination.
     */
    private void setupNavigation(FragmentActivity activity) {
        final NavController navController = requireNavController(R.id.content);
        mainNavRef = new WeakReference<>(navController);
        final Bundle mainSaved = savedMainState;
        if (mainSaved != null) {
            navController.restoreState(mainSaved);
        }
        navController.removeOnDestinationChangedListener(navListener);
        navController.addOnDestinationChangedListener(navListener);
        final NavGraph navGraph = inflateGraph(navController.getNavInflater());
        final int destinationId = getFirstFragmentId();
        // A stored id that is missing from the graph or is not top-level gets replaced by
        // nav_quotes, and the setting is rewritten so the fallback persists.
        if (navGraph.findNode(destinationId) == null || !TopLevelDestinations.isTopLevel(destinationId)) {
            navGraph.setStartDestination(R.id.nav_quotes);
            Settings.putInt("UI.FirstFragment", R.id.nav_quotes);
        } else {
            navGraph.setStartDestination(destinationId);
        }
        navController.setGraph(navGraph);
        // Only tablets get the right and bottom panels, starting at nav_chart and nav_trade; on
        // phones those references stay empty and requests to them are ignored.
        if (DisplayUtils.isTablet()) {
            final NavController rightController = requireNavController(R.id.content_right);
            rightNavRef = new WeakReference<>(rightController);
            final Bundle rightSaved = savedRightState;
            if (rightSaved != null) {
                rightController.restoreState(rightSaved);
            }
            final NavGraph graph2 = inflateGraph(rightController.getNavInflater());
            graph2.setStartDestination(R.id.nav_chart);
            rightController.setGraph(graph2);
            final NavController bottomController = requireNavController(R.id.content_bottom);
            bottomNavRef = new WeakReference<>(bottomController);
            final Bundle bottomSaved = savedBottomState;
            if (bottomSaved != null) {
                bottomController.restoreState(bottomSaved);
            }
            final NavGraph graph3 = inflateGraph(rightController.getNavInflater());
            graph3.setStartDestination(R.id.nav_trade);
            bottomController.setGraph(graph3);
        }
    }

    /**
     * Returns null for an unknown panel, or for a controller that is not set up or has been
     * collected.
     */
    @Override
    public NavDestination getPage(int panelId) {
        NavController navController = getNavController(panelId);
        return navController == null ? null : navController.getCurrentDestination();
    }

    /**
     * On the main panel a top-level page first pops the back stack up to and including the current
     * top-level entry, so top-level pages replace each other instead of stacking, and the page is
     * saved as the next start page; if that step fails it is reported and navigation still goes
     * ahead. Right and bottom panels navigate directly. Other ids, and panels without a live
     * controller, are ignored.
     */
    @Override
    public void requestPage(int panelId, int pageId, Bundle args, NavOptions navOptions) {
        if (panelId == R.id.content) {
            NavController navController = mainNavRef.get();
            if (navController != null) {
                if (TopLevelDestinations.isTopLevel(pageId)) {
                    try {
                        Integer firstId = findTopLevelDestination(navController);
                        if (firstId != null) {
                            navController.popBackStack(firstId, true);
                        }
                        Settings.putInt("UI.FirstFragment", pageId);
                    } catch (Exception e) {
                        ExceptionHandler.reportException(e);
                    }
                }
                navController.navigate(pageId, args, navOptions);
            }
        } else if (panelId == R.id.content_right) {
            NavController navController = rightNavRef.get();
            if (navController != null) {
                navController.navigate(pageId, args, navOptions);
            }
        } else if (panelId == R.id.content_bottom) {
            NavController navController = bottomNavRef.get();
            if (navController != null) {
                navController.navigate(pageId, args, navOptions);
            }
        } else if (panelId == R.id.content_dialog) {
            // A caller's bundle is changed in place, and a null one is replaced with a new bundle.
            if (args == null) {
                args = new Bundle();
            }
            // The dialog page opens inside nav_jetpack_dialog on the main controller, using mt4
            // unless the caller already set NAV_GRAPH, with the page as its start destination.
            if (!args.containsKey("NAV_GRAPH")) {
                args.putInt("NAV_GRAPH", R.navigation.mt4);
            }
            args.putInt("NAV_START_DESTINATION", pageId);
            NavController navController = mainNavRef.get();
            if (navController != null) {
                navController.navigate(R.id.nav_jetpack_dialog, args, navOptions);
            }
        }
    }

    /**
     * Treats command as a panel id and target as a page id, and passes no NavOptions.
     */
    @Override
    public void sendCommand(int command, int target, Bundle args) {
        requestPage(command, target, args, null);
    }

    /**
     * Skipped silently when no activity is attached.
     */
    @Override
    public void startIntent(Intent intent) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Passing the same activity again changes nothing. A non-FragmentActivity clears the activity
     * but leaves the controller references and saved state as they were.
     */
    @Override
    public void attach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // Only a different activity triggers this: controller state is saved and the
            // references are dropped so restoreNavigation rebuilds them. The state goes on only to
            // an activity recreated in place of one not finished; after a finish it opens the start page.
            if (fragmentActivity != activityRef.get()) {
                final FragmentActivity previous = activityRef.get();
                final boolean recreated = previous != null && !previous.isFinishing();
                activityRef = new WeakReference<>(fragmentActivity);
                NavController mainController = mainNavRef.get();
                savedMainState = recreated && mainController != null ? mainController.saveState() : null;
                NavController rightController = rightNavRef.get();
                savedRightState = recreated && rightController != null ? rightController.saveState() : null;
                NavController bottomController = bottomNavRef.get();
                savedBottomState = recreated && bottomController != null ? bottomController.saveState() : null;
                mainNavRef = new WeakReference<>(null);
                rightNavRef = new WeakReference<>(null);
                bottomNavRef = new WeakReference<>(null);
            }
        } else {
            activityRef = new WeakReference<>(null);
        }
    }

    /**
     * A missing main controller counts as handled; otherwise the result comes from navigateUp.
     */
    @Override
    public boolean handleEvent(Object event) {
        NavController navController = mainNavRef.get();
        return navController == null || navController.navigateUp();
    }

    /**
     * Passes flag to popBackStack as the destination id and value as the inclusive flag; returns
     * false when the main controller is gone.
     */
    @Override
    public boolean setFlag(int flag, Boolean value) {
        NavController navController = mainNavRef.get();
        return navController != null && navController.popBackStack(flag, value);
    }

    /**
     * Once the fragment manager has saved state, nothing is added, because committing then would
     * throw IllegalStateException.
     */
    @Override
    public void attachFragment(androidx.fragment.app.DialogFragment fragment) {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // The lambda holds the dialog found before the add, so the new dialog under the same
        // "dialog" tag is not the one dismissed 50 ms later.
        Fragment dialog = fragmentManager.findFragmentByTag("dialog");
        if (dialog instanceof androidx.fragment.app.DialogFragment) {
            handler.postDelayed(() -> dismissDialog(dialog), 50L);
        }
        fragmentManager.beginTransaction().add(fragment, "dialog").commit();
    }

    /**
     * With a live main controller and a non-empty back stack, it navigates again to the first
     * entry's destination with that entry's arguments, popping up to and including it first, and
     * returns true; otherwise it returns false.
     */
    @Override
    public boolean isActive() {
        NavController navController = mainNavRef.get();
        if (navController == null) {
            return false;
        }
        final List<NavBackStackEntry> stack = (List<NavBackStackEntry>) (List) navController.getCurrentBackStack().getValue();
        final NavBackStackEntry current = stack.isEmpty() ? null : stack.get(0);
        if (current == null) {
            return false;
        }
        final NavDestination destination = current.getDestination();
        final NavOptions.Builder builder = new NavOptions.Builder();
        builder.setPopUpTo(destination.getId(), true);
        navController.navigate(destination.getId(), current.getArguments(), builder.build());
        return true;
    }

    /**
     * Rebuilds only when the main controller reference is empty, that is, never set up, dropped by
     * attach or collected; otherwise it does nothing.
     */
    public void restoreNavigation() {
        NavController mainNavController = mainNavRef.get();
        if (mainNavController == null) {
            setupNavigation(activityRef.get());
        }
    }
}
