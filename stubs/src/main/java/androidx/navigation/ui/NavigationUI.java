// Stand-in for androidx.navigation.ui.NavigationUI (navigation-ui): keeps a Toolbar in step with a NavController.
package androidx.navigation.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;

/**
 * Sets a Toolbar's title to each new destination's label and shows an Up arrow, which navigates up, everywhere
 * but at the top-level destinations.
 */
public final class NavigationUI {

    private NavigationUI() {
    }

    public static boolean navigateUp(NavController navController, AppBarConfiguration configuration) {
        // The configuration is ignored here, unlike the library, which also opens the
        // configuration's drawer at a top-level destination and calls its fallback listener when
        // navigateUp() fails.
        return navController.navigateUp();
    }

    public static void setupWithNavController(Toolbar toolbar, NavController navController) {
        setupWithNavController(toolbar, navController, null);
    }

    public static void setupWithNavController(final Toolbar toolbar, final NavController navController,
            final AppBarConfiguration configuration) {
        toolbar.setNavigationOnClickListener(v -> navigateUp(navController, configuration));
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (destination instanceof NavGraph) {
                return;
            }
            CharSequence label = destination.getLabel();
            if (label != null) {
                toolbar.setTitle(label);
            }
            toolbar.setNavigationIcon(isTopLevel(controller, destination, configuration)
                    ? null : upArrow(toolbar.getContext()));
        });
    }

    private static boolean isTopLevel(NavController controller, NavDestination destination,
            AppBarConfiguration configuration) {
        if (configuration != null) {
            return configuration.getTopLevelDestinations().contains(destination.getId());
        }
        return destination.getId() == controller.getGraph().getStartDestinationId();
    }

    /**
     * This draws a fixed white arrow, where the library uses a DrawerArrowDrawable that takes its
     * color from the toolbar's theme.
     */
    private static Drawable upArrow(Context context) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        Path path = new Path();
        path.moveTo(20, 11);
        path.lineTo(7.83f, 11);
        path.lineTo(13.42f, 5.41f);
        path.lineTo(12, 4);
        path.lineTo(4, 12);
        path.lineTo(12, 20);
        path.lineTo(13.41f, 18.59f);
        path.lineTo(7.83f, 13);
        path.lineTo(20, 13);
        path.close();
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24, 24));
        arrow.getPaint().setColor(Color.WHITE);
        arrow.getPaint().setStyle(Paint.Style.FILL);
        arrow.setIntrinsicWidth(size);
        arrow.setIntrinsicHeight(size);
        return arrow;
    }
}
