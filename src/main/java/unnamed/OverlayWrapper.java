/*
 * Adapts a view's overlay to the DrawableOverlay interface. Adding and removing drawables pass
 * straight to the ViewOverlay, which draws its drawables over the view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

class OverlayWrapper implements DrawableOverlay {
    private final ViewOverlay overlay;

    OverlayWrapper(View view) {
        // The overlay is fetched once at construction and reused for every call.
        overlay = view.getOverlay();
    }

    @Override
    public void addDrawable(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void removeDrawable(Drawable drawable) {
        overlay.remove(drawable);
    }
}
