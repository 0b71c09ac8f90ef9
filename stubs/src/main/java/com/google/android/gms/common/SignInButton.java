// Stands in for com.google.android.gms.common.SignInButton: the "Sign in with Google" button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout implements View.OnClickListener {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;
    public static final int COLOR_AUTO = 2;

    private final Button button;
    private int size = SIZE_STANDARD;
    private int colorScheme = COLOR_AUTO;
    private View.OnClickListener listener;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        button = new Button(context);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateButton();
    }

    public void setSize(int buttonSize) {
        size = buttonSize;
        updateButton();
    }

    public void setColorScheme(int colorScheme) {
        this.colorScheme = colorScheme;
        updateButton();
    }

    private void updateButton() {
        // A plain Button with fixed English text and flat colours is drawn here, where the Play
        // services button shows branded artwork with localized text.
        button.setText(size == SIZE_ICON_ONLY ? "G" : size == SIZE_WIDE ? "Sign in with Google" : "Sign in");
        button.setTextColor(colorScheme == COLOR_DARK ? 0xFFFFFFFF : 0xFF757575);
        button.setBackgroundColor(colorScheme == COLOR_DARK ? 0xFF4285F4 : 0xFFFFFFFF);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        button.setOnClickListener(listener != null ? this : null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        if (listener != null && view == button) listener.onClick(this);
    }
}
