package unnamed;

import net.syronix.channels.R;

import android.view.View;
import android.view.ViewParent;

/**
 * Utilities for interacting with views with {@link ViewTagData}.
 */
public class ViewTagHelper {
    /**
     * Returns the nearest tag, checking the view itself first, then each View ancestor; null if
     * none has one.
     */
    static public ViewTagData getTagUpward(View view) {
        ViewTagData viewTagData = (ViewTagData) view.getTag(R.id.tag);
        if (viewTagData != null)
            return viewTagData;
        ViewParent parent = view.getParent();
        while (viewTagData == null && parent instanceof View) {
            viewTagData = (ViewTagData) ((View) parent).getTag(R.id.tag);
            parent = parent.getParent();
        }
        return viewTagData;
    }

    static public void setDataTag(View view, ViewTagData viewTagData) {
        view.setTag(R.id.tag, viewTagData);
    }
}
