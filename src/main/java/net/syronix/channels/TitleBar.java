/*
 * Inflates title_bar into this frame, finds its back button, menu container, title and subtitle,
 * and routes back button taps to a listener given through setOnBackListener.
 */
package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;


public class TitleBar extends FrameLayout implements View.OnClickListener {
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(context);
    }

    private void setupUi(Context context) {
        View.inflate(context, R.layout.title_bar, this);

        backButton = findViewById(R.id.back_button);
        menuLayout = findViewById(R.id.menu_layout);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        if (backButton != null) {
            // The bar itself handles the back button's clicks, so back taps arrive in onClick
            // below.
            backButton.setOnClickListener(this);
        }
    }

    public ViewGroup getMenuLayout() {
        return menuLayout;
    }

    @Override
    public void onClick(View v) {
        // The back listener is read through a weak reference; heldBackListener keeps it alive
        // while it is set.
        View.OnClickListener listener = backListener == null ? null : backListener.get();
        // With no listener set, or with one set to null, back taps do nothing.
        if (listener != null) listener.onClick(v);
    }

    public void setOnBackListener(OnClickListener listener) {
        heldBackListener = listener;
        // Setting a new listener replaces both the strong and the weak reference, dropping the
        // previous listener.
        backListener = new WeakReference<>(listener);
    }

    private ViewGroup menuLayout;
    private View backButton;
    private TextView titleView, subtitleView;
    private WeakReference<OnClickListener> backListener;
    private OnClickListener heldBackListener;
}
