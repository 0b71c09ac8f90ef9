/*
 * Text view for a chat bubble that draws a time string and, for sent or read messages, a status
 * icon at the right end of the last text line. onMeasure reserves room for them, by widening the
 * view on the same line or by adding height for a line below, and onDraw makes the matching choice
 * when placing them. Link taps arrive through onLinkClick and open the URL, except right after a
 * long press, which also blocks performClick until the next touch-down.
 */
package net.syronix.metatrader4.ui.chat.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.ui.chat.ChatConstants;
import net.syronix.metatrader4.ui.chat.ChatLinks;

import unnamed.DeviceType;
import unnamed.TypefaceCache;

public class ChatText extends RobotoTextView implements ChatLinks.OnLinkClickListener, View.OnLongClickListener {
    /**
     * Static, so every instance shares one paint and one bounds rect; each construction reapplies
     * the same color, typeface and size.
     */
    private static final Paint textPaint = new Paint();
    private static final Rect textBounds = new Rect();
    private final int timePadding = (int) DeviceType.dipToPixels(12f);
    private final int iconSpacing = (int) DeviceType.dipToPixels(4f);
    private final int lineSpacing = (int) DeviceType.dipToPixels(4f);
    private String time = "12:20";
    private boolean longPressed = false;
    /**
     * Holds a drawable resource id: only the read and sent icon ids select an icon, and any other
     * value draws the time alone.
     */
    private int seen = ChatConstants.DEFAULT_SEEN_STATE;
    private Drawable sentIcon;
    private Drawable readIcon;

    public ChatText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public ChatText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(context);
    }

    /**
     * Right-aligns the time and icon at the view's right edge. If the free space after the last
     * line is not larger than their width, the baseline drops by one text size: with width 600,
     * the last line ending at 470, and a time of 100 px plus 44 px of spacing and icon, 130 is not
     * larger than 144, so they move down.
     */
    private void drawTime(Canvas canvas,
                          String time,
                          int lastLineRight,
                          int viewWidth,
                          int baseline,
                          Drawable icon) {
        final int timeWidth = getTextWidth(time);
        int totalWidth = timeWidth + (icon == null ? 0 : iconSpacing + icon.getIntrinsicWidth());
        if (viewWidth - lastLineRight <= totalWidth) {
            baseline += textPaint.getTextSize();
        }
        final int iconStartX = viewWidth - totalWidth;
        canvas.drawText(time, iconStartX, baseline, textPaint);
        if (icon != null) {
            // Drawable.setTint exists only from API 21, so older devices draw the time without the
            // icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            final int iconX = iconStartX + timeWidth + iconSpacing;
            icon.setTint(0xff66bb6a);
            icon.setBounds(iconX,
                           baseline - icon.getIntrinsicHeight(),
                           iconX + icon.getIntrinsicWidth(),
                           baseline);
            icon.draw(canvas);
        }
    }

    private int getLastLineRight() {
        final Layout layout = getLayout();
        final int linesCount = layout.getLineCount();
        return (linesCount > 0) ? (int) layout.getLineRight(linesCount - 1) : 0;
    }

    /**
     * Makes the same icon choice as onDraw and includes the spacing before the icon, so
     * measurement and drawing agree.
     */
    private int getStatusIconWidth() {
        Drawable icon = null;
        if (seen == R.drawable.ic_chat_reded) {
            icon = readIcon;
        } else if (seen == R.drawable.ic_chat_sended) {
            icon = sentIcon;
        }
        return (icon == null ? 0 : iconSpacing + icon.getIntrinsicWidth());
    }

    /**
     * The height comes from the paint's text size, not the glyph bounds, so any non-null string
     * gives the same value.
     */
    private int getTextHeight(final String text) {
        if (text == null) {
            return 0;
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return (int) Math.ceil(textPaint.getTextSize());
    }

    /**
     * The right edge of the glyph bounds, measured from the drawing origin, is used as the drawn
     * width.
     */
    private int getTextWidth(final String text) {
        if (text == null) {
            return 0;
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.right;
    }

    private void setupUi(final Context context) {
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.chat_friend_time));
        textPaint.setTypeface(TypefaceCache.getTypeface(0, getContext()));
        textPaint.setTextSize(DeviceType.spToPixels(12f));
        setOnLongClickListener(this);
        final Resources resources = context.getResources();
        // mutate gives this view its own drawable state, so the tint applied in drawTime stays
        // local.
        sentIcon = resources.getDrawable(R.drawable.ic_chat_sended);
        if (sentIcon != null) {
            sentIcon = sentIcon.mutate();
        }
        readIcon = resources.getDrawable(R.drawable.ic_chat_reded);
        if (readIcon != null) {
            readIcon = readIcon.mutate();
        }
    }

    /**
     * Opens url with ACTION_VIEW and tags it with this app's package as
     * Browser.EXTRA_APPLICATION_ID; a missing handler is logged. A click right after a long press
     * is dropped and clears the flag.
     */
    @Override
    public boolean onLinkClick(String url, View v) {
        if (url != null && v != null && !longPressed) {
            final Uri uri = Uri.parse(url);
            final Context context = v.getContext();
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Journal.add("URLSpan", "Actvity was not found for intent, " + intent.toString());
            }
            return false;
        } else if (longPressed) {
            longPressed = false;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Layout layout = getLayout();
        final int linesCount = layout.getLineCount();
        if (linesCount > 0) {
            final int lastLineRight = (int) layout.getLineRight(linesCount - 1);
            final int lastLineBaseline = layout.getLineBaseline(linesCount - 1);
            Drawable icon = null;
            if (seen == R.drawable.ic_chat_reded) {
                icon = readIcon;
            } else if (seen == R.drawable.ic_chat_sended) {
                icon = sentIcon;
            }
            drawTime(canvas,
                     time,
                     lastLineRight,
                     getWidth(),
                     lastLineBaseline + lineSpacing,
                     icon);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false, so TextView's own long-press handling still runs; the flag then blocks
        // the click that ends the gesture.
        longPressed = true;
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredW = getMeasuredWidth();
        int measuredH = getMeasuredHeight();
        int lastLineRight = getLastLineRight();
        int timeWidth = getTextWidth(time);
        int minNewWidth = lastLineRight + timePadding + timeWidth + getStatusIconWidth();
        int addHeight;
        if (minNewWidth < measuredWidth) {
            addHeight = lineSpacing;
            if (measuredW < minNewWidth) {
                measuredW = minNewWidth;
            }
        } else {
            addHeight = getTextHeight(time);
        }
        setMeasuredDimension(measuredW, measuredH + addHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with the long-press flag cleared.
            longPressed = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        if (longPressed) {
            return false;
        }
        return super.performClick();
    }

    /**
     * Requests a layout as well as a redraw, because the icon changes the measured width.
     */
    public void setSeen(int seen) {
        this.seen = seen;
        requestLayout();
        invalidate();
    }

    public void setTime(String time) {
        this.time = (time == null ? "" : time);
        requestLayout();
        invalidate();
    }
}
