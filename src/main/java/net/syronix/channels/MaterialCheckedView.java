/*
 * A checked text view whose own click handler toggles the checked state and then forwards the
 * click to the listener the caller set, so that listener already sees the new state.
 */
package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class MaterialCheckedView extends AppCompatCheckedTextView {
    private View.OnClickListener clickListener = null;
    private boolean autoToggleMode = true;

    public MaterialCheckedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initClickListener();
    }

    public MaterialCheckedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    private void initClickListener() {
        // Registers through super because the override below only stores the caller's listener.
        super.setOnClickListener(this::handleClick);
    }

    private void handleClick(final View clickedView) {
        if (autoToggleMode)
            toggle();

        if (clickListener != null) {
            clickListener.onClick(clickedView);
        }
    }

    public void setAutoToggleMode(final boolean autoToggleMode) {
        // With false, clicks are forwarded without toggling, and the caller sets the state.
        this.autoToggleMode = autoToggleMode;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        clickListener = listener;
    }
}
