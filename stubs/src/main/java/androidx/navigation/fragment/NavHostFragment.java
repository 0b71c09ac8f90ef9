// Stand-in for androidx.navigation.fragment.NavHostFragment (navigation-fragment): a fragment that hosts a NavController.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigation;

/**
 * Hosts a NavHostController whose fragment destinations are shown, one at a time, in this fragment's own view (a
 * container with this fragment's id) through its child FragmentManager, and whose dialog destinations are shown as
 * dialogs of that FragmentManager. A graph passed to create() is set in onCreate; otherwise the caller sets one.
 */
public class NavHostFragment extends Fragment {

    private static final String KEY_GRAPH_ID = "android-support-nav:fragment:graphId";
    private static final String KEY_START_DESTINATION_ARGS = "android-support-nav:fragment:startDestinationArgs";
    private static final String KEY_NAV_CONTROLLER_STATE = "android-support-nav:fragment:navControllerState";

    private NavHostController navController;
    private int containerId;

    public NavHostFragment() {
    }

    public static NavHostFragment create(int graphResId) {
        return create(graphResId, null);
    }

    public static NavHostFragment create(int graphResId, Bundle startDestinationArgs) {
        Bundle args = new Bundle();
        if (graphResId != 0) {
            args.putInt(KEY_GRAPH_ID, graphResId);
        }
        if (startDestinationArgs != null) {
            args.putBundle(KEY_START_DESTINATION_ARGS, startDestinationArgs);
        }
        NavHostFragment fragment = new NavHostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The NavController of the nearest NavHostFragment among this fragment and its parents. */
    public static NavController findNavController(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f instanceof NavHostFragment) {
                return ((NavHostFragment) f).getNavController();
            }
        }
        throw new IllegalStateException("Fragment " + fragment + " does not have a NavController set");
    }

    /** Made when first asked for, once this fragment is attached. */
    public final NavHostController getNavController() {
        if (navController == null) {
            Context context = requireContext();
            navController = new NavHostController(context);
            navController.getNavigatorProvider().addNavigator("fragment",
                    new FragmentNavigator(context, getChildFragmentManager(), getContainerId()));
            navController.getNavigatorProvider().addNavigator("dialog",
                    new DialogFragmentNavigator(context, getChildFragmentManager()));
        }
        return navController;
    }

    private int getContainerId() {
        if (containerId == 0) {
            // Without a fragment id this stub generates a view id, where the library uses a fixed
            // container id resource.
            containerId = getId() != 0 && getId() != View.NO_ID ? getId() : View.generateViewId();
        }
        return containerId;
    }

    /**
     * Unlike the library, no app:defaultNavHost is read here, so this host never makes itself the
     * primary navigation fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavHostController controller = getNavController();
        if (savedInstanceState != null) {
            controller.restoreState(savedInstanceState.getBundle(KEY_NAV_CONTROLLER_STATE));
        }
        Bundle args = getArguments();
        int graphId = args != null ? args.getInt(KEY_GRAPH_ID) : 0;
        if (graphId != 0) {
            controller.setGraph(graphId, args.getBundle(KEY_START_DESTINATION_ARGS));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(getContainerId());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, getNavController());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = navController == null ? null : navController.saveState();
        if (state != null) {
            outState.putBundle(KEY_NAV_CONTROLLER_STATE, state);
        }
    }
}
