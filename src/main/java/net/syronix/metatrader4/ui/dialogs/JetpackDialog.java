/*
 * Hosts a navigation graph inside a dialog whose layout holds a toolbar and a NavHostFragment.
 * DialogArguments, read from the fragment arguments, choose the graph, top-level destinations,
 * cancelability and size. onViewCreated wires the toolbar to the nav controller and sets the
 * graph. onSaveInstanceState stores the controller state under "state" so the next onViewCreated
 * can restore it, and onResume sizes the dialog. Each destination change re-reads cancelability
 * from that destination's arguments.
 */
package net.syronix.metatrader4.ui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHostController;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import java.util.Set;

import net.syronix.metatrader4.R;

import unnamed.DialogArguments;
import unnamed.SizingHelper;
import unnamed.ToolbarNavigator;
import unnamed.ToolbarWrapper;

public class JetpackDialog extends DialogFragment {

    /**
     * A null graph id yields null, and onViewCreated then sets no graph and restores no state.
     */
    private NavGraph findStartDestination(NavInflater provider, Integer graphId) {
        return (graphId != null) ? provider.inflate(graphId) : null;
    }

    /**
     * The boxed result tells a missing key apart from a stored 0; the graph's own start
     * destination is overridden only when the key is present.
     */
    private Integer getStartDestinationArg(Bundle args) {
        if (args != null && args.containsKey("NAV_START_DESTINATION"))
            return args.getInt("NAV_START_DESTINATION");
        else
            return null;
    }

    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // Reads the new destination's arguments, not the dialog's, so each screen decides whether
        // the dialog can be cancelled.
        setCancelable(new DialogArguments(arguments).isCancelable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_jetpack, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // SetupDialog
        DialogArguments arguments = new DialogArguments(getArguments());
        Integer scale = arguments.getScale();
        Double aspectRatio = arguments.getAspectRatio();
        // Scale is a percentage, so 80 becomes 0.8; if either value is missing, the dialog keeps
        // its default size.
        if (scale != null && aspectRatio != null) {
            new SizingHelper().apply(getDialog(), scale / 100.0, aspectRatio);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the navigation hierarchy state to our state bundle
        NavHostFragment navHost = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_host);
        Bundle state = (navHost != null) ? navHost.getNavController().saveState() : null;
        // Only a non-null navigation state is saved; onViewCreated restores from the same "state"
        // key.
        if (state != null)
            outState.putBundle("state", state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        // SetupNavigation
        DialogArguments arguments = new DialogArguments(getArguments());
        setCancelable(arguments.isCancelable());
        NavHostFragment navHost = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_host);
        if (navHost != null) {
            // SetupToolbar
            ToolbarWrapper wrapper = new ToolbarWrapper(toolbar);
            ToolbarNavigator navigator = new ToolbarNavigator(wrapper);
            // ToolbarNavigator becomes the child manager's fragment factory, and fragments already
            // in the nav host are passed to its attach method in the loop below.
            getChildFragmentManager().setFragmentFactory(navigator);

            NavHostController controller = navHost.getNavController();
            controller.addOnDestinationChangedListener((controller1, destination, args) -> onDestinationChanged(controller1, destination, args));
            for (Fragment fragment : navHost.getChildFragmentManager().getFragments())
                navigator.attach(fragment);
            NavGraph navGraph = findStartDestination(controller.getNavInflater(), arguments.getNavGraph());
            if (navGraph != null) {
                Integer startDestinationArg = getStartDestinationArg(getArguments());
                if (startDestinationArg != null)
                    navGraph.setStartDestination(startDestinationArg);
                // Restore the navigation state of our host navigation
                Bundle state = (savedInstanceState != null) ? savedInstanceState.getBundle("state") : null;
                if (state != null)
                    controller.restoreState(state);
                // Restoring before setGraph lets the controller rebuild the saved back stack
                // instead of starting again at the start destination; the dialog arguments become
                // the start destination's arguments.
                controller.setGraph(navGraph, getArguments());
            }
            Set<Integer> destinations = arguments.getNavTopLevels();
            // Listed top-level destinations show no Up arrow; with none listed, only the graph's
            // start destination counts as top level.
            if (destinations != null && !destinations.isEmpty()) {
                AppBarConfiguration configuration = new AppBarConfiguration.Builder(destinations).build();
                NavigationUI.setupWithNavController(toolbar, controller, configuration);
            } else
                NavigationUI.setupWithNavController(toolbar, controller);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Dialog without a title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background is set only when the dialog has a window, since getWindow can return
        // null.
        Window window = dialog.getWindow();
        if (window != null) {
            int colorBackground = getResources().getColor(R.color.background_dialog);
            window.setBackgroundDrawable(new ColorDrawable(colorBackground));
        }

        return dialog;
    }
}
