package net.syronix.channels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

/**
 * Small indicator: a dot for unread messages, or a seen or unseen tick when the last message is
 * the viewer's own.
 */
public class ChatDialogStateView extends View {

    private int tintColor;

    /**
     * Bounds and paint are static and shared by all instances; safe only while drawing stays on
     * the UI thread.
     */
    private static RectF sharedBounds = new RectF();
    private static Paint sharedPaint = new Paint();

    static {
        sharedPaint.setAntiAlias(true);
    }

    private Drawable seenDrawable;
    private Drawable unseenDrawable;

    private int unreadCount = 0;

    private boolean isSingleOtherUser = false;
    private boolean isUnseen = false;

    public ChatDialogStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public ChatDialogStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUi(context);
    }

    private void setupUi(Context context) {
        tintColor = context.getResources().getColor(R.color.state_tint);
        unseenDrawable = context.getDrawable(R.drawable.ic_state_unseen);
        // Drawables are mutated so setTint on one view does not alter the shared cached drawable
        // state.
        if (unseenDrawable != null)
            unseenDrawable = unseenDrawable.mutate();
        seenDrawable = context.getDrawable(R.drawable.ic_state_seen);
        if (seenDrawable != null)
            seenDrawable = seenDrawable.mutate();
    }

    public void drawIcon(Canvas canvas, Drawable drawable, int width, int height) {
        if (drawable == null || canvas == null) {
            return;
        }
        int intrinsicW = drawable.getIntrinsicWidth();
        int intrinsicH = drawable.getIntrinsicHeight();
        // Centres the icon vertically but leaves it at the left edge; an icon taller than the view
        // gets a negative offset and is clipped.
        int offset = (height - intrinsicH) / 2;
        drawable.setBounds(0, offset, intrinsicW, intrinsicH + offset);
        drawable.setTint(tintColor);
        drawable.draw(canvas);
    }

    public void setUnreadCount(int count, boolean is24Visible) {
        unreadCount = count;
        isSingleOtherUser = false;
        isUnseen = false;
        // This path never shows ticks; it resets the tick state and shows only a count.
        boolean hasUnread = is24Visible && count > 0;
        setVisibility(hasUnread ? VISIBLE : GONE);
        invalidate();
    }

    public void bind(ChatDialog chatDialog, long authorId, boolean is24Visible) {
        if (chatDialog == null) return;
        unreadCount = chatDialog.unreadCount;
        // Ticks need the last message to be the viewer's and at least two members in the chat.
        isSingleOtherUser = chatDialog.titleUser == authorId
                && chatDialog.totalUsers > 1;
        isUnseen = chatDialog.isUnseen();
        // The view stays visible for the viewer's own last message even with totalUsers 1, yet
        // then draws nothing.
        boolean hasUnread = is24Visible
                && (unreadCount > 0
                || chatDialog.titleUser == authorId);
        setVisibility(
                hasUnread ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (unreadCount > 0) {
            sharedPaint.setColor(tintColor);
            // Dot is 8 dp, shrunk to the smaller view side when the view is smaller, and centred.
            int size = (int) DisplayUtils.dpToPx(8.0f);
            int min = Math.min(getWidth(), getHeight());
            if (min <= size)
                size = min;
            int x = (getWidth() - size) / 2;
            int y = (getHeight() - size) / 2;
            sharedBounds.set(x, y, x + size, y + size);
            canvas.drawOval(sharedBounds, sharedPaint);
        } else if (isSingleOtherUser) {
            if (isUnseen) {
                drawIcon(canvas, unseenDrawable, getWidth(), getHeight());
            } else {
                drawIcon(canvas, seenDrawable, getWidth(), getHeight());
            }
        }
    }
}
