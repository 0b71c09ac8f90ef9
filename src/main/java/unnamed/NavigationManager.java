package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import java.lang.ref.WeakReference;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.tools.Settings;

/**
 * Manages the navigation controllers of the main, right and bottom panels
 * and handles page navigation requests.
 */
public class NavigationManager implements PageController, LifecycleHook, NavigationTarget {

    public interface Navigator {
        void onNavigated(int panel, int pageId);
    }

    /**
     * Bound to the Looper of the thread that creates this manager.
     */
    private final Handler handler = new Handler();
    private final k81.c navListener = this::handleNavigation;

    /**
     * Weak references keep this manager from holding the activity or controllers alive.
     */
    private WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    private WeakReference<k81> mainNavRef = new WeakReference<>(null);
    private WeakReference<k81> rightNavRef = new WeakReference<>(null);
    private WeakReference<k81> bottomNavRef = new WeakReference<>(null);

    private Bundle savedMainState = null;
    private Bundle savedRightState = null;
    private Bundle savedBottomState = null;

    /**
     * For top-level destinations, removes every entry between the first and the last; [root, A, B,
     * C] becomes [root, C]. Failures are reported, not thrown, so a navigation callback cannot
     * crash.
     */
    private void clearBackStack(k81 navController, p81 destination) {
        try {
            if (TopLevelDestinations.isTopLevel(destination.s())) {
                final List<i81> backstack = (List<i81>) (List) navController.J().getValue();
                final q8<i81> wrapper = new q8<>(backstack);
                while (wrapper.size() > 2) {
                    final int previousId = wrapper.size() - 2;
                    navController.q(wrapper.get(previousId).h().s());
                    wrapper.h(previousId);
                }
                navController.E().P(destination.s());
            }
        } catch (Throwable th) {
            ExceptionHandler.report(new Exception("Can't clear back stack", th));
        }
    }

    /**
     * Scans from the bottom of the back stack; returns the first top-level id, or null if none.
     */
    private Integer findTopLevelDestination(k81 navController) {
        final List<i81> stack = (List<i81>) (List) navController.J().getValue();
        for (i81 entry : stack) {
            final int destinationId = entry.h().s();
            if (TopLevelDestinations.isTopLevel(destinationId)) {
                return destinationId;
            }
        }
        return null;
    }

