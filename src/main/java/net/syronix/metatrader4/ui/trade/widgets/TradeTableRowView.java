package net.syronix.metatrader4.ui.trade.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import unnamed.TypefaceCache;
import unnamed.RoundingUtils;
import unnamed.ClipboardUtils;

/**
 * A table row drawing one text cell per adapter column, with an optional sort icon.
 */
public class TradeTableRowView extends View {
    /**
     * Static, so every row shares it, and the last row set up overwrites it; the adapter's default
     * getTextColor reads it.
     */
    private static int hintColor = Color.GRAY;
    private final Paint paint = new Paint();
    private final TextPaint textPaint = new TextPaint(paint);
    private Rect textBounds = new Rect();
    private int selectedColor = Color.LTGRAY;
    private int pressedColumn = -1;
    private int sortColumn = -1;
    private boolean sortUp = false;
    private float[] columnFractions = null;
    private int[] columnStarts = null;
    private int[] columnPadding = new int[2];

    private Drawable sortDownIcon;
    private Drawable sortUpIcon;

    private TradeTableRowAdapter adapter = null;
    private TradeTableRowListener listener = null;
    protected String[] columnTitles = null;

    /**
     * Interface callback must receive on row and cell click/down events
     */
    public interface TradeTableRowListener {

        /**
         * @param view   row to click on
         * @param column number of cell to click on
         */
        boolean onCellClick(View view, int column);

        /**
         * This callback is called prior to click (when pressed, but not yet clicked).
         *
         * @param view   row to click on
         * @param column number of cell to click on
         */
        boolean onCellDown(View view, int column, int x, int y);
    }

    /**
     * U+2014 em dash, shown in place of numbers that round to zero.
     */
    protected static final String emDash = new String(Character.toChars(0x2014));

