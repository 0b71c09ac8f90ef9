package unnamed;

import android.graphics.Rect;
import android.util.Size;

import java.util.List;

/**
 * A size together with a list of rectangles.
 */
public class RectLayout {
    /**
     * Stored but no getter is shown.
     */
    private final Size size;
    private final List<Rect> regions;

    public RectLayout(Size size, List<Rect> regions) {
        this.size = size;
        // The list is kept as given.
        this.regions = regions;
    }

    public List<Rect> getRegions() {
        return regions;
    }
}
