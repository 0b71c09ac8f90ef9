/*
 * Builds the chart's tap menu as a PopupWindow in code: a row of three icon buttons above a
 * three-column grid of nine timeframe labels, on a rounded, translucent dark background. Every
 * button goes through bind, which closes the popup and reports the button's menu id to the
 * listener set by setMenuListener. The static field showing records the popup last opened by
 * showAt. That popup's own dismiss listener clears it, and isShowingAny reads it.
 */
package net.syronix.metatrader4.ui.charts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.syronix.metatrader4.R;

import unnamed.DisplayUtils;
import unnamed.IconLoader;

/**
 * The chart's quick menu, shown around the point the user tapped: indicators, crosshair and
 * objects, and the timeframes M1 to MN. A choice is passed to the menu listener as the id of the
 * matching menu item, and the popup closes. Only one is shown at a time.
 */
class ChartPopup extends PopupWindow {
    interface MenuListener {
        void onMenuSelected(int menuId);
    }

    /**
     * Parallel to PERIOD_NAMES: index i pairs a menu id with its label, so both arrays must keep
     * the same length and order.
     */
    private static final int[] PERIOD_IDS = {
            R.id.submenu_period_m1, R.id.submenu_period_m5, R.id.submenu_period_m15,
            R.id.submenu_period_m30, R.id.submenu_period_h1, R.id.submenu_period_h4,
            R.id.submenu_period_d1, R.id.submenu_period_w1, R.id.submenu_period_mn};
    private static final String[] PERIOD_NAMES = {"M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN"};

    /**
     * The popup most recently passed to showAt; it is shared by all instances and read by
     * isShowingAny.
     */
    private static ChartPopup showing;

    private MenuListener menuListener;

    ChartPopup(Context context) {
        super(context);
        final Resources res = context.getResources();
        // Sizes come from dp values converted by DisplayUtils and truncated to whole pixels; cell
        // is the side of every button.
        final int pad = (int) DisplayUtils.dpToPx(8, res);
        final int cell = (int) DisplayUtils.dpToPx(48, res);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE303030);
        background.setCornerRadius(DisplayUtils.dpToPx(12, res));
        content.setBackground(background);

        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.CENTER);
        IconLoader icons = new IconLoader(context);
        // Each row holds the menu id passed on when the button is tapped, then the drawable shown
        // for it.
        int[][] items = {
                {R.id.menu_indicators, R.drawable.ic_chart_indicator},
                {R.id.menu_cross, R.drawable.ic_chart_cross},
                {R.id.menu_objects, R.drawable.ic_objects}};
        for (int[] item : items) {
            ImageView button = new ImageView(context);
            button.setImageDrawable(icons.getIcon(item[1]));
            button.setScaleType(ImageView.ScaleType.CENTER);
            bind(button, item[0]);
            actions.addView(button, new LinearLayout.LayoutParams(cell, cell));
        }
        content.addView(actions);

        GridLayout periods = new GridLayout(context);
        // Three columns lay the nine timeframes out in three rows of three.
        periods.setColumnCount(3);
        for (int i = 0; i < PERIOD_IDS.length; i++) {
            TextView button = new TextView(context);
            button.setText(PERIOD_NAMES[i]);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            bind(button, PERIOD_IDS[i]);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cell;
            params.height = cell;
            periods.addView(button, params);
        }
        LinearLayout.LayoutParams periodsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        periodsParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(periods, periodsParams);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable, so a tap outside the popup or the back key dismisses
        // it.
        setOutsideTouchable(true);
        setOnDismissListener(() -> {
            // Clears the shared reference only while it still points here, so dismissing an older
            // popup leaves a newer one recorded.
            if (showing == this) {
                showing = null;
            }
        });
    }

    private void bind(View button, int menuId) {
        button.setClickable(true);
        button.setOnClickListener(v -> {
            // The popup closes on every tap, whether or not a listener is set.
            dismiss();
            if (menuListener != null) {
                menuListener.onMenuSelected(menuId);
            }
        });
    }

    static boolean isShowingAny() {
        return showing != null && showing.isShowing();
    }

    void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /** Shows the popup centred on the point (x, y) of the chart view. */
    void showAt(Resources res, View chart, float x, float y) {
        // A chart view without a window token is not attached, so nothing is shown and showing is
        // left unchanged.
        if (chart.getWindowToken() == null) {
            return;
        }
        View content = getContentView();
        // Measured without constraints so its natural size is known before it is placed.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] origin = new int[2];
        chart.getLocationInWindow(origin);
        // Centres the popup on the tap in window coordinates. For example, chart origin (0, 100),
        // tap (50, 40) and content 300 by 200 give left -100 and top 40, and the clamp below moves
        // left to 0.
        int left = origin[0] + Math.round(x) - content.getMeasuredWidth() / 2;
        int top = origin[1] + Math.round(y) - content.getMeasuredHeight() / 2;
        // Recorded before showing so isShowingAny sees this popup as soon as it is on screen.
        showing = this;
        showAtLocation(chart, Gravity.NO_GRAVITY, Math.max(0, left), Math.max(0, top));
    }
}