    public TradeTableRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUi(context);
    }

    public TradeTableRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public TradeTableRowView(Context context) {
        super(context);
        setupUi(context);
    }

    public void setSortState(int column, boolean ascending) {
        sortColumn = column;
        sortUp = ascending;
        invalidate();
    }

    /**
     * Pull colors and fonts into local variables for use in hotloops
     */
    private void setupUi(Context context) {
        setClickable(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.textSizeToPx(14));
        // Text is always drawn from its left edge; right alignment is done by computing textLeft
        // from the measured width.
        textPaint.setTextAlign(Paint.Align.LEFT); // See onDraw; we use left alignment
        textPaint.setLinearText(true);

        Typeface font = TypefaceCache.getTypeface(0, context);
        textPaint.setTypeface(font);

        final Resources resources = getResources();
        if (resources != null) {
            hintColor = resources.getColor(R.color.hint_text);
            selectedColor = resources.getColor(R.color.list_header_selected);
            sortUpIcon = resources.getDrawable(R.drawable.ic_sort_up);
            sortDownIcon = resources.getDrawable(R.drawable.ic_sort_down);
        }
    }

    /**
     * Compute button cell paddings and starting pixel positions for columns
     */
    private void updateColumnLayout() {
        // Called from every onDraw, so adapter changes in column count or weights are picked up on
        // the next frame; arrays are reallocated only when the count changes.
        int columns = adapter.getColumnCount();

        if (columnFractions == null || columnFractions.length != columns) {
            columnFractions = new float[columns];
        }
        if (columnStarts == null || columnStarts.length != columns) {
            columnStarts = new int[columns];
        }

        // Compute total weight, column widths and paddings.
        // Columns are sized left-to-right, so fraction pointing into left side of column
        float sum = 0.0f;
        // Each fraction is the summed weight of the columns before it, so column 0 starts at 0.
        // Weights 1, 2, 1 give 0, 1, 3 and a sum of 4.
        for (int i = 0; i < columns; i++) {
            float weight = adapter.getWeight(i);
            columnFractions[i] = sum;
            sum += weight;
        }
        // normalize to range 0..1
        for (int i = 0; i < columns; i++) {
            // With the weights above this gives 0, 0.25, 0.75. A zero total weight divides by
            // zero, which is why weights must be greater than zero.
            columnFractions[i] /= sum;
        }
        // compute column positions
        int position = 0;
        // columnStarts holds the padding in dp summed over the columns before each one, converted
        // to pixels later in columnX.
        for (int i = 0; i < columns; i++) {
            adapter.getColumnPadding(i, columnPadding);
            columnStarts[i] = position;
            position += columnPadding[0] + columnPadding[1];
        }
    }

    /**
     * Draws the text, shrinking its size when it is wider than the allowed width.
     */
    private void drawFittedText(Canvas canvas, String text, int x, int textBase, int maxDrawWidth, int cellHeight) {
        // Check for text being too wide for the text field, shrink if it's the case
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        float size = textPaint.getTextSize();
        // Shrinks the size in proportion: a width of 120 with a limit of 90 at 14px draws at
        // 10.5px.
        if (textBounds.width() > maxDrawWidth) {
            // size * pixels/shown width => scaled size to make shown width match desired
            textPaint.setTextSize(size * maxDrawWidth / textBounds.width());
            canvas.drawText(text, x, textBase, textPaint);
        } else {
            canvas.drawText(text, x, textBase, textPaint);
        }
        // The size is restored afterwards so the shrink does not carry over to the next cell.
        textPaint.setTextSize(size);
    }

    /**
     * Return left X coordinate (pixels) of the cell number "column"
     * Columns >= 0 and <= getColumnCount() (1 + rightmost column) allowed. (column == getColumnCount() : rightmost
     * pixel)
     */
    private int columnX(int column) {
        // Out of range columns give 0 rather than throwing; column == count is the right edge.
        if ((column > columnFractions.length) || column < 0) {
            return 0;
        }

        // total padding of all columns before the last one
        int p0 = (int) DisplayUtils.dpToPx(columnStarts.length == 0 ? 0.0f : columnStarts[columnStarts.length - 1]);
        final int padding = (int) DisplayUtils.dpToPx(4);
        final int internalPadding = (int) DisplayUtils.dpToPx(16);

        if (column == columnFractions.length) {
            return getWidth();
        } else {
            // Left padding plus the preceding columns' padding plus this column's share of the
            // remaining width.
            return padding + (int) DisplayUtils.dpToPx(columnStarts[column]) + (int) ((getWidth() - padding - internalPadding - p0) * columnFractions[column]);
        }
    }

    /**
     * @param value  The value to format.
     * @param digits Number of digits after decimal point.
     * @return An em dash if the rounded value is zero, otherwise the formatted value.
     */
    protected String formatNumber(double value, int digits) {
        if (RoundingUtils.round(value, digits) == 0d) {
            return emDash;
        }
        return ClipboardUtils.formatPrice(value, digits, 0);
    }

    /**
     * Implement View interface overriding dispatch to listener on events
     * if we get touch event, compute which column was that
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch gestures are not handled and are passed on.
        if (event == null || event.getPointerCount() != 1) {
            return false;
        }

        if (listener == null || columnFractions == null) {
            return false;
        }

        // Finds the first fraction past the touch point and takes the column before it; a touch
        // past every start falls in the last column. This uses the bare fractions times width,
        // without the padding columnX adds.
        int column = columnFractions.length - 1;
        int pointerX = (int) event.getX();
        for (int i = 0; i < columnFractions.length; i++) {
            if (pointerX < columnFractions[i] * getWidth()) {
                column = i - 1;
                break;
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Reports the column saved on down, not the one under the finger now, then falls
                // through to clear the pressed state.
                listener.onCellClick(this, pressedColumn); // no break here, fall through
            case MotionEvent.ACTION_CANCEL:
                pressedColumn = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                pressedColumn = column;
                invalidate();
                // If the listener refuses the down event, the highlight is dropped and the rest of
                // the gesture is not delivered to this view.
                if (!listener.onCellDown(this, pressedColumn, (int) event.getX(), (int) event.getY())) {
                    pressedColumn = -1;
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Implement View interface, keeping the measured width and using a fixed height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed at 20dp whatever the parent asks; width is kept from the default
        // measure.
        final int APPBAR_HEIGHT = 20;

        setMeasuredDimension(getMeasuredWidth(), (int) DisplayUtils.dpToPx(APPBAR_HEIGHT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null || paint == null || adapter == null) {
            return;
        }

        int height = getHeight();
        int columns = adapter.getColumnCount();

        int textPadding = (int) DisplayUtils.dpToPx(4);

        // Metrics come from textPaint, so baseline centering uses the size the text is drawn at.
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        updateColumnLayout();

        // Draw rectangle of the pressed cell background
        if (pressedColumn >= 0 && pressedColumn < columnFractions.length) {
            int left = columnX(pressedColumn);
            int right = columnX(pressedColumn + 1);
            paint.setColor(selectedColor);
            canvas.drawRect(left, 0, right, height, paint);
        }
        // Fill the area left of the first column with the row background color.
        paint.setColor(adapter.getBackgroundColor());
        canvas.drawRect(0, 0, columnX(0), height, paint);

        // font line height
        int baseLineDefect = Math.abs((int) (metrics.top - metrics.bottom));

        for (int i = 0; i < columns; i++) {
            textPaint.setColor(adapter.getTextColor(i));
            int left = columnX(i);
            int cellWidth = columnX(i + 1) - left;

            int alignment = adapter.getAlignment(i);

            String text = adapter.getText(i);

            // use textBounds (temporary) to compute text width
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // maximum desired text width
            adapter.getColumnPadding(i, columnPadding);
            int maxTextWidth = (int) (cellWidth - DisplayUtils.dpToPx(columnPadding[0] + columnPadding[1]) - textPadding);

            if (sortColumn == i) {
                // Reserves room for the sort icon and a 4dp gap so the text shrinks rather than
                // overlapping it.
                maxTextWidth = (int) (maxTextWidth - (sortUpIcon.getIntrinsicWidth() + DisplayUtils.dpToPx(4)));
            }

            // Capped at maxTextWidth because drawFittedText shrinks wider text to that width.
            int textWidth = (textBounds.width() < maxTextWidth ? textBounds.width() : maxTextWidth);
            int textLeft = 0;

            if (adapter.getAlignment(i) == Gravity.RIGHT) {
                textLeft = left + (cellWidth - textWidth)
                        - (int) DisplayUtils.dpToPx(columnPadding[1]) - textPadding;
            } else {
                textLeft = left + (int) DisplayUtils.dpToPx(columnPadding[0]);
            }

            // draw sort icon if column is selected
            if (sortColumn == i) {
                Drawable icon = sortUp ? sortUpIcon : sortDownIcon;
                int iconHeight = icon.getIntrinsicHeight();
                if (alignment == Gravity.RIGHT) {
                    // For right alignment the icon sits at the right edge of the text block and
                    // the text moves left by the icon width plus 4dp.
                    textLeft -= icon.getIntrinsicWidth();
                    int iconLeft = textLeft + textWidth;
                    int iconTop = (height - iconHeight) / 2;
                    icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
                    textLeft -= DisplayUtils.dpToPx(4);
                } else {
                    int iconLeft = textLeft;
                    int iconTop = (height - iconHeight) / 2;
                    icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
                    // For left alignment the icon is placed first and the text starts after it and
                    // a 4dp gap.
                    textLeft = (int) (iconLeft + icon.getIntrinsicWidth() + DisplayUtils.dpToPx(4));
                }
                icon.draw(canvas);
            }

            // Draw text scaling text to fit, if needed
            drawFittedText(canvas, text, textLeft,
                    // vertically centered baseline
                    height - ((height - baseLineDefect) / 2),
                    maxTextWidth, height);
        }
    }

    public abstract static class TradeTableRowAdapter {
        /* number of columns */
        public abstract int getColumnCount();

        /* Return column weight, >0.0f */
        public abstract float getWeight(int column);

        /* Return column alignment, one of Gravity.LEFT or Gravity.RIGHT constants */
        public abstract int getAlignment(int column);

        /* Return column text for the column specified. Never returns null */
        public abstract String getText(int column);

        /* Return columns padding (left, right) array */
        public abstract void getColumnPadding(int column, int[] outLeftRight);

        /**
         * Return column text color for the column specified.
         *
         * @param columnIndex Column index in the range [0, column_count).
         * @return Color value.
         */
        public int getTextColor(int columnIndex) {
            // Default color is the shared hint color loaded in setupUi.
            return hintColor;
        }

        /**
         * @return Row background color in ARGB format.
         */
        public int getBackgroundColor() {
            return Color.TRANSPARENT;
        }
    };

    public void setAdapter(TradeTableRowAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnClickListener(TradeTableRowListener listener) {
        this.listener = listener;
    }
}
