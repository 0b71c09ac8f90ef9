// Stands in for com.google.android.material.bottomsheet.BottomSheetBehavior (Material): the state of a bottom sheet.
package com.google.android.material.bottomsheet;

import android.view.View;

/**
 * Holds a sheet's state and flags. The sheet it belongs to is shown whole at the bottom of its
 * dialog; moving a hideable sheet to STATE_HIDDEN cancels that dialog.
 */
public class BottomSheetBehavior<V extends View> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private final Runnable onHidden;
    private int state = STATE_COLLAPSED;
    private boolean hideable;
    private boolean fitToContents = true;

    BottomSheetBehavior(Runnable onHidden) {
        this.onHidden = onHidden;
    }

    public void setState(int state) {
        if (state == STATE_HIDDEN && !hideable) {
            return;
        }
        this.state = state;
        if (state == STATE_HIDDEN && onHidden != null) {
            onHidden.run();
        }
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setFitToContents(boolean fitToContents) {
        this.fitToContents = fitToContents;
    }
}
