/*
 * Shows one trade record in a dropdown popup, laid out either as a filled trade (showPosition) or
 * as a pending order (showOrder), with two columns of label/value lines and a row of action
 * buttons. Each show method stores the record and the active flag, then its fill method builds the
 * column lines, sets which panels and buttons are visible, calls refresh for live values, measures
 * the content and widens the columns to fit the buttons. showAsDropDown subscribes the popup to
 * terminal event code 1000, and each event calls navigateTo, which re-reads the record and updates
 * the text. Dismissing the popup removes that subscription. Button clicks go to a weakly held
 * TradeActionListener and then close the popup.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.syronix.common.ui.CardShadowDrawable;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.SymbolInfo;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.trade.TradeFragment.TradeActionListener;

/**
 * The popup is its own touch interceptor, dismiss listener, button click listener and
 * ScreenNavigator, so the same object is handed to the terminal publisher on show and taken back
 * on dismiss.
 */
public class TradeDetailsPopup extends PopupWindow implements View.OnTouchListener,
ScreenNavigator,
PopupWindow.OnDismissListener,
View.OnClickListener {

    // Color constants
    private static int growthColor = 0xff00ff00;
    /**
     * These four colors are static, so they are shared by every popup, and each constructor that
     * finds resources overwrites them with the values from the theme.
     */
    private static int fallingColor = 0xffff0000;
    /**
     * blueColor and redColor have no initializer, so they stay 0 (fully transparent) until a popup
     * has been constructed with non-null resources.
     */
    private static int blueColor;
    private static int redColor;

    // Common constants
    protected static final String emptyValue = new String(Character.toChars(0x2014 /* em dash */));
    /**
     * Computed once at class load, in pixels. It is added to every info line width and to every
     * visible action button width when the column widths are sized.
     */
    private static final int padding = (int) DisplayUtils.dpToPx(8);

    // UI elements
    private final Context activityContext;
    /**
     * These views are captured by the fill methods so that refresh can update them on each
     * terminal event. Any that stay null are skipped by refresh.
     */
    private TextView profitView = null;
    private TextView priceCloseView = null;
    private ImageView indicatorView = null;
    private TextView percentageView = null;
    private TextView stopLossView = null;
    private TextView takeProfitView = null;
    private TextView swapView = null;
    private TextView expirationView = null;
    private TextView orderPriceView = null;
    /**
     * Held weakly so the popup does not keep the listener alive. Once the listener is collected,
     * onClick returns early and the popup stays open.
     */
    private final WeakReference<TradeActionListener> listenerRef;

    // Data
    private TradeRecord trade;
    /**
     * Set from the active argument of both show methods. When true, the action panel and every
     * action button are hidden, refresh calls tradeUpdate on the record instead of looking it up
     * again, and a missing record does not dismiss the popup.
     */
    private boolean isPosition = false;
    /**
     * Largest title plus value plus padding width of any info line added so far. It starts at -1
     * and is only ever raised, and it is shared by the left and right columns.
     */
    private int maxInfoWidth = -1;

    // Formatter
    private DecimalFormat priceFormat;

    /**
     * If the layout cannot be inflated, construction stops early and leaves no content view, and
     * the fill methods then do nothing because they check getContentView first.
     */
    public TradeDetailsPopup(Context context, TradeActionListener listener) {
        super(context);

        activityContext = context;
        listenerRef = new WeakReference<>(listener);

        View popupRoot = View.inflate(activityContext, R.layout.fragment_trade_details, null);
        if (popupRoot == null) {
            return;
        }

        // The decimal separator is forced to '.', so the percentage reads as "0.45%" in every
        // locale rather than using a comma.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        priceFormat = new DecimalFormat("0.00", symbols);

        setContentView(popupRoot);
        // The interceptor sees touches before the content does. onTouch uses it to dismiss on
        // ACTION_OUTSIDE, which setOutsideTouchable below makes the window receive.
        setTouchInterceptor(this);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animations_PopDownMenu_Center);

        // With WRAP_CONTENT modes the window sizes itself to its content, and the explicit width
        // and height of 1 below are not used as its size.
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setHeight(1);
        setWidth(1);

        setOnDismissListener(this);

        Resources res = activityContext.getResources();
        if (res != null) {
            // The card shadow is drawn with a transparent fill, so only its shadow edges show
            // behind the content.
            setBackgroundDrawable(new CardShadowDrawable(res, Color.TRANSPARENT, DisplayUtils.dpToPx(4),
                    DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10)));
            // These overwrite the static colors for every popup, including those already shown.
            growthColor = res.getColor(R.color.value_growth);
            fallingColor = res.getColor(R.color.value_falling);
            blueColor = res.getColor(R.color.trade_blue);
            redColor = res.getColor(R.color.trade_red);
        }
    }

    // Helper method to add a trade info line
    private TextView addInfoLine(ViewGroup container, LayoutInflater inflater, String title, CharSequence value) {
        // Same as addInfoLineWithColor, with the value drawn in the default text color.
        return addInfoLineWithColor(container, inflater, title, value,
                ContextCompat.getColor(activityContext, R.color.text_color_default));
    }

    // Helper method to add a trade info line
    private TextView addInfoLineWithColor(ViewGroup container, LayoutInflater inflater,
                                          String title, CharSequence value, int color) {

        // Returns null on any null argument, so callers that store the result (stopLossView,
        // takeProfitView, swapView, expirationView) are then left with null and refresh skips
        // them.
        if (container == null || inflater == null || title == null || value == null) {
            return null;
        }
        View line = inflater.inflate(R.layout.record_trade_info_line, container, false);

        TextView view = line.findViewById(R.id.title);
        if (view != null) {
            view.setText(title);
        }
        // If the title view is missing, measureTextWidth returns -1 and that is added into the
        // line width.
        int width = measureTextWidth(view, title);

        view = line.findViewById(R.id.value);
        if (view != null) {
            view.setTextColor(color);
            // An empty value hides the value view but still adds the line, so the title shows with
            // no value beside it.
            if (TextUtils.isEmpty(value)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(value);
            }
        }
        // Example: a title 60 px wide, a value 90 px wide and padding 16 px (8 dp at density 2)
        // give a line width of 166.
        width += (measureTextWidth(view, value.toString()) + padding);

        // Correct info panel width
        if (maxInfoWidth < width) {
            // The column is widened to the widest line seen so far. Since maxInfoWidth is shared,
            // a column whose own lines are narrower can be left at its default width.
            maxInfoWidth = width;
            container.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Lines are appended, so each fill method first clears the columns with removeAllViews to
        // avoid duplicate lines when the popup is filled again.
        container.addView(line);
        return view;
    }

    // Helper method to set click listener for a view
    private void bindClick(int resId) {
        // Missing views are skipped silently, so one layout can serve both trade and order modes
        // even if some buttons are absent.
        View content = getContentView();
        if (content == null) {
            return;
        }
        View view = content.findViewById(resId);
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
    }

    // Set curve backgrounds of mark views
    private void updateMarks(Resources res) {
        // Both marks get an EdgeCurveDrawable whose primary and secondary colors are the same, so
        // the fill and the outline draw in one color.
        if (res == null) {
            return;
        }

        View view;
        View content = getContentView();
        if (content == null) {
            return;
        }

        // This local blueColor is read from dialog_blue_bar and hides the static trade_blue field
        // for the rest of this method.
        int blueColor = res.getColor(R.color.dialog_blue_bar);
        int whiteColor = res.getColor(android.R.color.white);

        // The bottom mark is white when the active flag is set and blue otherwise. The top mark is
        // always white.
        view = content.findViewById(R.id.bottom_mark);
        if (view != null) {
            if (isPosition) {
                view.setBackgroundDrawable(new EdgeCurveDrawable(Gravity.BOTTOM, whiteColor, whiteColor));
            } else {
                view.setBackgroundDrawable(new EdgeCurveDrawable(Gravity.BOTTOM, blueColor, blueColor));
            }
        }

        view = content.findViewById(R.id.top_mark);
        if (view != null) {
            view.setBackgroundDrawable(new EdgeCurveDrawable(Gravity.TOP, whiteColor, whiteColor));
        }
    }

    // Format value for display
    private String formatValue(double value, int digits) {
        // A value that rounds to zero at the trade's digits is shown as the em dash, so empty stop
        // loss, take profit, swap or commission values display as a dash rather than 0.
        if (RoundingUtils.round(value, digits) == 0) {
            return emptyValue;
        }
        return ClipboardUtils.formatPrice(value, digits, 0);
    }

    // Fill position info
    private void fillPositionInfo() {
        // In this method the local name trade refers to the terminal instance, while this.trade is
        // the displayed record.
        TerminalInstance trade = TerminalInstance.getInstance();
        View view, content = getContentView();
        Context context = null == content ? null : content.getContext();
        Resources res = null == context ? null : context.getResources();
        // Becomes true only when the symbol view exists and the record's symbol is empty. In that
        // case the type, stop loss, take profit, volume and taxes lines are left out.
        boolean marketOrder = false;

        ViewGroup infoLeft = content != null ? content.findViewById(R.id.info_left) : null;
        ViewGroup infoRight = content != null ? content.findViewById(R.id.info_right) : null;

        // Nothing is filled unless the content view, the record and resources all exist. A popup
        // built without a layout therefore stays empty.
        if (content != null && this.trade != null && res != null) {
            // Set symbol or type name
            TextView symbolView = content.findViewById(R.id.symbol);
            if (symbolView != null) {
                if (TextUtils.isEmpty(this.trade.symbol)) {
                    symbolView.setText(this.trade.getTypeName().toUpperCase());
                    marketOrder = true;
                } else {
                    symbolView.setText(this.trade.symbol);
                }
            }

            // Set symbol description
            TextView descriptionView = (TextView) content.findViewById(R.id.symbol_description);
            // Here trade is the terminal, so the description needs a running terminal instance.
            // The view is hidden when the symbol is unknown or its description is empty.
            if (descriptionView != null && trade != null) {
                MQString mqSymbol = new MQString();
                mqSymbol.addString(this.trade.symbol);
                SymbolInfo symbolInfo = trade.symbolsInfo(mqSymbol);
                if (symbolInfo != null && !symbolInfo.description.isEmpty()) {
                    descriptionView.setText(symbolInfo.description);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                // The MQString is released right after the lookup, and every path through this
                // block reaches the release.
                mqSymbol.release();
            }

            // Set open price
            TextView openPriceView = content.findViewById(R.id.price_open);
            if (openPriceView != null) {
                openPriceView.setText(formatValue(this.trade.openPrice, this.trade.digits));
            }

            // --- Fill left info group ---

            // Get layout inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Fill left info group
            if (infoLeft != null) {
                // Clearing before filling keeps repeated show calls from stacking lines.
                infoLeft.removeAllViews();

                // Get trade color
                int positionColor;
                // Type 0 is drawn in blueColor, type 1 in redColor, and any other type in the
                // default text color.
                if (this.trade.type == 0) {
                    positionColor = blueColor;
                } else if (this.trade.type == 1) {
                    positionColor = redColor;
                } else {
                    positionColor = ContextCompat.getColor(activityContext, R.color.text_color_default);
                }

                addInfoLine(infoLeft, inflater, res.getString(R.string.time_trade),
                        ClipboardUtils.formatTime(this.trade.openTime));

                // The type line shows the same type name that the symbol slot shows when
                // marketOrder is set, so it is only added when a symbol exists.
                if (!marketOrder) {
                    // Set ticket type
                    addInfoLineWithColor(infoLeft, inflater, res.getString(R.string.type),
                            this.trade.getTypeName().toUpperCase(), positionColor);
                }

                if (!marketOrder) {
                    // Set stop loss
                    stopLossView = addInfoLine(infoLeft, inflater, res.getString(R.string.sl_trade),
                            formatValue(this.trade.stopLoss, this.trade.digits));
                }

                if (!marketOrder) {
                    // Set take profit
                    takeProfitView = addInfoLine(infoLeft, inflater, res.getString(R.string.tp_trade),
                            formatValue(this.trade.takeProfit, this.trade.digits));
                }

                // Set order ticket
                addInfoLine(infoLeft, inflater, res.getString(R.string.order),
                        String.valueOf(this.trade.ticket));
            }

            // --- Fill right info group ---

            // Fill right info group
            if (infoRight != null) {
                infoRight.removeAllViews();

                // The close time line is added only when the active flag is set.
                if (isPosition) {
                    addInfoLine(infoRight, inflater, res.getString(R.string.time_trade),
                            ClipboardUtils.formatTime(this.trade.closeTime));
                }
                if (!marketOrder) {
                    addInfoLine(infoRight, inflater, res.getString(R.string.volume_trade),
                            ClipboardUtils.formatVolume(this.trade.volume, false));
                }
                // The swap view is kept so that refresh can rewrite it. It is added in both the
                // market and non-market cases.
                swapView = addInfoLine(infoRight, inflater, res.getString(R.string.swap_trade),
                        formatValue(this.trade.swap, this.trade.digits));
                if (!marketOrder) {
                    addInfoLine(infoRight, inflater, res.getString(R.string.taxes_trade),
                            formatValue(this.trade.profit, this.trade.digits));
                }
                addInfoLine(infoRight, inflater, res.getString(R.string.commission_trade),
                        formatValue(this.trade.commission, this.trade.digits));
            }

            // Set comment if not empty
            TextView comment = content.findViewById(R.id.comment);
            view = content.findViewById(R.id.comment_row);
            // The comment row is hidden for an empty comment. A non-empty comment is shown only if
            // both the row and its text view exist.
            if (TextUtils.isEmpty(this.trade.comment) && view != null) {
                view.setVisibility(View.GONE);
            } else if (comment != null && view != null) {
                comment.setText(this.trade.comment);
                view.setVisibility(View.VISIBLE);
            }

            // Percentage view
            percentageView = content.findViewById(R.id.percentage);
            // Indicator view
            indicatorView = content.findViewById(R.id.indicator);
            // Profit view
            profitView = content.findViewById(R.id.profit);
            // Close price view
            priceCloseView = content.findViewById(R.id.price_close);

            // Bind buttons
            bindClick(R.id.button_copy);
            bindClick(R.id.button_close);
            bindClick(R.id.button_close_by);
            bindClick(R.id.button_modify);
            bindClick(R.id.button_delete);

            // Show order info panels
            if (isPosition) {
                // When the active flag is set, position_info is visible unless marketOrder holds.
                // When it is not set, position_info is shown. In both cases order_info is hidden
                // in this method.
                setViewVisibility(R.id.position_info, marketOrder ? View.GONE : View.VISIBLE);
                setViewVisibility(R.id.order_info, View.GONE);
            } else {
                setViewVisibility(R.id.order_info, View.GONE);
                setViewVisibility(R.id.position_info, View.VISIBLE);
            }

            // Show action panel
            setViewVisibility(R.id.action_panel, isPosition ? View.GONE : View.VISIBLE);

            // Update allow and visibility of action buttons
            boolean tradeAllowed = trade != null && trade.tradeAllowed();
            // Modify, close and copy are visible only when the terminal allows trading and the
            // active flag is clear. Otherwise they are gone.
            setViewVisibility(R.id.button_modify, tradeAllowed && !isPosition ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.button_close, tradeAllowed && !isPosition ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.button_copy, tradeAllowed && !isPosition ? View.VISIBLE : View.GONE);
            // close_by also needs tradeIsCloseByEnabled for this ticket. Delete is never shown in
            // this mode.
            if (trade != null && trade.tradeIsCloseByEnabled(this.trade.ticket)) {
                setViewVisibility(R.id.button_close_by, tradeAllowed && !isPosition ? View.VISIBLE : View.GONE);
            } else {
                setViewVisibility(R.id.button_close_by, View.GONE);
            }
            setViewVisibility(R.id.button_delete, View.GONE);

            // refresh runs before the measure so the measured widths include the live profit,
            // price and percentage text. The measure has to come before adjustColumnWidths, which
            // reads getMeasuredWidth of the buttons.
            refresh();
            updateMarks(res);

            // Measure popup
            content.measure(0, 0);

            // Fix panel layout
            adjustColumnWidths((ViewGroup) content.findViewById(R.id.action_panel),
                    infoLeft, infoRight);
        }
    }

    // Update visibility for view
    private void setViewVisibility(int resId, int visibility) {
        // Missing content or views are ignored, so a visibility change for an id the layout lacks
        // does nothing.
        View content = getContentView();
        if (content == null) return;
        View view = content.findViewById(resId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Returns -1 when the view or the text is null. Otherwise it returns the pixel width of the
     * text's drawn bounds in the view's current paint.
     */
    private int measureTextWidth(TextView view, String value) {
        Activity activity = (Activity) activityContext;
        if (view == null || value == null || activity == null) {
            return -1;
        }

        Paint paint = view.getPaint();
        Rect rect = new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        paint.getTextBounds(value, 0, value.length(), rect);
        // Adding rect.left to the width gives the right edge of the text bounds measured from the
        // drawing origin, so any left bearing is counted too.
        return (rect.width() + rect.left);
    }

    // Refresh trade data
    private void refresh() {
        // Without a terminal instance, nothing is updated and the popup is not dismissed.
        TerminalTrade terminal = TerminalInstance.getInstance();
        if (terminal == null) return;

        // The record is checked both before and after the terminal call. A missing record closes
        // the popup only when the active flag is clear.
        if (null == trade) {
            if (!isPosition) {
                dismiss();
            }
            return;
        }

        // With the active flag set, the existing record is passed to tradeUpdate. Otherwise it is
        // replaced by a fresh lookup by ticket, which can return null.
        if (isPosition) {
            terminal.tradeUpdate(trade);
        } else {
            trade = terminal.tradeGet(trade.ticket);
        }

        if (null == trade) {
            if (!isPosition) {
                dismiss();
            }
            return;
        }

        if (profitView != null) {
            // The profit label shows trade.profit, and its sign alone picks red for negative
            // or blue for zero and above.
            profitView.setText(ClipboardUtils.formatPrice(trade.profit, 2));
            if (trade.profit < 0) {
                profitView.setTextColor(redColor);
            } else {
                profitView.setTextColor(blueColor);
            }
        }
        if (priceCloseView != null) {
            // The close price uses the trade's own digits. In order mode, priceCloseView points at
            // the profit slot, so that slot shows the price.
            priceCloseView.setText(ClipboardUtils.formatPrice(trade.closePrice, trade.digits, 0));
        }

        // Example: open 1.1000 and close 1.1050 give (1.1050 / 1.1000 - 1) * 100 ≈ 0.4545, which
        // is shown as "0.45%" in the growth color with the growth icon.
        updateIndicator(true, (trade.closePrice / trade.openPrice - 1) * 100);

        // Update order info
        if (stopLossView != null) {
            stopLossView.setText(formatValue(trade.stopLoss, trade.digits));
        }
        if (takeProfitView != null) {
            takeProfitView.setText(formatValue(trade.takeProfit, trade.digits));
        }
        // Expiration is rewritten only for records with a symbol. A zero expiration time shows the
        // em dash.
        if (expirationView != null && !TextUtils.isEmpty(this.trade.symbol)) {
            if (this.trade.expirationTime != 0) {
                expirationView.setText(this.trade.getExpirationText());
            } else {
                expirationView.setText(emptyValue);
            }
        }
        if (orderPriceView != null) {
            orderPriceView.setText(formatValue(trade.openPrice, trade.digits));
        }
        if (swapView != null) {
            swapView.setText(formatValue(trade.swap, trade.digits));
        }
    }

    // Update indicator
    private void updateIndicator(boolean forPosition, double percentage) {
        // If either view is missing, the indicator is left untouched.
        if (percentageView == null || indicatorView == null) {
            return;
        }
        if (forPosition) {
            // priceFormat always shows two decimals. Example: -0.4545 becomes "-0.45%".
            String value = priceFormat.format(percentage) + "%";
            if (percentage > 0) {
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setImageResource(R.drawable.ic_growth);
                percentageView.setTextColor(growthColor);
                percentageView.setText(value);
            } else if (percentage < 0) {
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setImageResource(R.drawable.ic_falling);
                percentageView.setTextColor(fallingColor);
                percentageView.setText(value);
            } else {
                // An exact zero change hides the icon and clears the text, so no "0.00%" is shown.
                indicatorView.setVisibility(View.GONE);
                percentageView.setText(null);
            }
        } else {
            indicatorView.setVisibility(View.GONE);
            percentageView.setText(null);
        }
    }

    // Fix panels column width
    private void adjustColumnWidths(ViewGroup actionPanel, ViewGroup infoLeft, ViewGroup infoRight) {
        // Sizes both info columns from the action buttons so that the columns together span the
        // button row. It only works after content.measure, because it reads measured widths.
        View content = getContentView();
        if (content == null) {
            return;
        }
        if (actionPanel == null || infoLeft == null || infoRight == null) {
            return;
        }

        View contentCenter = content.findViewById(R.id.content_center);
        if (contentCenter == null) {
            return;
        }

        int width = 0;
        View view;
        // Only VISIBLE buttons count, and each adds its measured width plus padding.
        for (int i = 0; i < actionPanel.getChildCount(); i++) {
            view = actionPanel.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                width += view.getMeasuredWidth() + padding;
            }
        }
        // Example: three visible buttons of 120 px with 16 px padding sum to 408. Halving gives
        // 204, and subtracting a combined 24 px of content_center padding gives 180 px per column.
        width /= 2;
        width -= contentCenter.getPaddingRight() + contentCenter.getPaddingLeft();

        // Correct info panel width
        if (width > maxInfoWidth) {
            // Applied only when it is wider than the widest info line, so the columns never shrink
            // below their text. Both columns receive the same params object.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoLeft.setLayoutParams(params);
            infoRight.setLayoutParams(params);
        }
    }

    // Terminal event: refresh displayed data
    @Override
    public void navigateTo(int id, int index, Object extra) {
        // Called for each subscribed terminal event. The popup is only subscribed between
        // showAsDropDown and dismissal.
        refresh();
    }

    // Set mark position: 1 - top, otherwise bottom
    public void setMarkPosition(int value) {
        // Value 1 shows the top mark and hides the bottom one. Any other value does the opposite.
        // With no content, nothing changes.
        View content = getContentView();
        View bottomMark = content == null ? null : content.findViewById(R.id.bottom_mark);
        View topMark = content == null ? null : content.findViewById(R.id.top_mark);
        if (value == 1) {
            if (topMark != null) {
                topMark.setVisibility(View.VISIBLE);
            }
            if (bottomMark != null) {
                bottomMark.setVisibility(View.GONE);
            }
        } else {
            if (topMark != null) {
                topMark.setVisibility(View.GONE);
            }
            if (bottomMark != null) {
                bottomMark.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The record must be set before fillOrderInfo runs, because the fill reads this.trade and
     * isPosition.
     */
    public void showOrder(TradeRecord trade, boolean active) {
        this.trade = trade;
        isPosition = active;
        fillOrderInfo();
    }

    /**
     * Same order as showOrder: the record and flag are stored first, then fillPositionInfo reads
     * them.
     */
    public void showPosition(TradeRecord trade, boolean active) {
        this.trade = trade;
        isPosition = active;
        fillPositionInfo();
    }

    // Fill order info
    public void fillOrderInfo() {
        // Builds the order layout. The expiration, ID, stop loss and take profit lines go into the
        // columns, and the open price and volume go into the dedicated order_info views, which
        // refresh keeps up to date.
        TerminalInstance terminal = TerminalInstance.getInstance();
        View content = getContentView();
        Context context = null == content ? null : content.getContext();
        Resources res = null == context ? null : context.getResources();
        boolean marketOrder = false;

        ViewGroup infoLeft = content != null ? content.findViewById(R.id.info_left) : null;
        ViewGroup infoRight = content != null ? content.findViewById(R.id.info_right) : null;

        if (content != null && this.trade != null && res != null) {
            // Set symbol or type name
            TextView symbolView = content.findViewById(R.id.symbol);
            if (symbolView != null) {
                if (TextUtils.isEmpty(this.trade.symbol)) {
                    symbolView.setText(this.trade.getTypeName().toUpperCase());
                    marketOrder = true;
                } else {
                    symbolView.setText(this.trade.symbol);
                }
            }

            // Set symbol description
            TextView descriptionView = (TextView) content.findViewById(R.id.symbol_description);
            // Unlike the trade fill, an empty description is still set here. The view is hidden
            // only when the symbol lookup returns null.
            if (descriptionView != null && terminal != null) {
                MQString mqSymbol = new MQString();
                mqSymbol.addString(this.trade.symbol);
                SymbolInfo symbolInfo = terminal.symbolsInfo(mqSymbol);
                if (symbolInfo != null) {
                    descriptionView.setText(symbolInfo.description);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                mqSymbol.release();
            }

            // Set open price
            orderPriceView = content.findViewById(R.id.order_price_open);
            // orderPriceView is kept so refresh can rewrite the open price with formatValue on
            // each event.
            if (orderPriceView != null) {
                orderPriceView.setText(formatValue(this.trade.openPrice, this.trade.digits));
            }

            // Set order volume
            TextView volumeView = content.findViewById(R.id.order_volume);
            if (volumeView != null) {
                volumeView.setText(ClipboardUtils.formatVolume(this.trade.volume, true));
            }

            // --- Fill left info group ---

            // Get layout inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Fill left info group
            if (infoLeft != null) {
                // Cleared for the same reason as in fillPositionInfo: repeated fills would
                // otherwise append duplicate lines.
                infoLeft.removeAllViews();

                // Get trade color
                int positionColor;
                // Types 2 and 4 are drawn in blueColor, types 3 and 5 in redColor, and every other
                // type in the default color.
                if (this.trade.type == 2 || this.trade.type == 4) {
                    positionColor = blueColor;
                } else if (this.trade.type == 3 || this.trade.type == 5) {
                    positionColor = redColor;
                } else {
                    positionColor = ContextCompat.getColor(activityContext, R.color.text_color_default);
                }

                addInfoLine(infoLeft, inflater, res.getString(R.string.time_trade), ClipboardUtils.formatTime(this.trade.openTime));
                if (!marketOrder) {
                    // Set ticket type
                    addInfoLineWithColor(infoLeft, inflater, res.getString(R.string.type),
                            this.trade.getTypeName().toUpperCase(),
                            positionColor);
                }
                // Set expiration
                expirationView = addInfoLine(infoLeft, inflater, context.getString(R.string.expiration), this.trade.expirationTime == 0 ? emptyValue : this.trade.getExpirationText());
            }

            // --- Fill right info group ---

            // Fill right info group
            if (infoRight != null) {
                infoRight.removeAllViews();

                // The ID line is always added, even when marketOrder is set.
                addInfoLine(infoRight, inflater, "ID", String.valueOf(this.trade.ticket));

                // Stop loss and take profit are skipped together when marketOrder holds, so the
                // view fields keep their earlier values in that case.
                if (!marketOrder) {
                    // Set stop loss
                    stopLossView = addInfoLine(infoRight, inflater, res.getString(R.string.sl_trade),
                            formatValue(this.trade.stopLoss, this.trade.digits));

                    // Set take profit
                    takeProfitView = addInfoLine(infoRight, inflater, res.getString(R.string.tp_trade),
                            formatValue(this.trade.takeProfit, this.trade.digits));
                }
            }

            // Percentage view
            percentageView = content.findViewById(R.id.percentage);
            // Indicator view
            indicatorView = content.findViewById(R.id.indicator);
            // Profit slot receives the close price for orders
            priceCloseView = content.findViewById(R.id.profit);

            // Bind buttons
            bindClick(R.id.button_copy);
            bindClick(R.id.button_close);
            bindClick(R.id.button_close_by);
            bindClick(R.id.button_modify);
            bindClick(R.id.button_delete);

            // Show order info panels
            setViewVisibility(R.id.order_info, View.VISIBLE);
            setViewVisibility(R.id.position_info, View.GONE);

            // Show action panel
            setViewVisibility(R.id.action_panel, isPosition ? View.GONE : View.VISIBLE);

            // Update allow and visibility of action buttons
            boolean tradeAllowed = terminal != null && terminal.tradeAllowed();
            // Close, close_by and copy are always hidden for orders. Modify and delete follow the
            // trade-allowed and active-flag rule.
            setViewVisibility(R.id.button_close, View.GONE);
            setViewVisibility(R.id.button_close_by, View.GONE);
            setViewVisibility(R.id.button_copy, View.GONE);
            setViewVisibility(R.id.button_modify, tradeAllowed && !isPosition ? View.VISIBLE : View.GONE);
            setViewVisibility(R.id.button_delete, tradeAllowed && !isPosition ? View.VISIBLE : View.GONE);

            // Same order as the trade fill: refresh sets the live text, then marks, then measure,
            // then column sizing.
            refresh();
            updateMarks(res);

            // Measure popup
            content.measure(0, 0);

            // Fix panel layout
            adjustColumnWidths((ViewGroup) content.findViewById(R.id.action_panel), infoLeft, infoRight);
        }
    }

    // Process action button click
    @Override
    public void onClick(View view) {
        // Without a view or a live listener, the click is dropped and the popup stays open.
        if (view == null || listenerRef == null) {
            return;
        }
        // The listener is looked up at click time, so a listener collected since construction is
        // seen as null here.
        TradeActionListener listener = listenerRef.get();
        if (null == listener) {
            return;
        }

        int id = view.getId();
        if (id == R.id.button_copy) {
            if (this.trade != null)
                listener.placeBasesOrder(this.trade.ticket);
        } else if (id == R.id.button_modify) {
            if (this.trade != null)
                listener.modifyOrder(this.trade.ticket);
        } else if (id == R.id.button_close) {
            // Close and close_by only act on records of type 0 or 1. Delete only acts on types
            // above 1.
            if (this.trade != null && this.trade.type <= 1)
                listener.closePosition(this.trade.ticket);
        } else if (id == R.id.button_close_by) {
            if (this.trade != null && this.trade.type <= 1)
                listener.closeByPosition(this.trade.ticket);
        } else if (id == R.id.button_delete) {
            if (this.trade != null && this.trade.type > 1)
                listener.deleteOrder(this.trade.ticket);
        }

        // Every click that reaches a live listener closes the popup, even when the type check
        // skipped the action.
        dismiss();
    }

    // Unsubscribe from trade events
    @Override
    public void onDismiss() {
        // Matches the subscribe in showAsDropDown, so events stop calling refresh after the popup
        // closes. With no terminal instance, nothing is unsubscribed.
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null) {
            return;
        }
        // The event code and the listener object must match those passed to subscribe.
        publisher.unsubscribe((short) 1000, this);
    }

    // Process touch events to handle click outside trade popup
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the outside touch after dismissing. Any other touch returns
        // false and passes on to the content.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }

    // Calculate popup position and show it
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {

        // Anchor relative location in the window
        int[] li = new int[2];
        // li[1] holds the anchor's top in window coordinates, so bottomLimit is the anchor's
        // bottom edge in the window.
        anchor.getLocationInWindow(li);

        // Calculate bottom limit
        int bottomLimit = anchor.getMeasuredHeight() + li[1];

        // Change offset to display popup above anchor if it is off-screen
        if (yoff < 0 && bottomLimit < Math.abs(yoff)) {
            // Example: an anchor at y 100 with height 50 gives a limit of 150. A yoff of -400
            // exceeds it, so yoff becomes -50 and the top mark is shown. Otherwise the marks keep
            // the visibility they already had.
            yoff = -anchor.getMeasuredHeight();
            setMarkPosition(1);
        }

        // Show popup
        super.showAsDropDown(anchor, xoff, yoff);

        // Hide keyboard
        Context context = anchor.getContext();
        // The keyboard is hidden after the popup is shown, using the anchor's window token.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // Subscribe to trade events
        TerminalPublisher publisher = TerminalInstance.getInstance();
        if (publisher == null) return;
        // Subscribing after the popup is visible means navigateTo only refreshes a popup that is
        // on screen.
        publisher.subscribe((short) 1000, this);
    }

    // Class for displaying edge curve for top and bottom marks
    public static class EdgeCurveDrawable extends Drawable {

        /**
         * Sizes scale with screen density. AMPLITUDE is the peak height in pixels, and POINT_COUNT
         * is both the curve width in pixels and the number of samples.
         */
        private static final float AMPLITUDE = 5 * DisplayUtils.getDensity();
        private static final float POINT_COUNT = 18 * DisplayUtils.getDensity();
        private static final float STEP_ANGLE = (float) (2 * Math.PI / POINT_COUNT);
        /**
         * Sized by truncating POINT_COUNT. Example: at density 2 there are 36 entries, STEP_ANGLE
         * is π/18 and AMPLITUDE is 10 px.
         */
        private static final float[] curvePoints = new float[(int) POINT_COUNT];

        private final Paint paint;
        private final int gravity;
        private final int primaryColor;
        private final int secondaryColor;

        // Initialize points
        static {
            // Each entry is AMPLITUDE/2 * (cos(-π + step*i) + 1), a single cosine bump. At density
            // 2, i 0 gives 0, i 9 gives 5 and i 18 gives the peak of 10. The loop stops one entry
            // early, so the last entry keeps Java's default 0.
            for (int i = 0; i < curvePoints.length - 1; i++) {
                curvePoints[i] = (float) (AMPLITUDE / 2.0f * (Math.cos(-Math.PI + STEP_ANGLE * i) + 1));
            }
        }

        /**
         * The gravity decides which edge the bump grows from. Bottom gravity measures from the top
         * of the canvas, and any other value measures up from the bottom of the bounds.
         */
        public EdgeCurveDrawable(int gravity, int primaryColor, int secondaryColor) {
            paint = new Paint();
            this.gravity = gravity;
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
        }

        @Override
        public void draw(Canvas canvas) {
            // The bounds are only used for their height. The x positions run from 0 to the last
            // curve index whatever the bounds' left edge.
            Rect contentBounds = getBounds();

            // Draw primary line
            paint.setColor(primaryColor);
            paint.setStrokeWidth(DisplayUtils.getDensity());

            // The first pass joins each sample i to its mirror sample, filling the area between
            // the edge and the curve with near-level lines.
            if (gravity == Gravity.BOTTOM) {
                for (int i = 0; i < curvePoints.length; i++) {
                    canvas.drawLine(i, curvePoints[i],
                            curvePoints.length - 1 - i, curvePoints[curvePoints.length - 1 - i],
                            paint);
                }
            } else {
                for (int i = 0; i < curvePoints.length; i++) {
                    canvas.drawLine(i, contentBounds.height() - curvePoints[i],
                            curvePoints.length - 1 - i,
                            contentBounds.height() - curvePoints[curvePoints.length - 1 - i],
                            paint);
                }
            }

            // Draw secondary line
            paint.setColor(secondaryColor);
            // Anti-aliasing is set on the shared paint here and is never turned off, so it stays
            // on for the next draw.
            paint.setAntiAlias(true);
            if (gravity == Gravity.BOTTOM) {
                // The second pass joins neighboring samples to trace the curve outline.
                for (int i = 1; i < curvePoints.length; i++) {
                    canvas.drawLine(i - 1, curvePoints[i - 1], i, curvePoints[i], paint);
                }
            } else {
                for (int i = 1; i < curvePoints.length; i++) {
                    canvas.drawLine(i - 1, contentBounds.height() - curvePoints[i - 1],
                            i, contentBounds.height() - curvePoints[i], paint);
                }
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter go straight to the single paint that draw uses.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the curve leaves the rest of its bounds undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
