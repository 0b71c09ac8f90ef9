/*
 * A spinner that draws its own underline and a tinted dropdown arrow on top of the standard
 * content. initView loads the arrow drawable, tints it gray and colours the underline paint.
 * onDraw then paints a 1dp line along the bottom, a 6dp tick at the left edge and the arrow in the
 * bottom-right corner. setSelectionInternal sets the selection with the item-selected listener
 * detached for that call. HintAdapter writes a hint string into each row's param_hint text view.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;

public class MetaTraderSpinner extends AppCompatSpinner {
    private Drawable arrowDrawable;
    private Paint underlinePaint;

    public MetaTraderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MetaTraderSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        Resources res = getResources();
        if (res == null) {
            return;
        }

        underlinePaint = new Paint();
        arrowDrawable = ResourcesCompat.getDrawable(res, R.drawable.param_spinner, null);

        int filterColor = ContextCompat.getColor(getContext(), R.color.underline_gray);

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        if (arrowDrawable != null) {
            // mutate gives this drawable its own state, so the colour filter does not carry over
            // to other drawables loaded from the same resource.
            arrowDrawable.mutate();
            arrowDrawable.setColorFilter(colorFilter);
        }

        underlinePaint.setColor(res.getColor(R.color.controls_underline));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arrow sits flush with the bottom-right corner at its minimum size. For example, on a
        // 300x48 view a 24x24 arrow gets bounds from (276,24) to (300,48).
        int ax = getWidth() - arrowDrawable.getMinimumWidth();
        int ay = getHeight() - arrowDrawable.getMinimumHeight();
        float underMarkSize = DisplayUtils.dpToPx(6, getResources());
        float underSize = DisplayUtils.dpToPx(1, getResources());

        underlinePaint.setStrokeWidth(DisplayUtils.dpToPx(1, getResources()));

        // The line is raised by half the stroke width so the 1dp line lies inside the view instead
        // of half below its bottom edge.
        canvas.drawLine(0, getHeight() - underSize / 2, getWidth(), getHeight() - underSize / 2, underlinePaint);
        // A vertical tick 6dp tall rises from the bottom at the left edge, inset by half a stroke
        // like the underline.
        canvas.drawLine(underSize / 2, getHeight() - underMarkSize, underSize / 2, getHeight(), underlinePaint);

        if (arrowDrawable != null) {
            arrowDrawable.setBounds(ax, ay, ax + arrowDrawable.getMinimumWidth(), ay + arrowDrawable.getMinimumHeight());
            arrowDrawable.draw(canvas);
        }
    }

    public void setSelectionInternal(int position) {
        AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
        // setSelection is called with animate set to false, so the spinner jumps straight to the
        // position. The previous listener, which may be null, is reattached afterwards.
        setOnItemSelectedListener(null);
        setSelection(position, false);

        setOnItemSelectedListener(listener);
    }

    public static class HintAdapter<T> extends ArrayAdapter<T> {

        private String hint;

        public HintAdapter(Context ctx, int res, int et) {
            super(ctx, res, et);
        }

        public void setHintRes(int resource) {
            if (getContext() == null) {
                return;
            }
            Resources res = getContext().getResources();
            if (res == null) {
                return;
            }
            setHintText(res.getString(resource));
        }

        public void setHintText(String hint) {
            this.hint = hint;
            // Notifying makes the list rebind its rows, so a new hint reaches rows that are
            // already shown.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View r = super.getView(position, convertView, parent);
            // Only rows whose layout contains param_hint show the hint. While no hint is set, the
            // text keeps whatever the adapter bound.
            TextView text1 = ((TextView) r.findViewById(R.id.param_hint));
            if (text1 != null && hint != null) {
                text1.setText(hint);
            }
            return r;
        }
    }
}
