/*
 * Date separator row that shows a formatted date, an unread marker and a large spacer from an
 * inflated layout, hiding its container whenever both the date and the unread marker are gone.
 */
package net.syronix.metatrader4.ui.chat.controls;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader4.R;

public class ChatTimeSpacer extends FrameLayout {
    /**
     * The timestamp last formatted into textView, so rebinding the same value skips formatting.
     */
    private long lastTime = -1;

    private TextView textView;
    private TextView unreadView;
    private View containerView;
    private View largeSpacer;

    public ChatTimeSpacer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatTimeSpacer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Only the date and unread views decide this; largeSpacer does not.
     */
    private void updateContainerVisibility() {
        if (textView.getVisibility() == GONE && unreadView.getVisibility() == GONE) {
            containerView.setVisibility(GONE);
        } else {
            containerView.setVisibility(VISIBLE);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.record_time_spacer, this);

        textView = (TextView) findViewById(R.id.text);
        unreadView = (TextView) findViewById(R.id.unread);
        containerView = findViewById(R.id.container_spacer);

        largeSpacer = findViewById(R.id.spacer_large);
    }

    /**
     * dateTime is in milliseconds since the epoch, as DateUtils expects, and only the date is
     * shown, not the time of day.
     */
    public void bindDate(long dateTime) {
        textView.setVisibility(VISIBLE);
        if (dateTime != lastTime) {
            textView.setText(DateUtils.formatDateTime(getContext(), dateTime, DateUtils.FORMAT_SHOW_DATE));
            lastTime = dateTime;
        }
        updateContainerVisibility();
    }

    /**
     * The large spacer takes the date label's place.
     */
    public void showLargeSpacer() {
        textView.setVisibility(GONE);
        largeSpacer.setVisibility(VISIBLE);
        updateContainerVisibility();
    }

    public void hideSpacer() {
        textView.setVisibility(GONE);
        largeSpacer.setVisibility(GONE);
        updateContainerVisibility();
    }

    public void setUnreadVisible(final boolean visible) {
        unreadView.setVisibility(visible ? VISIBLE : GONE);
        updateContainerVisibility();
    }
}
