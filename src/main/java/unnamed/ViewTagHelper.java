package unnamed;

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
        ViewTagData viewTagData = (ViewTagData) view.getTag(ViewTagIds.TAG);
        if (viewTagData != null)
            return viewTagData;
        ViewParent parent = view.getParent();
        while (viewTagData == null && parent instanceof View) {
            viewTagData = (ViewTagData) ((View) parent).getTag(ViewTagIds.TAG);
            parent = parent.getParent();
        }
        return viewTagData;
    }

    static public void setDataTag(View view, ViewTagData viewTagData) {
        view.setTag(ViewTagIds.TAG, viewTagData);
    }
}
