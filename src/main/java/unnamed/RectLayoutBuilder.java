package unnamed;

import android.graphics.Rect;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out items of given sizes in rows across a width, the gallery way: each item keeps its
 * aspect ratio, a row takes items until they fill the width and is then scaled to fit it exactly,
 * and a last row that is not full keeps the target height. Items and rows are spacing apart.
 */
public class RectLayoutBuilder {

    private final int spacing;

    public RectLayoutBuilder(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Returns null when there is nothing to lay out or no width to lay it out in.
     */
    public RectLayout build(List<Size> sizes, int width) {
        if (sizes == null || sizes.isEmpty() || width <= 0) {
            return null;
        }
        // Rows aim at half the width in height, so about two square items share a row.
        final float targetHeight = width / 2f;
        final List<Rect> rects = new ArrayList<>();
        int top = 0;
        int start = 0;
        while (start < sizes.size()) {
            int end = start;
            float rowWidth = 0;
            // Takes items until the row at the target height reaches the width.
            while (end < sizes.size()) {
                // Spacing goes before every item but the first.
                rowWidth += aspect(sizes.get(end)) * targetHeight + (end > start ? spacing : 0);
                end++;
                // The item that crosses the width stays in the row, so every row has at least one
                // item.
                if (rowWidth >= width) {
                    break;
                }
            }
            final int gaps = spacing * (end - start - 1);
            float aspectSum = 0;
            for (int i = start; i < end; i++) {
                aspectSum += aspect(sizes.get(i));
            }
            // The height at which the row fills the width exactly. Width 1000, spacing 10, aspects
            // 1 and 1.5: at 500 the row is 1260 wide, so height = (1000 - 10) / 2.5 = 396.
            float height = (width - gaps) / aspectSum;
            // A last row that does not fill the width is not stretched above the target height.
            if (rowWidth < width) {
                height = Math.min(height, targetHeight);
            }
            // At least 1 pixel, so an item never collapses.
            final int rowHeight = Math.max(1, Math.round(height));
            int left = 0;
            for (int i = start; i < end; i++) {
                // The last item of a full row ends at the width, so rounding leaves no ragged
                // edge; in the example above the items are 0-396 and 406-1000.
                int right = (i == end - 1 && rowWidth >= width)
                        ? width
                        : Math.min(width, left + Math.max(1, Math.round(aspect(sizes.get(i)) * height)));
                rects.add(new Rect(left, top, right, top + rowHeight));
                left = right + spacing;
            }
            top += rowHeight + spacing;
            start = end;
        }
        // The spacing added after the last row is taken off the total height.
        return new RectLayout(new Size(width, top - spacing), rects);
    }

    /**
     * Width over height; an item without a measured size counts as square.
     */
    private static float aspect(Size size) {
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            return 1f;
        }
        return (float) size.getWidth() / size.getHeight();
    }
}
