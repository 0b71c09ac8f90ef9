/*
 * Draws a fixed grid of 6 columns by 10 rows of colored ovals and lets the user pick one by
 * tapping. onMeasure sizes the view from whichever dimension the orientation fixes. onDraw splits
 * the measured size into equal cells and puts a check bitmap on the cell whose color equals
 * currentColor. onTouchEvent maps a release point to a cell and passes that cell's color to
 * setCurrentColor, which snaps any requested color to the nearest palette entry, stores it,
 * notifies the weakly held listener and requests a redraw. Every method reads PALETTE_COLORS in
 * row-major order, so index = row * 6 + column.
 */
package net.syronix.metatrader4.ui.indicators.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;

public class ColorsPallet extends View {
    // 10 rows of 6 colors each
    private static final int[] PALETTE_COLORS = new int[] {
        -15329770, -18603, -486142, -2522624, -4559359, -6595839,
        -13619152, -38307, -49120, -2220533, -4646903, -6614266,
        -11842998, -42581, -454780, -2225035, -4650655, -6617776,
        -8750469, -4694785, -6938631, -8054050, -9562951, -10809445,
        -7303024, -9804801, -14078996, -14802722, -15198023, -15527269,
        -5723992, -11228161, -15954433, -16746531, -16751943, -16756325,
        -4210753, -11341575, -16718864, -16659754, -16075861, -16740971,
        -2829100, -11469130, -16648300, -16718199, -16721021, -13257617,
        -723724, -5702320, -8260095, -9315583, -10569984, -11691776,
        -197380, -1050543, -1839614, -3484671, -5656320, -7564287
    };
    // light colors that get an extra outline so they stay visible
    private static final int[] HIGHLIGHTED_COLORS = new int[] {
        -723724,
        -197380
    };
    /**
     * Outline color, drawn as a hairline stroke around any cell whose fill matches an entry of
     * HIGHLIGHTED_COLORS.
     */
    private static final int HIGHLIGHTED_COLORS_BORDER = 0xffd7d7d7;
    private final Paint paint = new Paint();
    /**
     * Holds 0 when nothing is selected; no palette entry is 0, so no check mark is drawn in that
     * state.
     */
    private int currentColor = 0;
    private final RectF cellRect = new RectF();
    private Bitmap checkBitmap;
    /**
     * Held weakly, so the view does not keep the listener alive; the caller must keep its own
     * strong reference, or callbacks stop without notice once the listener is collected.
     */
    private WeakReference<OnColorSelectedListener> listener;
    /**
     * These pixel defaults are used only if init finds no Resources; otherwise they become 8 dp
     * and 2 dp. Each oval is shrunk by these amounts on every side of its cell.
     */
    private int horizontalInset = 8;
    private int verticalInset = 2;

    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }

    public ColorsPallet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final Resources resources = getResources();
        // Without resources, the insets keep their pixel defaults and checkBitmap stays null, so
        // no check mark is ever drawn.
        if (resources == null) {
            return;
        }

        horizontalInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
        verticalInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics());

        // setFlags replaces the whole flag set, so anti-aliasing is the only flag left on.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        checkBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_check_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division, so up to 5 pixels at the right and 9 at the bottom are left unpainted.
        final int cellWidth = getMeasuredWidth() / 6; // 6 columns
        final int cellHeight = getMeasuredHeight() / 10; // 10 rows

        // Centres the check bitmap inside a cell; the inset goes negative if the bitmap is larger
        // than the cell.
        int iconHorInset = (checkBitmap == null) ? 0 : (cellWidth - checkBitmap.getWidth()) / 2;
        int iconVerInset = (checkBitmap == null) ? 0 : (cellHeight - checkBitmap.getHeight()) / 2;

        int cellTop = 0;
        for (int row = 0; row < 10; row++) {
            int cellLeft = 0;
            for (int column = 0; column < 6; column++) {
                final int index = row * 6 + column;
                paint.setColor(PALETTE_COLORS[index]);
                cellRect.left = cellLeft + horizontalInset;
                cellRect.top = cellTop + verticalInset;
                // The oval is inset on both sides, so its width is cellWidth - 2 * horizontalInset
                // and its height is cellHeight - 2 * verticalInset.
                cellRect.right = cellLeft - horizontalInset + cellWidth;
                cellRect.bottom = cellTop - verticalInset + cellHeight;

                canvas.drawOval(cellRect, paint);
                // Light colors get a second, stroke-only pass in the border color. The style is
                // set back to FILL because the next cell's fill reuses this paint; its color is
                // reset at the top of the next iteration.
                for (int color : HIGHLIGHTED_COLORS) {
                    if (PALETTE_COLORS[index] == color) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(HIGHLIGHTED_COLORS_BORDER);
                        canvas.drawOval(cellRect, paint);
                        paint.setStyle(Paint.Style.FILL);
                    }
                }

                if (currentColor == PALETTE_COLORS[index]
                    && checkBitmap != null) {
                    canvas.drawBitmap(checkBitmap, cellLeft + iconHorInset, cellTop + iconVerInset, paint);
                }
                cellLeft += cellWidth;
            }
            cellTop += cellHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 10 rows , 6 columns
        if ( DisplayUtils.isLandscape() ) {
            // Sizes are chosen so that each oval comes out round. In landscape, a height of 500
            // with insets 2 and 8 gives a cell height of 50, a cell width of 50 - 4 + 16 = 62, a
            // view width of 372 and ovals of 46 by 46.
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(6 * (height / 10 - verticalInset * 2 + horizontalInset * 2), height);
        } else {
            // In portrait, a width of 360 with insets 8 and 2 gives a cell width of 60, a cell
            // height of 60 - 16 + 4 = 48, a view height of 480 and ovals of 44 by 44.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, 10 * (width / 6 - horizontalInset * 2 + verticalInset * 2));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == event) {
            return false;
        }

        boolean changedColorViaTouch = false;
        // ACTION_MASK strips the pointer index bits, so only the action code is compared.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN is what makes the view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                // Resetting to 0 makes setCurrentColor treat the touched color as new even when
                // that cell is already selected, so the listener is notified again; a release
                // outside the grid leaves no cell checked.
                currentColor = 0;
                final int cellWidth = getMeasuredWidth() / 6,
                        cellHeight = getMeasuredHeight() / 10;
                // floor keeps touches left of or above the view negative, so the bounds check
                // below rejects them instead of truncating them to cell 0.
                final int cellI = (int) Math.floor(event.getX() / cellWidth),
                        cellJ = (int) Math.floor(event.getY() / cellHeight);

                if (cellI >= 0 && cellJ >= 0 && cellI < 6 && cellJ < 10) {
                    final int newNotNativeColor = PALETTE_COLORS[cellJ * 6 + cellI];
                    setCurrentColor(newNotNativeColor);
                    changedColorViaTouch = true;
                }
                break;
        }

        // Reports the event as handled if the base View consumed it or a cell was picked.
        if (!super.onTouchEvent(event) && !changedColorViaTouch) {
            return false;
        }
        return true;
    }

    /**
     * Stores the palette entry nearest to newColor, not newColor itself, and passes newColor
     * unchanged to the listener; a call with the current color only redraws.
     */
    public void setCurrentColor(int newColor) {
        // Resolved before the change; null if no listener was set or it has been collected.
        final OnColorSelectedListener onSelectedlistener = (null == this.listener ) ? null : this.listener.get();

        if (this.currentColor != newColor) {
            final int rN = Color.red(newColor);
            final int gN = Color.green(newColor);
            final int bN = Color.blue(newColor);

            // pick the palette color closest to the requested one
            int min = -1;
            int minDist = -1;
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 6; j++) {
                    final int target = PALETTE_COLORS[i * 6 + j];
                    final int r1 = Color.red(target);
                    final int g1 = Color.green(target);
                    final int b1 = Color.blue(target);

                    // Manhattan distance over red, green and blue, ignoring alpha; for example,
                    // (250, 10, 0) against (255, 0, 0) gives 5 + 10 + 0 = 15.
                    final int dist = Math.abs(r1 - rN) + Math.abs(g1 - gN) + Math.abs(b1 - bN);
                    // minDist < 0 accepts the first entry, and the strict < keeps the earliest
                    // row-major entry on a tie.
                    if (dist < minDist || minDist < 0) {
                        min = target;
                        minDist = dist;
                    }
                }
            }

            this.currentColor = min;

            if (null != onSelectedlistener) {
                onSelectedlistener.onColorSelected(newColor);
                invalidate();
            }
        }

        invalidate();
    }

    /**
     * Replaces any previous listener; passing null clears it, since get then returns null.
     */
    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public ColorsPallet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
