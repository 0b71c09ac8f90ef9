package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A row background that shows the colour while the row is pressed, selected or focused, and is
 * clear otherwise.
 */
public class HighlightDrawable extends StateListDrawable {

    public HighlightDrawable(int color) {
        addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
        addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(color));
        addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(color));
        // The empty state set matches every state, so it must stay last; the first matching entry
        // wins. Colour 0 is transparent.
        addState(new int[0], new ColorDrawable(0));
    }
}
