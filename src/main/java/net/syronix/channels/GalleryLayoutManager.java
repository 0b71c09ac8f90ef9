/*
 * Lays out every adapter item in one pass as a gallery of rectangles. Each item is first measured
 * at its natural size, RectLayoutBuilder turns those sizes and the current width into regions, and
 * each view is then measured exactly to its region and placed there.
 */
package net.syronix.channels;

import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.RectLayout;
import unnamed.RectLayoutBuilder;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    private void layoutItem(final View view, final Rect pos) {
        if (view == null || pos == null)
            return;

        addView(view);

        // Exact specs force the child to the region size, whatever it reported in the first
        // measurement.
        view.measure(View.MeasureSpec.makeMeasureSpec(pos.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pos.height(), View.MeasureSpec.EXACTLY));

        layoutDecorated(view, pos.left, pos.top, pos.right, pos.bottom);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(@NonNull final RecyclerView.Recycler recycler, @NonNull final RecyclerView.State state) {
        if(state.isPreLayout()) return;
        detachAndScrapAttachedViews(recycler);

        final List<View> views = new ArrayList<>();
        final List<Size> sizes = new ArrayList<>();
        float density = 1;
        for(int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each view reports its unconstrained
            // natural size.
            view.measure(0, 0);
            if(i == 0) density = view.getContext().getResources().getDisplayMetrics().scaledDensity;
            views.add(view);
            sizes.add(new Size(view.getMeasuredWidth(), view.getMeasuredHeight()));
        }

        // The cast binds to density before the multiply: scaledDensity 2.75 gives 2 * 8 = 16 px of
        // spacing, and with no items density stays 1, giving 8.
        final RectLayout layout = new RectLayoutBuilder((int)density * 8).build(sizes, getWidth());
        // When the builder returns null, the scrapped views are not re-added, so no children are
        // shown.
        if(layout == null) return;

        final List<Rect> positions = layout.getRegions();
        for(int i = 0; i < positions.size(); i++) {
            layoutItem(views.get(i), positions.get(i));
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Auto-measure lets RecyclerView size itself, for example under wrap_content, from the
        // children this manager lays out.
        return true;
    }
}
