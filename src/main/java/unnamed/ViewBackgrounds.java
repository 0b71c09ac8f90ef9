/*
 * Picks shape and shadow strategies and pushes elevation values onto a view's background. Both
 * elevation methods act only when that background is an ElevationDrawable; other backgrounds are
 * left alone.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBackgrounds {

    /**
     * Mode 0 and any unknown mode give a DefaultShapeStrategy; only mode 1 gives the alternate
     * one, so mode 7 falls back to the default.
     */
    static ShapeStrategy createStrategy(int shadowMode) {
        switch (shadowMode) {
            case 0:
                return new DefaultShapeStrategy();
            case 1:
                return new AlternateShapeStrategy();
            default:
                return createDefaultStrategy();
        }
    }

    static ShapeStrategy createDefaultStrategy() {
        return new DefaultShapeStrategy();
    }

    static ShadowStrategy createShadowStrategy() {
        return new ShadowStrategy();
    }

    /**
     * Sets the drawable's own elevation and leaves the view's elevation untouched.
     */
    public static void setBackgroundElevation(View view, float elevation) {
        Drawable background = view.getBackground();
        if (background instanceof ElevationDrawable) {
            ((ElevationDrawable) background).setElevation(elevation);
        }
    }

    /**
     * Syncs the parent elevation only for an ElevationDrawable background, through
     * syncBackgroundWithView.
     */
    public static void refreshBackground(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ElevationDrawable) {
            syncBackgroundWithView(view, (ElevationDrawable) background);
        }
    }

    // passes the view's parent elevation on to the drawable when it uses it
    public static void syncBackgroundWithView(View view, ElevationDrawable drawableBg) {
        if (drawableBg.usesParentElevation()) {
            drawableBg.setParentElevation(ViewHelper.getParentElevation(view));
        }
    }
}
