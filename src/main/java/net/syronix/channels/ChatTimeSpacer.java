/*
 * A separator row in a chat list that shows a date label, an optional time label and a day marker.
 * A divider line is visible while either label is visible. The date text is rebuilt only when the
 * day changes or the label has not been laid out yet.
 */
package net.syronix.channels;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


public class ChatTimeSpacer extends FrameLayout {

    private View dividerView;
    private TextView dateView;
    private TextView timeView;
    private View markerView;

    /**
     * In Java, -1 / 86400000 is 0, so before the first call only the width check forces the date
     * for timestamps below 86400000.
     */
    private long lastTimestamp = -1L;

    public ChatTimeSpacer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatTimeSpacer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setTimestamp(long timestamp) {
        dateView.setVisibility(VISIBLE);

        // Days are whole 86400000 ms periods since the epoch, in UTC rather than local time; for
        // example 1000 and 86399999 share day 0, and 86400000 starts day 1.
        boolean isNewDate = timestamp / 86400000L != lastTimestamp / 86400000L;
        // Zero width means the label was never laid out, so the text is set again even when the
        // day has not changed.
        if (isNewDate || dateView.getWidth() <= 0) {
            dateView.setText(DateUtils.formatDateTime(getContext(), timestamp, DateUtils.FORMAT_SHOW_DATE));
            dateView.requestLayout();
            lastTimestamp = timestamp;
        }

        updateDividerVisibility();
    }

    public void showDayMarker() {
        dateView.setVisibility(GONE);
        markerView.setVisibility(VISIBLE);
        updateDividerVisibility();
    }

    public void hideDayMarker() {
        dateView.setVisibility(GONE);
        markerView.setVisibility(GONE);
        updateDividerVisibility();
    }

    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? VISIBLE : GONE);
        updateDividerVisibility();
    }

    private void initViews() {
        inflate(getContext(), R.layout.chat_time_spacer, this);

        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);
        dividerView = findViewById(R.id.divider);
        markerView = findViewById(R.id.marker);
    }

    /**
     * The marker view does not affect the divider; only the date and time visibility count.
     */
    private void updateDividerVisibility() {
        boolean bothHidden = dateView.getVisibility() == GONE && timeView.getVisibility() == GONE;
        dividerView.setVisibility(bothHidden ? GONE : VISIBLE);
    }
}