    /**
     * Throws if the activity is gone or holds no fragment with this id.
     */
    private k81 requireNavController(int id) {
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
        // activityRef itself is null after attach with a non-FragmentActivity.
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            return activity.getSupportFragmentManager();
        }
        return null;
    }

    private k81 getNavController(int panelId) {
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
     * Falls back to nav_quotes when the stored setting cannot be read.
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
     * Reports every destination change as belonging to the main panel.
     */
    private void handleNavigation(k81 navController, p81 destination, Bundle arguments) {
        clearBackStack(navController, destination);
        notifyListener(R.id.content, destination.s());
    }

    private static void dismissDialog(Fragment fragment) {
        try {
            ((androidx.fragment.app.c) fragment).p2();
        } catch (Exception ignored) {
        }
    }

    /**
     * Every panel gets the mt4 graph with the channels graph passed to F.
     */
    private q81 inflateGraph(t81 navController) {
        final q81 graph = navController.b(R.navigation.mt4);
        graph.F(navController.b(R.navigation.channels));
        return graph;
    }

    private void notifyListener(int panelId, int currentDestinationId) {
        FragmentActivity activity = activityRef.get();
        if (activity instanceof Navigator) {
            Navigator navigator = (Navigator) activity;
            navigator.onNavigated(panelId, currentDestinationId);
        }
    }

    private void setupNavigation(FragmentActivity activity) {
        final k81 navController = requireNavController(R.id.content);
        mainNavRef = new WeakReference<>(navController);
        // Saved state is applied before the graph is set, so the old back stack is restored.
        final Bundle mainSaved = savedMainState;
        if (mainSaved != null) {
            navController.j0(mainSaved);
        }
        navController.i0(navListener);
        navController.p(navListener);
        final q81 navGraph = inflateGraph(navController.G());
        final int destinationId = getFirstFragmentId();
        // A stored start page that is missing from the graph or is not top-level is replaced by
        // nav_quotes and that choice is persisted.
        if (navGraph.H(destinationId) == null || !TopLevelDestinations.isTopLevel(destinationId)) {
            navGraph.P(R.id.nav_quotes);
            Settings.putInt("UI.FirstFragment", R.id.nav_quotes);
        } else {
            navGraph.P(destinationId);
        }
        navController.o0(navGraph);
        // Right and bottom panels exist only on tablets; elsewhere their references stay empty and
        // requests to them are dropped.
        if (DeviceUtils.isTablet()) {
            final k81 rightController = requireNavController(R.id.content_right);
            rightNavRef = new WeakReference<>(rightController);
            final Bundle rightSaved = savedRightState;
            if (rightSaved != null) {
                rightController.j0(rightSaved);
            }
            final q81 graph2 = inflateGraph(rightController.G());
            graph2.P(R.id.nav_chart);
            rightController.o0(graph2);
            final k81 bottomController = requireNavController(R.id.content_bottom);
            bottomNavRef = new WeakReference<>(bottomController);
            final Bundle bottomSaved = savedBottomState;
            if (bottomSaved != null) {
                bottomController.j0(bottomSaved);
            }
            final q81 graph3 = inflateGraph(rightController.G());
            graph3.P(R.id.nav_trade);
            bottomController.o0(graph3);
        }
    }

    @Override
    public p81 getPage(int panelId) {
        k81 navController = getNavController(panelId);
        // Null for an unknown panel or a controller that is no longer held.
        return navController == null ? null : navController.C();
    }

    @Override
    public void requestPage(int panelId, int pageId, Bundle args, u81 navOptions) {
        if (panelId == R.id.content) {
            k81 navController = mainNavRef.get();
            if (navController != null) {
                // A top-level page is remembered as the start page; errors here are reported and
                // navigation still proceeds.
                if (TopLevelDestinations.isTopLevel(pageId)) {
                    try {
                        Integer firstId = findTopLevelDestination(navController);
                        if (firstId != null) {
                            navController.Z(firstId, true);
                        }
                        Settings.putInt("UI.FirstFragment", pageId);
                    } catch (Exception e) {
                        ExceptionHandler.report(e);
                    }
                }
                navController.Q(pageId, args, navOptions);
            }
        } else if (panelId == R.id.content_right) {
            k81 navController = rightNavRef.get();
            if (navController != null) {
                navController.Q(pageId, args, navOptions);
            }
        } else if (panelId == R.id.content_bottom) {
            k81 navController = bottomNavRef.get();
            if (navController != null) {
                navController.Q(pageId, args, navOptions);
            }
        } else if (panelId == R.id.content_dialog) {
            // Dialog pages are opened through nav_jetpack_dialog on the main controller; the
            // caller's bundle is modified in place, NAV_GRAPH defaults to mt4, and
            // NAV_START_DESTINATION is always overwritten.
            if (args == null) {
                args = new Bundle();
            }
            if (!args.containsKey("NAV_GRAPH")) {
                args.putInt("NAV_GRAPH", R.navigation.mt4);
            }
            args.putInt("NAV_START_DESTINATION", pageId);
            k81 navController = mainNavRef.get();
            if (navController != null) {
                navController.Q(R.id.nav_jetpack_dialog, args, navOptions);
            }
        }
    }

    @Override
    public void sendCommand(int command, int target, Bundle args) {
        // The command is used as the panel id.
        requestPage(command, target, args, null);
    }

    @Override
    public void startIntent(Intent intent) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void attach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // Only a different activity triggers this: controller state is saved and the
            // references are dropped so restoreNavigation rebuilds them.
            if (fragmentActivity != activityRef.get()) {
                activityRef = new WeakReference<>(fragmentActivity);
                k81 mainController = mainNavRef.get();
                if (mainController != null) {
                    savedMainState = mainController.l0();
                }
                k81 rightController = rightNavRef.get();
                if (rightController != null) {
                    savedRightState = rightController.l0();
                }
                k81 bottomController = bottomNavRef.get();
                if (bottomController != null) {
                    savedBottomState = bottomController.l0();
                }
                mainNavRef = new WeakReference<>(null);
                rightNavRef = new WeakReference<>(null);
                bottomNavRef = new WeakReference<>(null);
            }
        } else {
            activityRef = null;
        }
    }

    @Override
    public boolean handleEvent(Object event) {
        k81 navController = mainNavRef.get();
        // Returns true when no main controller is held.
        return navController == null || navController.W();
    }

    @Override
    public boolean setFlag(int flag, Boolean value) {
        k81 navController = mainNavRef.get();
        return navController != null && navController.Z(flag, value);
    }

    @Override
    public void attachFragment(androidx.fragment.app.c fragment) {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.I0()) {
            return;
        }
        Fragment dialog = fragmentManager.findFragmentByTag("dialog");
        if (dialog instanceof androidx.fragment.app.c) {
            // The previous dialog is dismissed 50 ms later, after the new one is added under the
            // same tag.
            handler.postDelayed(() -> dismissDialog(dialog), 50L);
        }
        fragmentManager.o().d(fragment, "dialog").j();
    }

    @Override
    public boolean isActive() {
        k81 navController = mainNavRef.get();
        if (navController == null) {
            return false;
        }
        final List<i81> stack = (List<i81>) (List) navController.J().getValue();
        // Navigates again to the first back-stack entry with its own arguments; returns true only
        // when that entry exists.
        final i81 current = stack.isEmpty() ? null : stack.get(0);
        if (current == null) {
            return false;
        }
        final p81 destination = current.h();
        final u81.a builder = new u81.a();
        builder.g(destination.s(), true);
        navController.Q(destination.s(), current.f(), builder.a());
        return true;
    }

    public void restoreNavigation() {
        k81 mainNavController = mainNavRef.get();
        // Setup runs only while no main controller is held, such as after attach to a new
        // activity.
        if (mainNavController == null) {
            setupNavigation(activityRef.get());
        }
    }
}
