// Stands in for com.google.android.material.tabs.TabLayout (Material), on the platform HorizontalScrollView.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, taken from its TabItem children; a click selects a tab, the selected one is
 * underlined and the listeners hear of the change.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {

        private final TabLayout parent;
        private final TextView view;
        private int position;

        Tab(TabLayout parent, TextView view) {
            this.parent = parent;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public Tab setText(int resId) {
            view.setText(resId);
            return this;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(strip, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        indicatorPaint.setColor(accent.data);
        // The underline is a fixed 2dp bar in colorAccent. Material's tabIndicatorColor and
        // tabIndicatorHeight attributes are not read.
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the text of a TabItem is used. Its android:icon and android:layout, which Material
        // honours, are ignored.
        if (child instanceof TabItem) {
            addTab(((TabItem) child).text);
        } else {
            super.addView(child, index, params);
        }
    }

    private void addTab(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(true);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        Tab tab = new Tab(this, view);
        tab.position = tabs.size();
        tabs.add(tab);
        view.setOnClickListener(v -> selectTab(tab));
        // Every tab gets an equal share of the width. The tabMode and tabGravity attributes are
        // not read, so the row never switches to scrollable tabs as Material can.
        strip.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        if (selected == null) {
            selectTab(tab);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void selectTab(Tab tab) {
        Tab previous = selected;
        List<OnTabSelectedListener> current = new ArrayList<>(listeners);
        if (previous == tab) {
            for (OnTabSelectedListener l : current) {
                l.onTabReselected(tab);
            }
            return;
        }
        selected = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            previous.view.setTypeface(Typeface.DEFAULT);
            for (OnTabSelectedListener l : current) {
                l.onTabUnselected(previous);
            }
        }
        tab.view.setSelected(true);
        tab.view.setTypeface(Typeface.DEFAULT_BOLD);
        // The underline jumps to the new tab on the next draw, without the sliding animation
        // Material uses.
        invalidate();
        for (OnTabSelectedListener l : current) {
            l.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected != null) {
            View v = selected.view;
            int left = strip.getLeft() + v.getLeft();
            canvas.drawRect(left, getHeight() - indicatorHeight, left + v.getWidth(), getHeight(), indicatorPaint);
        }
    }
}
