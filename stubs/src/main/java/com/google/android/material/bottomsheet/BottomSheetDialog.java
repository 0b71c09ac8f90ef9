// Stands in for com.google.android.material.bottomsheet.BottomSheetDialog (Material), on the platform Dialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog whose content is a sheet along the bottom of the window over a dimmed screen; a touch
 * on the dimmed part cancels it when it is cancelable.
 */
public class BottomSheetDialog extends Dialog {

    private final BottomSheetBehavior<FrameLayout> behavior;
    private boolean cancelable = true;

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        behavior = new BottomSheetBehavior<>(this::cancel);
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(wrap(getLayoutInflater().inflate(layoutResID, null, false), null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrap(view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrap(view, params));
    }

    private View wrap(View view, ViewGroup.LayoutParams params) {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        FrameLayout container = new FrameLayout(getContext());
        container.setOnClickListener(v -> {
            // Only the cancelable flag is checked. Material also requires
            // canceled-on-touch-outside, but here setCanceledOnTouchOutside(false) does not stop a
            // touch around the sheet from cancelling the dialog.
            if (cancelable && isShowing()) {
                cancel();
            }
        });
        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setClickable(true);
        sheet.setBackgroundColor(resolveBackground());
        if (params == null) {
            sheet.addView(view);
        } else {
            sheet.addView(view, params);
        }
        // The sheet always sits at its content's height at the bottom of the window. Unlike
        // Material, it has no dragging, peek height or collapse, and setState changes nothing on
        // screen.
        container.addView(sheet, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return container;
    }

    private int resolveBackground() {
        android.util.TypedValue value = new android.util.TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.WHITE;
    }
}
