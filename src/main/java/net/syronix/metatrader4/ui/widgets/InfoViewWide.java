/*
 * Lays out label/value pairs left to right in rows of a fixed height, moving a pair to the next
 * row when the pair and its spacing would reach the right padding. Callers fill the list through
 * clearItems and then addItem. onMeasure walks the items with the same width test to count rows
 * and sets the height to rows times lineHeight. onDraw repeats the walk to place each label in the
 * shared text color and each value in its item's color, with both passes using the paint and the
 * two bounds rects as scratch space.
 */
package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import unnamed.TypefaceCache;

/**
 * Draws label/value pairs in rows, wrapping to a new line when a pair does not fit.
 */
public class InfoViewWide extends View {
    /**
     * One pair to draw; the color applies only to the value, because labels always use the view's
     * textColor.
     */
    static class InfoItem {
        final String label;
        String value;
        final int color;

        InfoItem(final String labelText, final String valueText, final int textColor) {
            label = labelText;
            value = valueText;
            color = textColor;
        }
    }

    /**
     * Shared by measuring and drawing, so its text size must stay what setupUi set.
     */
    private final Paint paint = new Paint();
    private final Rect labelBounds = new Rect();
    private final Rect valueBounds = new Rect();

    private int textColor;
    private int lineHeight;
    /**
     * Stays null until clearItems runs, so clearItems must be called before the first addItem.
     */
    private ArrayList<InfoItem> items;

    public InfoViewWide(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public InfoViewWide(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupUi(context);
    }

    /**
     * Setup drawing resources.
     */
    private void setupUi(final Context context) {
        paint.setTypeface(TypefaceCache.getTypeface(1, context));

        final Resources resources = getResources();
        if (resources != null) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            // scaledDensity includes the user's font scale, so the text grows with the system font
            // setting.
            paint.setTextSize(metrics.scaledDensity * 14);
            textColor = resources.getColor(R.color.info_view_wide_text);
        } else {
            paint.setTextSize(DisplayUtils.dpToPx(14));
            textColor = Color.BLACK;
        }
        paint.setAntiAlias(true);
        // A row is at least 30dp tall, or as tall as the text size if that is larger.
        lineHeight = (int)Math.max(DisplayUtils.dpToPx(30), paint.getTextSize());
    }

    /**
     * Add the item with the specified parameters.
     * items added have no colors (value color is set to text color)
     */
    public void addItem(final String labelText, final String valueText) {
        // The value gets the default text color, the same as the label.
        items.add(new InfoItem(labelText, valueText, textColor));
    }

    /**
     * Remove all items from set to draw.
     */
    public void clearItems() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
    }

    /**
     * Draw label text, then value text for each item.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // With no list created yet, nothing is drawn.
        if (labelBounds == null || valueBounds == null
                || paint == null || items == null) {
            return;
        }
        String valueText;
        String labelText;
        final int leftPadding = getPaddingLeft();
        final int rightPadding = getPaddingRight();
        // Half the spare row height; subtracting it from y raises the baseline so text sits near
        // the middle of the row. Example: lineHeight 60 px and text size 28 px give offset 16, so
        // the first baseline is at 44.
        int offset = (int)(lineHeight - paint.getTextSize()) / 2;
        int x = leftPadding; // horizontal position of next string
        // y is the bottom of the current row, so the first row ends at lineHeight.
        int y = lineHeight;
        InfoItem item;
        // spacing after a value and between a label and its value
        final int labelPadding1Int = (int)DisplayUtils.dpToPx(10);
        final int labelPadding2Int = (int)DisplayUtils.dpToPx(8);
        for (int i = 0; i < items.size(); ++i) {
            item = items.get(i);
            if (item == null) {
                continue;
            }
            labelText = item.label;
            valueText = item.value;
            paint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
            paint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
            // The test counts the label, the value, the 8dp gap between them and the 10dp gap
            // after the value. Example: width 400, x 300, label 50, value 40, gaps 36 px and no
            // right padding: 426 >= 400, so the pair starts a new row.
            if ((labelPadding1Int + labelPadding2Int + labelBounds.width() + valueBounds.width())
                    + x + rightPadding >= getWidth()) {
                y += lineHeight;
                x = leftPadding;
            }
            // The label color is set again on every item because the previous value may have
            // changed the paint color.
            paint.setColor(textColor);
            canvas.drawText(labelText, x, y - offset, paint);
            x += labelPadding2Int + labelBounds.width();
            paint.setColor(item.color);
            canvas.drawText(item.value, x, y - offset, paint);
            // The 10dp after the value matches the gap that the wrap test reserves.
            x += valueBounds.width() + labelPadding1Int;
        }
    }

    /**
     * Counts height needed by this view to fit all the items set (labels and values).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Running super first makes getMeasuredWidth valid for the wrap test below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (labelBounds == null || valueBounds == null
                || paint == null || items == null) {
            return;
        }
        String valueText;
        String labelText;
        final int rightPadding = getPaddingRight();
        // Starts at one row, so an empty list still measures one lineHeight tall.
        int lineCount = 1;
        int x = getPaddingLeft();
        final int lineHeight = this.lineHeight;
        // spacing after a value and between a label and its value
        final int labelPadding1Int = (int)DisplayUtils.dpToPx(10);
        final int labelPadding2Int = (int)DisplayUtils.dpToPx(8);
        int currentAdvance;
        for (InfoItem item: items) {
            if (item == null) {
                continue;
            }
            labelText = item.label;
            valueText = item.value;
            paint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
            paint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
            // Same advance as in onDraw, so the measured rows match the drawn rows.
            currentAdvance = labelPadding1Int + labelPadding2Int
                    + labelBounds.width() + valueBounds.width();
            if (x + currentAdvance + rightPadding >= getMeasuredWidth()) {
                lineCount++;
                x = 0;
            }
            x += currentAdvance;
        }
        // Height is rows times lineHeight; the view's padding is not added.
        setMeasuredDimension(widthMeasureSpec, lineCount * lineHeight);
    }
}
