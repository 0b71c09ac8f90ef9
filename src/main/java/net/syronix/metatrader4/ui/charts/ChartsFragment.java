/*
 * Runs the interactive price chart screen. It builds a ChartTextureView over the terminal's chart
 * renderer and turns touches, flings, pinches and long presses into terminal chart calls. After
 * each change it calls onExecute on the view to redraw. Toolbar rows, the period list, popups, the
 * options and context menus and the bottom buttons all lead into shared helpers such as
 * toggleCrosshair, openChartWindows and showObjectsPage. Terminal events arrive through handlers
 * subscribed to Publisher in onResume and unsubscribed in onPause. The gesture listeners, the
 * fling runnable and the panel timer share one Handler and the fragment's landscapeMode and
 * gestureConsumed flags.
 */
package net.syronix.metatrader4.ui.charts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ScaleGestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.IllegalFormatException;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.ChartRenderer;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.types.ChartColorInfo;

import unnamed.ChartsSource;
import unnamed.ClipboardUtils;
import unnamed.DisplayUtils;
import unnamed.DrawingToolIcons;
import unnamed.IconLoader;
import unnamed.ListPopupMenu;
import unnamed.LoadListener;
import unnamed.PageController;
import unnamed.PeriodAdapter;
import unnamed.SelectedRecordAdapter;
import unnamed.ScreenNavigator;
import unnamed.ThemeUtils;
import unnamed.ChartTextureView;

/**
 * The fragment is its own click and touch listener. createChartView sends the chart view's touches
 * to onTouch, and onViewCreated sends the bottom buttons and the cross-off button to onClick.
 */
public class ChartsFragment extends ChartsBaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * The constructor builds this with the no-argument Handler constructor, so it posts to the
     * looper of the thread that creates the fragment. It carries the fling steps, the pending long
     * press and the delayed panel hide.
     */
    private final Handler handler;

    /**
     * Maps toolbar rows by position, so the row order of the ToolbarAdapter set in onViewCreated
     * must match these cases: 0 symbol popup, 1 new order, 2 chart windows, 3 objects, 4
     * crosshair, 5 to 7 history chart modes 0 to 2. Every click, even on an unlisted position,
     * ends by hiding the side panels.
     */
    private class ToolbarItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            TerminalInstance terminal = TerminalInstance.getInstance();
            switch (position) {
                case 0:
                    showSymbolPopup(view, 0, -view.getHeight());
                    break;
                case 1:
                    if (terminal == null) {
                        break;
                    }
                    String symbol = terminal.getChartSymbol();

                    MQString tradable = new MQString();
                    tradable.addString(symbol);
                    // This path does not check the connection state or tradeAllowed as
                    // openNewOrder does. It needs only a non-null symbol that the terminal reports
                    // as tradable.
                    if (symbol != null && terminal.selectedIsTradable(tradable)) {
                        orderLauncher.newOrder(symbol);
                    }
                    break;
                case 2:
                    openChartWindows();
                    break;
                case 3:
                    showObjectsPage();
                    break;
                case 4:
                    toggleCrosshair();
                    break;
                // Cases 5, 6 and 7 differ only in the mode value they pass (0, 1 and 2). Each one
                // redraws the view so the new mode shows at once.
                case 5:
                    if (terminal != null) {
                        terminal.historyChartMode(0);
                    }
                    if (chartView != null) {
                        chartView.onExecute();
                    }
                    break;
                case 6:
                    if (terminal != null) {
                        terminal.historyChartMode(1);
                    }
                    if (chartView != null) {
                        chartView.onExecute();
                    }
                    break;
                case 7:
                    if (terminal != null) {
                        terminal.historyChartMode(2);
                    }
                    if (chartView != null) {
                        chartView.onExecute();
                    }
                    break;
            }
            setPanelsVisible(false);
        }
    }

    /**
     * The adapter item at the clicked position is the period value itself, and it goes straight to
     * historyChartPeriod. Nothing happens when the adapter or the terminal is missing, and the
     * panels are hidden only after a change succeeds.
     */
    private class PeriodItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (periodAdapter == null) {
                return;
            }

            Integer period = (Integer) periodAdapter.getItem(position);
            TerminalHistory terminal = TerminalInstance.getInstance();
            if (terminal == null) {
                return;
            }
            terminal.historyChartPeriod(period);
            if (chartView != null) {
                chartView.onExecute();
            }

            setPanelsVisible(false);
        }
    }

    /**
     * Animates a horizontal fling. fling starts a Scroller. run is reposted every 10 ms on the
     * shared handler and turns the scroller's current velocity into a chart move. This continues
     * until the scroller finishes or the terminal refuses the move, and then the move is stopped.
     * stop cancels both the scroller and any pending step.
     */
    private class FlingRunnable implements Runnable {
        /**
         * Sign applied to the scroller's speed, because getCurrVelocity reports only a magnitude:
         * 1 for a negative (leftward) fling, -1 for a positive one, 0 for none.
         */
        private int direction = 0;
        /**
         * Created on the first fling that has a context, then reused for later flings.
         */
        private Scroller scroller = null;

        public void stop() {
            if (scroller != null) {
                scroller.forceFinished(true);
            }
            // Removing this runnable from the handler cancels the next scheduled step, so the
            // touch down in onDown freezes the chart at once.
            handler.removeCallbacks(this);
            direction = 0;
        }

        public void fling(Context context, float velocityX) {
            direction = velocityX < 0 ? 1 : velocityX > 0 ? -1 : 0;
            if (scroller == null && context != null) {
                scroller = new Scroller(context);
            }
            if (scroller != null) {
                // Only the x axis is flung, from origin 0 with unbounded limits. The positions are
                // never read, only the decaying velocity.
                scroller.fling(0, 0, (int)velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
        }

        @Override
        public void run() {
            TerminalHistory terminal = TerminalInstance.getInstance();

            boolean scrolling = scroller.computeScrollOffset();
            if (scrolling && terminal != null && chartView != null) {
                // Each step is the velocity times 10 ms. For example, a current speed of 2000 px/s
                // gives 2000 * 10 / 1000 = 20, signed by direction. A false result means the chart
                // cannot move any further, so the scroller is ended and the stop branch below runs
                // on this same call.
                if (!terminal.historyChartMove(0, 0, 0,0, direction * scroller.getCurrVelocity() * 10 / 1000, 0)){
                    scroller.forceFinished(true);
                }
                chartView.onExecute();
            }
            if (!scroller.isFinished()) {
                // The 10 ms repost delay matches the 10 ms used in the step size above.
                handler.postDelayed(this, 10);
            } else {
                if (terminal != null) {
                    // When the scroller has finished, the terminal is told the move is over and
                    // the view is redrawn once more.
                    terminal.historyChartStopMove();
                    if (chartView != null) {
                        chartView.onExecute();
                    }
                }
            }
        }
    }

    /**
     * Gesture listener for chart moves, taps and long presses on chart objects
     */
    private class LongPressListener
            extends GestureDetector.SimpleOnGestureListener
            implements Runnable {

        /**
         * Touch-down point saved by onDown. run uses it to hit-test chart objects when the long
         * press fires.
         */
        private float downX;
        private float downY;

        /**
         * Starts every gesture. In cursor mode 1000 it hides the current-object icon and forwards
         * the pointer without scheduling a long press. Otherwise it forwards the pointer,
         * schedules run after the system long-press timeout, saves the down point, stops any fling
         * and clears gestureConsumed for the new gesture.
         */
        public boolean onDown(@NonNull MotionEvent e) {
            final TerminalHistory recorder = TerminalInstance.getInstance();

            if (recorder != null && recorder.historyChartCursorMode() == 1000) {
                // Drop the last icon
                final View contentView = getView();
                if (contentView != null) {
                    final View icon = contentView.findViewById(R.id.icon_current_object);
                    if (icon != null) {
                        icon.setVisibility(View.GONE);
                    }
                }
                recorder.historyChartPointerDown(e.getX(), e.getY());
                return true;
            }

            // A touch while the object action mode is open only closes that mode. Marking the
            // gesture consumed stops the lift from opening a popup or toggling panels, and no long
            // press is scheduled.
            if (actionMode != null) {
                actionMode.finish();

                actionMode = null;
                gestureConsumed = true;
                return true;
            }

            if (recorder != null) {
                recorder.historyChartPointerDown(e.getX(), e.getY());
            }

            // Posting this listener makes run act as the long-press handler. onScroll,
            // onSingleTapUp and an ACTION_CANCEL in onTouch remove it again, so only a touch held
            // past the timeout reaches run.
            handler.postDelayed(this, ViewConfiguration.getLongPressTimeout());
            downX = e.getX();
            downY = e.getY();

            if (flingRunnable != null) {
                flingRunnable.stop();
            }

            gestureConsumed = false;
            return true;
        }

        /**
         * Arms the fling runnable with the horizontal speed in any cursor mode, but starts the
         * first step only in cursor mode 0. After that, run reposts itself.
         */
        public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            if (flingRunnable != null) {
                flingRunnable.fling(getActivity(), velocityX);
            }

            final TerminalHistory terminal = TerminalInstance.getInstance();
            if (terminal == null) {
                return false;
            }

            if (flingRunnable != null && terminal.historyChartCursorMode() == 0)
                flingRunnable.run();

            return false;
        }

        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            handler.removeCallbacks(this);
            TerminalHistory terminal = TerminalInstance.getInstance();

            // In landscape any drag hides the side panels. The call is repeated after the move,
            // and setPanelsVisible(false) also cancels the pending auto-hide.
            if (landscapeMode) {
                setPanelsVisible(false);
            }

            if (terminal != null && chartView != null) {
                // No move!
                if(distanceX == 0 && distanceY == 0) {
                    return true;
                }

                // Passes the gesture's first touch point, the current point and the distance moved
                // since the previous onScroll callback, as GestureDetector reports them. A zero
                // distance returns above without a terminal call.
                terminal.historyChartMove(e1.getX(), e1.getY(), // First touch point
                    e2.getX(), e2.getY(),                       // Current touch point
                    distanceX, distanceY
                );
                chartView.onExecute();
            }

            if (landscapeMode) {
                setPanelsVisible(false);
            }

            return true;
        }

        /**
         * Handles a tap that did not become a long press. A tap after a long press, a pinch start
         * or an action-mode dismissal is dropped through gestureConsumed. A click the terminal
         * accepts only redraws. Otherwise landscape toggles the side panels and portrait opens the
         * chart popup. Both need cursor mode 0, and the popup also needs a chart id of at least 1.
         */
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            handler.removeCallbacks(this);

            if (gestureConsumed) {
                return true;
            }

            TerminalHistory terminal = TerminalInstance.getInstance();

            if (terminal != null && chartView != null && terminal.historyChartClick(e.getX(), e.getY())) {
                chartView.onExecute();
                return true;
            }

            if (landscapeMode) {
                if (terminal != null && (terminal.historyChartCursorMode() != 0
                        || gestureConsumed)) {
                    // Do nothing
                } else {
                    setPanelsVisible(!arePanelsShown());
                }
            } else {
                if (terminal != null && (terminal.historyChartCursorMode() != 0
                        || terminal.getChartId() < 1)) {
                    // Do nothing
                } else {
                    showChartPopup(e.getX(), e.getY());
                }
            }

            // Leave the pointer mode set by a long press on an empty place
            if (terminal != null &&
                    terminal.historyChartCursorMode() == 2000 &&
                    terminal.getChartId() >= 1) {

                terminal.historyChartCursorMode(0);
            }
            return true;
        }

        /**
         * Long-press action, run from the handler after the timeout. In cursor mode 0 it hit-tests
         * the saved down point. If it finds an object name, it opens the edit/delete action mode.
         * If it finds none, it sets cursor mode 2000, which the next single tap returns to 0 when
         * a chart exists.
         */
        @Override
        public void run() {
            if(gestureConsumed) {
                return;
            }
            final TerminalInstance terminal = TerminalInstance.getInstance();
            if (terminal != null && terminal.historyChartCursorMode() == 0) {
                final String object = terminal.objectTapTest(downX, downY);
                if (object != null) {
                    startObjectActionMode(object);
                } else {
                    terminal.historyChartCursorMode(2000);
                }
            }

            // Consume this gesture in any case
            // to prevent mistaken panel toggle etc.
            gestureConsumed = true;
        }

        /**
         * Opens a contextual action mode titled with the object name, with edit and delete
         * actions. The mode is stored in actionMode so onDown and onStop can close it. The action
         * bar is shown afterwards because landscape mode keeps it hidden.
         */
        private void startObjectActionMode(final String object) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            actionMode = activity.startActionMode(new ActionMode.Callback() {
                // Cleared only by the edit action. This way, leaving for the object info page does
                // not hide the action bar again in onDestroyActionMode.
                private boolean keepChartState = true;
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    IconLoader icons = new IconLoader(requireContext());
                    mode.setTitle(object);
                    MenuItem item = menu.add(0, R.id.action_mode_edit, 0, R.string.menu_edit);

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(icons.getIcon(R.drawable.ic_edit));

                    item = menu.add(0, R.id.menu_action_delete, 0, R.string.delete);

                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(icons.getIcon(R.drawable.ic_delete));

                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item == null) {
                        return false;
                    }

                    TerminalInstance terminal = TerminalInstance.getInstance();
                    int id = item.getItemId();

                    // Edit opens the object info page with the object name under
                    // EXTRA_OBJECT_NAME, in content_dialog on tablets and in content otherwise.
                    // actionMode and keepChartState are cleared before finish, because finish
                    // triggers onDestroyActionMode.
                    if (id == R.id.action_mode_edit) {
                        if (object != null) {
                            Bundle infoArgs = new Bundle();

                            infoArgs.putString("EXTRA_OBJECT_NAME", object);
                            int container = DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content;

                            navigator.sendCommand(container, R.id.nav_object_info, infoArgs);
                            actionMode = null;
                            keepChartState = false;
                            mode.finish();
                        }
                        return true;
                    }
                    // Delete removes the object and publishes event 3002. updateHandler,
                    // subscribed in onResume, answers that event by redrawing and refreshing the
                    // chart info.
                    if (id == R.id.menu_action_delete) {
                        if (terminal != null && object != null) {
                            terminal.deleteObject(object);
                            terminal.publishEvent(3002);
                            mode.finish();

                            actionMode = null;
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Restores the landscape full-screen state by hiding the action bar again,
                    // except when the edit action is moving to another page.
                    if (landscapeMode && keepChartState) {
                        hideActionBar();
                    }
                    actionMode = null;
                }
            });
            showActionBar();
        }
    }

    /**
     * Pinch zoom. onScaleBegin records the start span and the terminal's integer scale. onScale
     * sets the scale to that base times an amplified span ratio, and onScaleEnd closes the pinch.
     * onTouch feeds this listener only in cursor mode 0.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private int baseScale = 0;
        private float startSpan = 0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            TerminalHistory terminal = TerminalInstance.getInstance();
            if (chartView != null && terminal != null) {
                // Amplifies the span change by 1.5. Starting at 200 px and reaching 300 px gives
                // (1.5 - 1) * 1.5 + 1 = 1.75, so a base of 2 becomes 3.5; shrinking to 100 px
                // gives 0.25. Values within 0.05 of 1 snap to 1, so small finger jitter keeps the
                // base scale.
                float scale = (detector.getCurrentSpan() / startSpan - 1.0f) * 1.5f + 1.0f;
                if (Math.abs(1.0f - scale) < 0.05) {
                    scale = 1.0f;
                }
                terminal.historyChartScaleSet(baseScale * scale);
                chartView.onExecute();

                if (landscapeMode) {
                    setPanelsVisible(false);
                }

                return true;
            }
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            TerminalHistory terminal = TerminalInstance.getInstance();
            if (chartView != null && terminal != null) {
                // Closes the pinch with the -3.0f call, the counterpart of the -2.0f call made
                // with the focus x in onScaleBegin, then redraws.
                terminal.historyChartScale(0, -3.0f);
                chartView.onExecute();
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            TerminalHistory terminal = TerminalInstance.getInstance();
            if (chartView != null && terminal != null) {
                // The previous span is the reference, so the first onScale ratio starts near 1
                // instead of jumping.
                startSpan = detector.getPreviousSpan();
                baseScale = terminal.historyChartScale();
                terminal.historyChartScale(detector.getFocusX(), -2.0f);
                terminal.historyChartScaleSet(baseScale);
                chartView.onExecute();
                // Marks the gesture consumed so that a tap or long press read from the same
                // touches is ignored.
                gestureConsumed = true;
                return true;
            }
            return false;
        }
    }

    /**
     * The current ChartTextureView, held as a LoadListener. onExecute redraws, and onPrepare and
     * onFinish bracket onResume and onPause. It is null before createChartView succeeds and after
     * onDestroyView, which is why every use checks for null.
     */
    private LoadListener chartView;

    private final LongPressListener longPressListener;
    private final ScaleListener scaleListener;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private View bottomBar;
    private ChartPopup chartPopup;
    /**
     * The open object action mode, or null. The next touch down, onStop or one of its own actions
     * closes it.
     */
    private ActionMode actionMode;

    /**
     * True only on non-tablets in landscape. In that state the action bar and bottom bar are
     * hidden, the chart buttons are gone and the side panels appear on demand.
     */
    private boolean landscapeMode;
    /**
     * Set once part of a gesture has been handled (long press, pinch start, action-mode dismissal)
     * and cleared by onDown. onSingleTapUp and run skip their work while it is set.
     */
    private boolean gestureConsumed;

    private PeriodAdapter periodAdapter;
    private SelectedRecordAdapter toolbarAdapter;

    private final FlingRunnable flingRunnable;

    /**
     * Receives newOrder with the chart symbol from each new-order path in this class.
     */
    ChartsSource orderLauncher;

    /**
     * Opens pages from a container id, a destination id and arguments. This class picks
     * content_dialog on tablets and content otherwise.
     */
    PageController navigator;

    /**
     * Static, so every instance shares it for the life of the process. It records the dark flag
     * last pushed to the terminal by applyChartColors.
     */
    private static boolean lastDarkTheme;

    /**
     * Static as well. Once it is true, applyChartColors pushes the color scheme again only when
     * the theme's dark flag changes.
     */
    private static boolean colorSchemeApplied;

    /**
     * Kept in a field so setPanelsVisible can remove the exact runnable it posted.
     */
    private final Runnable hidePanelsTask = () -> hidePanels();

    /**
     * These Publisher callbacks live in final fields so that onPause unsubscribes the same objects
     * onResume subscribed. A method reference written at each call site could produce a different
     * object.
     */
    private final ScreenNavigator redrawHandler = this::redrawChart;
    private final ScreenNavigator updateHandler = this::onChartUpdate;
    private final ScreenNavigator toastHandler = this::postObjectLimitToast;
    private final ScreenNavigator chartStateHandler = this::onChartState;
    private final ScreenNavigator toolbarRefreshHandler = this::refreshToolbar;
    private final ScreenNavigator recreateHandler = this::recreateChartView;

    /**
     * The listeners and the fling runnable are built once per fragment and reused when the view is
     * recreated. chartView, the detectors and the adapters are built together with the view.
     */
    public ChartsFragment() {
        super(2);

        chartView = null;
        handler = new Handler();
        longPressListener = new LongPressListener();
        scaleListener = new ScaleListener();

        bottomBar = null;
        chartPopup = null;
        toolbarAdapter = null;
        flingRunnable = new FlingRunnable();
    }

    /**
     * Reset the chart cursor mode and hide the given view
     *
     * @param view Hidden view
     */
    private static void hideCrossCursor(View view) {
        // Click listener of the current-object icon. It sets cursor mode 0 and hides the icon;
        // without a terminal the icon stays visible.
        TerminalHistory terminal = TerminalInstance.getInstance();

        if (terminal != null) {
            terminal.historyChartCursorMode(0);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Handle a chart menu action
     *
     * @param terminal Active terminal connection instance
     * @param menu     The action
     */
    private void handleChartMenu(TerminalInstance terminal, int menu) {
        // Menu ids come from ChartPopup. The period items set 1, 5, 15, 30, 60, 240, 1440 (60*24),
        // 10080 (60*24*7) and 43200 (60*24*30). The chart is redrawn after any id, including one
        // that matches no branch.
        if (menu == R.id.menu_indicators) {
            openChartWindows();
        } else if (menu == R.id.menu_cross) {
            toggleCrosshair();
        } else if (menu == R.id.menu_objects) {
            showObjectsPage();
        } else if (menu == R.id.submenu_period_m1) {
            terminal.historyChartPeriod(1);
        } else if (menu == R.id.submenu_period_m5) {
            terminal.historyChartPeriod(5);
        } else if (menu == R.id.submenu_period_m15) {
            terminal.historyChartPeriod(15);
        } else if (menu == R.id.submenu_period_m30) {
            terminal.historyChartPeriod(30);
        } else if (menu == R.id.submenu_period_h1) {
            terminal.historyChartPeriod(60);
        } else if (menu == R.id.submenu_period_h4) {
            terminal.historyChartPeriod(240);
        } else if (menu == R.id.submenu_period_d1) {
            terminal.historyChartPeriod(60 * 24);
        } else if (menu == R.id.submenu_period_w1) {
            terminal.historyChartPeriod(60 * 24 * 7);
        } else if (menu == R.id.submenu_period_mn) {
            terminal.historyChartPeriod(60 * 24 * 30);
        }

        if (chartView != null) {
            chartView.onExecute();
        }
    }

    /**
     * Select a symbol from the toolbar
     *
     * @param position Selected symbol position
     */
    private void onSymbolSelected(int position) {
        // The adapter's item id, not the row position, is passed as the symbol index. The options
        // menu is rebuilt afterwards so its enabled states follow the new symbol.
        final int index = (int) toolbarAdapter.getItemId(position);
        TerminalHistory recorder = TerminalInstance.getInstance();

        if (recorder == null) {
            return;
        }
        recorder.historyChartSymbol(index);
        if (chartView != null) {
            chartView.onExecute();
        }

        inflateOptionsMenu();
    }

    /**
     * Show the list of objects
     */
    private void showObjectsPage() {
        // Tablets open the objects page in the dialog container, phones in the main content area.
        int container = DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigator.sendCommand(container, R.id.nav_objects, new Bundle());
    }

    /**
     * Toggle cross chart cursor
     */
    private void toggleCrosshair() {
        // Switches between cursor mode 1 and mode 0. Turning it on shows the floating cross-off
        // button only on tablets or in landscape. On portrait phones the options-menu cross item,
        // whose icon addMenuItems swaps in mode 1, is rebuilt at the end.
        final TerminalHistory terminal = TerminalInstance.getInstance();
        final Activity activity = getActivity();
        if (terminal == null || activity == null) {
            return;
        }
        final View cancel = activity.findViewById(R.id.chart_button_cross_off);

        if (terminal.historyChartCursorMode() == 1) {
            terminal.historyChartCursorMode(0);
            if (cancel != null) {
                cancel.setVisibility(View.GONE);
            }
        } else {
            terminal.historyChartCursorMode(1);

            if (DisplayUtils.isTablet() || landscapeMode) {
                if (cancel != null) {
                    positionCrossButton(cancel);
                }
            }
        }

        if (chartView != null) {
            chartView.onExecute();
        }

        if (landscapeMode) {
            setPanelsVisible(false);
        }

        inflateOptionsMenu();
    }

    /**
     * Launch a new order for the selected symbol
     *
     * @return true on success, false otherwise
     */
    private boolean openNewOrder() {
        // Needs connection state 3 and trading allowed, then a non-null symbol that the terminal
        // reports as tradable. The MQString is released on both the success and the failure branch
        // before returning.
        TerminalInstance terminal = TerminalInstance.getInstance();

        if (terminal != null && terminal.networkConnectionState() == 3
                && terminal.tradeAllowed()) {
            String symbol = terminal.getChartSymbol();

            MQString tradable = new MQString();
            tradable.addString(symbol);

            if (symbol != null && terminal.selectedIsTradable(tradable)) {
                tradable.release();
                orderLauncher.newOrder(symbol);
                return true;
            }
            tradable.release();
        }

        return false;
    }

    /**
     * Create the chart view if there is none yet
     *
     * @param parent Root view
     */
    private void ensureChartView(View parent) {
        if(this.chartView == null) {
            createChartView(parent);
        }
    }

    /**
     * @param enabled Set true to enable the bottom action bar
     */
    private void setButtonsEnabled(boolean enabled) {
        final View contentView = getView();

        if (contentView != null) {
            final ViewGroup buttons = (ViewGroup) contentView.findViewById(R.id.chart_buttons);

            if (buttons != null) {
                // If the first child already has the requested state, the loop stops and the whole
                // bar is treated as already set. Otherwise every child is switched. An empty bar
                // is left alone.
                int count = buttons.getChildCount();

                for (int i = 0; i < count; i++) {
                    View child = buttons.getChildAt(i);

                    if (i == 0 && child.isEnabled() == enabled) {
                        break;
                    }
                    child.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * @param visible Panel visibility setting
     */
    private void setPanelsVisible(boolean visible) {
        // Hiding removes both panels and cancels the pending auto-hide. Showing does nothing when
        // the period and toolbar lists are already shown, so the timer is not restarted. Otherwise
        // it shows the panels and schedules hidePanelsTask after 1000 * 8 = 8000 ms.
        final View contentView = getView();
        if (contentView == null) {
            return;
        }

        final View leftPanel = contentView.findViewById(R.id.left_panel);
        final View rightPanel = contentView.findViewById(R.id.right_panel);
        if (!visible) {
            if (leftPanel != null) {
                leftPanel.setVisibility(View.GONE);
            }

            if (rightPanel != null) {
                rightPanel.setVisibility(View.GONE);
            }

            handler.removeCallbacks(hidePanelsTask);
        } else {
            if (arePanelsShown()) {
                return;
            }
            if (leftPanel != null) {
                leftPanel.setVisibility(View.VISIBLE);
            }

            if (rightPanel != null) {
                rightPanel.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(hidePanelsTask, 1000 * 8);
        }
    }

    /**
     * Apply the chart color scheme matching the current theme
     */
    private void applyChartColors() {
        // Reads the terminal's current colors, re-applies them with the theme's dark flag and
        // publishes 3002 so updateHandler redraws. Example: the first call in a light theme
        // applies the scheme, later calls do nothing, and a switch to dark applies it again and
        // records dark.
        final TerminalInstance terminal = TerminalInstance.getInstance();

        if (terminal == null) {
            return;
        }

        final ChartColorInfo colorInfo = terminal.historyChartGetCurrentColors();
        final boolean dark = ThemeUtils.isDarkTheme(requireContext());
        final boolean update = lastDarkTheme != dark;

        if (!colorSchemeApplied || update) {
            terminal.historyChartColorScheme(colorInfo, dark);
            terminal.publishEvent(3002);
            colorSchemeApplied = true;
            lastDarkTheme = dark;
        }
    }

    /**
     * Position the disable cursor button
     */
    private void positionCrossButton(View cancel) {
        // Places the cross-off button at the top right, clear of the chart's right border. With
        // density 2 and borderRight 100, the top margin is 4 * 2 + 2 = 10 px and the right margin
        // is 100 + 8 = 108 px.
        final TerminalHistory terminal = TerminalInstance.getInstance();

        if (cancel == null || terminal == null) {
            return;
        }

        final int borderRight = terminal.historyChartBorderRight();
        final float density = cancel.getContext().getResources().getDisplayMetrics().density;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancel.getLayoutParams();

        params.setMargins(0, (int)(4 * density + 2), (int)(borderRight + 4 * density), 0);
        cancel.setLayoutParams(params);
        cancel.setVisibility(View.VISIBLE);
    }

    /**
     * Show a drop-down menu for the selected chart
     *
     * @param posX Tap position
     * @param posY Tap position
     */
    private void showChartPopup(float posX, float posY) {
        // Does nothing while any ChartPopup is showing. The tap point is clamped to stay 120 dp
        // from every edge. At density 2 the size is 240 px, so on a 1000 px wide view x stays
        // within 240 to 760. On a view narrower than twice the size, the second clamp wins.
        final View chart = (View) chartView;
        if (chart == null || ChartPopup.isShowingAny()) {
            return;
        }
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }
        final float size = DisplayUtils.dpToPx(120, activity.getResources());

        if (posX < size) {
            posX = size;
        }
        if (posX > chart.getWidth() - size) {
            posX = chart.getWidth() - size;
        }

        if (posY < size) {
            posY = size;
        }
        if (posY > chart.getHeight() - size) {
            posY = chart.getHeight() - size;
        }

        final TerminalInstance terminal = TerminalInstance.getInstance();

        if (terminal == null) {
            return;
        }
        // The popup is kept in chartPopup so that updateLandscapeState can dismiss it.
        final ChartPopup popup = chartPopup = new ChartPopup(activity);

        popup.setMenuListener(menu -> handleChartMenu(terminal, menu));
        popup.showAt(activity.getResources(), chart, posX, posY);
    }

    /**
     * Show a symbol selector popup menu
     *
     * @param parent   Parent view
     * @param offsetX  Popup menu horizontal offset
     * @param offsetY  Popup menu vertical offset
     */
    private void showSymbolPopup(View parent, int offsetX, int offsetY) {
        // Lists the symbols from toolbarAdapter. A pick goes to onSymbolSelected with its row
        // position. Nothing opens before onViewCreated has built the adapter.
        if (toolbarAdapter == null) {
            return;
        }
        final ListPopupMenu menu = new ListPopupMenu(requireContext());

        menu.setAdapter(toolbarAdapter);
        menu.setItemListener(this::onSymbolSelected);
        showPopupAt(menu, parent, offsetX, offsetY);
    }

    /**
     * Updates landscape mode state
     */
    private void updateLandscapeState() {
        // Recomputes landscapeMode from the current configuration and applies it. Landscape phones
        // hide the action bar and enter full screen; every other case restores both. On phones the
        // chart buttons are gone in landscape. The cross-off button is placed when the crosshair
        // is on in landscape and hidden in portrait. A NullPointerException from a missing
        // activity or button is ignored.
        boolean landscape = isLandscape() && !DisplayUtils.isTablet();

        landscapeMode = landscape;

        if (landscapeMode) {
            hideActionBar();
            setChromeVisible(true);
        } else {
            showActionBar();
            setChromeVisible(false);
        }

        // An open chart popup is dismissed on every call, so a rotation closes it.
        if (chartPopup != null && chartPopup.isShowing()) {
            chartPopup.dismiss();
        }
        final View contentView = getView();
        if (contentView != null && !DisplayUtils.isTablet()) {
            final View buttonLayout = contentView.findViewById(R.id.chart_buttons);

            if (buttonLayout != null) {
                buttonLayout.setVisibility(landscapeMode ? View.GONE : View.VISIBLE);
            }
        }

        if (!DisplayUtils.isTablet()) {
            try {
                final TerminalHistory terminal = TerminalInstance.getInstance();
                if (landscapeMode) {
                    if (terminal != null && terminal.historyChartCursorMode() == 1) {
                        positionCrossButton(getActivity().findViewById(R.id.chart_button_cross_off));
                    }
                } else {
                    getActivity().findViewById(R.id.chart_button_cross_off).setVisibility(View.GONE);
                }
            } catch (NullPointerException ignore) { }
        }
    }

    /**
     * Update chart display state
     *
     * @param chart Chart state
     */
    private void updateChartInfo(final int chart) {
        // Refreshes the header, progress indicator and buttons for a chart state. State 1 shows
        // the info with the loading indicator, 3 shows it without, 0 hides everything and disables
        // the buttons or panels, and other values do only the common work above the switch. The
        // options menu is invalidated first, even when the view is gone.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }

        final View contentView = getView();
        final TerminalInstance terminal = TerminalInstance.getInstance();

        if (contentView == null || terminal == null) {
            return;
        }

        applyChartColors();

        final TextView tv = (TextView) contentView.findViewById(R.id.chart_info);
        final View progressBar = contentView.findViewById(R.id.loading_progress);
        final TextView loadingText = (TextView) contentView.findViewById(R.id.loading_text);
        final View orderButton = contentView.findViewById(R.id.chart_button_order);
        final View toolbarLayout = contentView.findViewById(R.id.chart_buttons);

        if (tv == null || progressBar == null || loadingText == null) {
            return;
        }

        // When accountsIsBasesVisible is false, the chart info is hidden and the controls are
        // disabled, whatever the state argument is.
        if (!terminal.accountsIsBasesVisible()) {
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);

            if (toolbarLayout != null && toolbarLayout.getVisibility() == View.VISIBLE) {
                if (landscapeMode) {
                    setPanelsVisible(false);
                } else {
                    setButtonsEnabled(false);
                }
            }
            setControlsEnabled(false);
            return;
        }

        switch (chart) {
            case 1:
                // Only state 1 recolors the loading text to the chart text color before it shares
                // case 3.
                loadingText.setTextColor(terminal.historyChartTextColor());
                // falls through to show the chart info with the loading indicator
            case 3:
                tv.setVisibility(View.VISIBLE);
                setButtonsEnabled(true);

                setControlsEnabled(true);

                final String symbol = terminal.getChartSymbol();

                if (symbol != null) {
                    // The header reads the symbol, a comma and then the period text appended by
                    // ClipboardUtils.appendPeriod, or is empty when there is no symbol.
                    final StringBuilder title = new StringBuilder(symbol);

                    title.append(", ");
                    final int period = terminal.getChartPeriod();
                    ClipboardUtils.appendPeriod(title, period);

                    tv.setText(title.toString());

                    tv.setTextColor(terminal.historyChartTextColor());
                } else {
                    tv.setText("");
                }
                if (orderButton != null) {
                    // The order button needs both trading allowed and a tradable chart.
                    orderButton.setEnabled(terminal.tradeAllowed() && terminal.isChartTradable());
                }

                final int visibility = chart == 1 ? View.VISIBLE : View.GONE;

                progressBar.setVisibility(visibility);
                loadingText.setVisibility(visibility);
                break;
            case 0:
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);

                if (toolbarLayout != null && toolbarLayout.getVisibility() == View.VISIBLE) {
                    if (landscapeMode) {
                        setPanelsVisible(false);
                    } else {
                        setButtonsEnabled(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enable or disable fast access controls over period and cursor state
     *
     * @param enabled Set true to enable, false to disable
     */
    private void setControlsEnabled(boolean enabled) {
        // Sets the zoom spinner's position to the terminal's scale value. It enables or disables
        // the zoom, indicators and refresh controls and marks the cross button selected in cursor
        // mode 1. The cross-off button is hidden in mode 0, shown on tablets or in landscape in
        // mode 1, hidden on portrait phones, and left as it is in other modes.
        final View contentView = getView();
        final TerminalHistory terminal = TerminalInstance.getInstance();
        if (contentView == null || terminal == null) {
            return;
        }

        final int cursorMode = terminal.historyChartCursorMode();
        final Spinner spinner = (Spinner) contentView.findViewById(R.id.chart_button_zoom);
        if (spinner != null) {
            spinner.setSelection(terminal.historyChartScale());
            spinner.setEnabled(enabled);
        }

        final View indicators = contentView.findViewById(R.id.chart_button_indicators);
        if (indicators != null) {
            indicators.setEnabled(enabled);
        }

        final View refresh = contentView.findViewById(R.id.chart_button_refresh);
        if (refresh != null) {
            refresh.setEnabled(enabled);
        }

        final ImageButton crossButton = contentView.findViewById(R.id.chart_button_cross);
        if (crossButton != null) {
            crossButton.setSelected(cursorMode == 1);
        }

        final View cancelButton = contentView.findViewById(R.id.chart_button_cross_off);
        if (cancelButton != null) {
            if (cursorMode == 0 && cancelButton.isShown()) {
                cancelButton.setVisibility(View.GONE);
            } else if (cursorMode == 1) {
              if (landscapeMode || DisplayUtils.isTablet()) {
                  if (!cancelButton.isShown()) {
                      positionCrossButton(cancelButton);
                  }
              } else {
                  if (cancelButton.isShown()) {
                      cancelButton.setVisibility(View.GONE);
                  }
              }
            }
        }
    }

    /**
     * Show the chart windows layout
     */
    private void openChartWindows() {
        // Passes null arguments, while showObjectsPage passes an empty Bundle.
        final int container = DisplayUtils.isTablet() ? R.id.content_dialog : R.id.content;

        navigator.sendCommand(container, R.id.nav_chart_windows, null);
    }

    /**
     * Creates a new chart view
     *
     * @param parent Chart container
     */
    private void createChartView(View parent) {
        // Builds a new ChartTextureView over the terminal's renderer and replaces anything in
        // chart_container with it. It then creates fresh gesture and scale detectors, attaches
        // this fragment as the view's touch and click listener and registers the view for the
        // context menu. Without a terminal, renderer, parent or activity, nothing changes and
        // chartView keeps its earlier value.
        final TerminalHistory recorder = TerminalInstance.getInstance();
        final FragmentActivity activity = getActivity();
        if (recorder == null || parent == null) {
            return;
        }
        final ChartRenderer renderer = recorder.getChartRenderer();
        if (renderer == null || activity == null) {
            return;
        }

        chartView = new ChartTextureView(getActivity(), renderer);

        ViewGroup container = parent.findViewById(R.id.chart_container);
        if (container != null) {
            // Clearing the container first stops a recreate from stacking a second chart view on
            // top of the first.
            container.removeAllViews();
            container.addView((View) chartView);
        }

        // Prepare simple gesture handler and detector
        gestureDetector = new GestureDetector(activity, longPressListener);
        gestureDetector.setIsLongpressEnabled(true);

        scaleDetector   = new ScaleGestureDetector(activity, scaleListener);
        ((View) chartView).setOnTouchListener(this);
        ((View) chartView).setOnClickListener(this);
        registerForContextMenu((View) chartView);
    }

    /**
     * Switch the full screen chart mode
     *
     * @param hint Set true to hide the bottom bar and enter the full screen mode
     */
    private void setChromeVisible(boolean hint) {
        // true hides the activity bottom bar and enters full screen; false shows the bar and
        // leaves full screen. Without an activity or a window, nothing changes, including the
        // bottom bar.
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }
        final Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(hint ? View.GONE : View.VISIBLE);
        }

        if (hint) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * Validate panels visibility
     *
     * @return true when panels are shown, false otherwise
     */
    private boolean arePanelsShown() {
        // Both lists must be shown. isShown also needs every ancestor to be visible, so a hidden
        // panel makes its list count as not shown.
        final View contentView = getView();

        if (contentView == null) {
            return false;
        }
        View periodView = contentView.findViewById(R.id.period_list);
        if (periodView == null || !periodView.isShown()) {
            return false;
        }
        periodView = contentView.findViewById(R.id.toolbar_list);

        return periodView != null && periodView.isShown();
    }

    /**
     * Validate landscape orientation
     *
     * @return true when in landscape orientation, false otherwise
     */
    private boolean isLandscape() {
        // getResources throws IllegalStateException when the fragment is not attached. That case
        // is logged and treated as portrait.
        try {
            final Resources resources = getResources();

            return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (IllegalStateException exception) {
            Journal.add("Charts", "get screen orientation failed [" + exception.getMessage() + "]");
        }
        return false;
    }

    /**
     * Hide all chart panels
     */
    private void hidePanels() {
        setPanelsVisible(false);
    }

    /**
     * Redraw the current chart
     *
     * @param type   Event type
     * @param chart  Chart window id
     * @param object Related data
     */
    private void redrawChart(int type, int chart, Object object) {
        // Subscribed to event 3000. It only redraws, without touching the chart info.
        if (chartView != null) {
            chartView.onExecute();
        }
    }

    /**
     * Handle chart update events
     *
     * @param type   Event type
     * @param chart  Chart window id
     * @param object Related data
     */
    private void onChartUpdate(int type, int chart, Object object) {
        // Subscribed to event 3002. It redraws, then refreshes the info with the current chart id
        // as the state.
        if (chartView != null) {
            chartView.onExecute();
        }
        final TerminalHistory recorder = TerminalInstance.getInstance();

        if (recorder != null) {
            updateChartInfo(recorder.getChartId());
        }
    }

    /**
     * Show the object limit toast
     *
     * @param activity Current activity
     */
    private void showObjectLimitToast(Activity activity) {
        try {
            // Fills the limit message with 512. A format mismatch or a missing activity is
            // swallowed, and no toast appears.
            String text = String.format(activity.getString(R.string.object_add_limit), Integer.valueOf(512));
            final Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
            if (toast != null) {
                toast.show();
            }
        } catch (IllegalFormatException | NullPointerException ignore) {
        }
    }

    /**
     * Asynchronously post the object limit toast on the UI thread
     *
     * @param type   Event type
     * @param chart  Chart window id
     * @param object Related data
     */
    private void postObjectLimitToast(int type, int chart, Object object) {
        // Subscribed to event 3003. The toast is built through runOnUiThread, using the activity
        // captured here.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showObjectLimitToast(activity));
    }

    /**
     * Handle chart state events
     *
     * @param type   Event type
     * @param chart  Chart window id
     * @param object Related data
     */
    private void onChartState(int type, int chart, Object object) {
        // Subscribed to events 3001 and 32764. It passes the event type as the state to
        // updateChartInfo, then rebuilds the options menu and redraws.
        updateChartInfo(type);
        inflateOptionsMenu();

        if (chartView != null) {
            chartView.onExecute();
        }
    }

    /**
     * Refresh the toolbar data binding
     *
     * @param type   Event type
     * @param chart  Chart window id
     * @param object Related data
     */
    private void refreshToolbar(int type, int chart, Object object) {
        // Subscribed to event 10. It reloads the symbol list that the toolbar popup shows.
        if (toolbarAdapter != null) {
            toolbarAdapter.reload();
        }
    }

    /**
     * Recreate the chart surface view
     *
     * @param type   Event type
     * @param chart  Chart window id
     * @param object Related data
     */
    private void recreateChartView(int type, int chart, Object object) {
        // Subscribed to event 32762. It rebuilds the chart view and detectors in the current
        // layout, while onStart builds one only when none exists.
        final View contentView = getView();

        if (contentView != null) {
            createChartView(contentView);
        }
    }

    /**
     * Handles the items added in onCreateContextMenu. Refresh asks the terminal to sync history
     * and counts as handled even without a terminal.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final TerminalHistory terminal = TerminalInstance.getInstance();
        int id = item.getItemId();
        if (id == R.id.menu_new_order) {
            return openNewOrder();
        }
        if (id == R.id.menu_indicators) {
            openChartWindows();
            return true;
        }
        if (id == R.id.menu_refresh) {
            if (terminal != null) {
                terminal.historySync();
            }
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charts, container, false);
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes onViewCreated or onStart build a new chart view for the
        // next layout instead of reusing one from the old layout.
        chartView = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return false;
        }
        int id = item.getItemId();
        // Repeats the openNewOrder checks inline, with tradeAllowed tested twice, and returns
        // false without opening anything when a check fails.
        if (id == R.id.menu_new_order) {
            if (terminal.networkConnectionState() == 3 &&
                terminal.tradeAllowed()) {
                final String symbol = terminal.getChartSymbol();

                final MQString tradable = new MQString();
                tradable.addString(symbol);

                if (symbol != null && terminal.selectedIsTradable(tradable) && terminal.tradeAllowed()) {
                    orderLauncher.newOrder(symbol);
                    return true;
                }
                return false;
            }
            return false;
        }
        if (id == R.id.menu_indicators) {
            openChartWindows();
            return true;
        }
        if (id == R.id.menu_objects) {
            showObjectsPage();
            return true;
        }
        if (id == R.id.chart_symbol) {
            // The symbol popup is anchored to the action-bar item's view, found in the activity.
            final View anchor = requireActivity().findViewById(R.id.chart_symbol);

            showSymbolPopup(anchor, 0, 0);
            return true;
        }
        if (id == R.id.menu_chart_refresh) {
            terminal.historySync();

            return true;
        }
        if (id == R.id.menu_cross) {
            toggleCrosshair();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // The view is told to finish even when no terminal exists, before the terminal check
        // below.
        super.onPause();

        if (chartView != null) {
            chartView.onFinish();
        }

        final TerminalHistory terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return;
        }

        // Unregister handlers
        Publisher.unsubscribe(3000, redrawHandler);
        // Each event id here matches a subscribe in onResume, using the same handler field.
        Publisher.unsubscribe(3001, chartStateHandler);
        Publisher.unsubscribe(32764, chartStateHandler);
        Publisher.unsubscribe(32762, recreateHandler);
        Publisher.unsubscribe(3002, updateHandler);
        Publisher.unsubscribe(3003, toastHandler);
        Publisher.unsubscribe(10, toolbarRefreshHandler);

        // Restore the default view
        if (!DisplayUtils.isTablet()) {
            showActionBar();
            setChromeVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final TerminalHistory terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return;
        }

        // The chart info is refreshed before the view is prepared and redrawn, and before the
        // events below are subscribed.
        updateChartInfo(terminal.getChartId());

        if (chartView != null) {
            chartView.onPrepare();
            chartView.onExecute();
        }

        if (toolbarAdapter != null) {
            toolbarAdapter.reload();
        }

        // Register handlers
        Publisher.subscribe(3000, redrawHandler);
        // chartStateHandler is registered for two event ids, 3001 and 32764, so both are removed
        // again in onPause.
        Publisher.subscribe(3001, chartStateHandler);
        Publisher.subscribe(32764, chartStateHandler);
        Publisher.subscribe(32762, recreateHandler);
        Publisher.subscribe(3002, updateHandler);
        Publisher.subscribe(3003, toastHandler);
        Publisher.subscribe(10, toolbarRefreshHandler);
    }

    @Override
    public void onStart() {
        // Applies the orientation state and hides the panels. It builds a chart view if
        // onViewCreated could not, or if onDestroyView dropped it, then restores the
        // current-object icon for cursor mode 1000.
        super.onStart();

        showNavigation();

        updateLandscapeState();

        // Hide all sidebars on start
        setPanelsVisible(false);

        if (chartView == null) {
            createChartView(getView());

            // A failure is only logged. Gestures and redraws then do nothing until
            // recreateChartView or a later onStart succeeds.
            if (chartView == null) {
                Journal.add("ChartView", "create surface failed");
            }
        }
        updateCurrentObjectIcon();
    }

    /**
     * On click event
     *
     * @param v Current (parent) view
     */
    @Override
    public void onClick(View v) {
        // Handles the bottom buttons and the cross-off button wired in onViewCreated. The
        // cross-off branch does what hideCrossCursor does and also redraws.
        int id = v.getId();
        if (id == R.id.chart_button_refresh) {
            final TerminalHistory recorder = TerminalInstance.getInstance();
            if (recorder != null) {
                recorder.historySync();
            }
            return;
        }
        if (id == R.id.chart_button_order) {
            openNewOrder();
            return;
        }
        if (id == R.id.chart_button_indicators) {
            openChartWindows();
            return;
        }
        if (id == R.id.chart_button_cross) {
            toggleCrosshair();
            return;
        }

        if (id == R.id.chart_button_cross_off) {
            final TerminalHistory terminal = TerminalInstance.getInstance();
            final ImageButton button = (ImageButton) v;
            if (terminal == null) {
                return;
            }
            terminal.historyChartCursorMode(0);
            button.setVisibility(View.GONE);

            if (chartView != null) {
                chartView.onExecute();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // After a configuration change, the landscape state is applied again, the panels are
        // hidden and the object icon is placed again.
        super.onConfigurationChanged(newConfig);
        updateLandscapeState();
        setPanelsVisible(false);
        updateCurrentObjectIcon();
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Phones only. The menu has the same title as the chart header and offers new order
        // (enabled when the chart is tradable), refresh and indicators. Without a terminal or a
        // non-empty symbol, no header or items are added.
        final TerminalHistory recorder = TerminalInstance.getInstance();
        if (recorder == null || DisplayUtils.isTablet()) {
            return;
        }
        final String symbol = recorder.getChartSymbol();
        if (symbol == null || TextUtils.isEmpty(symbol)) {
            return;
        }
        final StringBuilder title = new StringBuilder(symbol);

        title.append(", ");
        final int period = recorder.getChartPeriod();
        ClipboardUtils.appendPeriod(title, period);
        menu.setHeaderTitle(title.toString());

        MenuItem menuItem = menu.add(0, R.id.menu_new_order, 1, R.string.new_order);
        menuItem.setEnabled(recorder.isChartTradable());

        menuItem = menu.add(0, R.id.menu_refresh, 1, R.string.chart_refresh);
        menuItem = menu.add(0, R.id.menu_indicators, 1, R.string.indicators);
    }

    /**
     * On touch callback
     *
     * @param view  Target view
     * @param event Touch event
     * @return True on success
     */
    @Override
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        // Order matters. An up or cancel first stops any chart move, except in cursor mode 1. In
        // mode 0 the scale detector then sees the event and takes over fully while a pinch is in
        // progress. Otherwise the gesture detector runs, and finally an up is reported to the
        // terminal as a pointer up.
        final int action = event.getAction();
        final TerminalHistory terminal = TerminalInstance.getInstance();

        int mode = terminal == null ? 0 : terminal.historyChartCursorMode();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                // A cancel never produces a single tap, so the pending long press is removed here.
                handler.removeCallbacks(longPressListener);
                // falls through to stop the chart move
            case MotionEvent.ACTION_UP:
                if (chartView != null && terminal != null && mode != 1) {
                    terminal.historyChartStopMove();
                    chartView.onExecute();
                }
                break;
        }

        boolean result = false;

        // Only handle scale gestures in the default cursor mode
        if (mode == 0 && scaleDetector != null) {
            result = scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                // Returning here keeps a two-finger pinch from also being read as a scroll, tap or
                // long press.
                return result;
            }
        }

        if (gestureDetector != null) {
            try {
                // Any throwable from the gesture detector is swallowed. result then keeps the
                // scale detector's value, or false.
                result = gestureDetector.onTouchEvent(event);
            } catch (Throwable catchall) {
            }
        }

        if (terminal != null && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // The pointer up is sent only after the gesture detector has handled the same up
            // event.
            terminal.historyChartPointerUp(event.getX(), event.getY());
        }

        return result;
    }

    @Override
    public void onStop() {
        // Restores the action bar that landscape mode hid and closes any object action mode. Both
        // steps are skipped when there is no terminal.
        super.onStop();

        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return;
        }

        if (landscapeMode) {
            showActionBar();
        }

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Initialize view data
     *
     * @param view Current view
     * @param state Saved state
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle state) {
        // Sets landscapeMode from the configuration without applying it; updateLandscapeState in
        // onStart does that. It then creates the adapters, wires the buttons to onClick, builds
        // the chart view and makes the current-object icon reset the cursor. Without an activity
        // it returns right after landscapeMode is set.
        super.onViewCreated(view, state);

        // Detect the screen orientation
        boolean landscape;
        try {
            Resources resources = getResources();
            Configuration appConfiguration = resources.getConfiguration();

            landscape = appConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (IllegalStateException e) {
            Journal.add("Charts", "get screen orientation failed [" + e.getMessage() + "]");

            landscape = false;
        }

        // Remember the mode
        landscapeMode = !DisplayUtils.isTablet() && landscape;
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // toolbarAdapter holds the symbols for the popup. The toolbar list gets a separate
        // ToolbarAdapter, whose row order ToolbarItemListener relies on.
        toolbarAdapter = new SelectedRecordAdapter(activity);
        ListView listToolbar = view.findViewById(R.id.toolbar_list);

        // Keep the activity bottom bar to hide it in the full screen mode
        bottomBar = ((BaseActivity)activity).getContentView();
        if (listToolbar != null) {
            listToolbar.setAdapter(new ToolbarAdapter(getActivity()));
            listToolbar.setOnItemClickListener(new ToolbarItemListener());
        }
        // Prepare the period list
        ListView listPeriods = view.findViewById(R.id.period_list);
        if (listPeriods != null) {
            periodAdapter = new PeriodAdapter(getActivity());
            listPeriods.setAdapter(periodAdapter);
            listPeriods.setOnItemClickListener(new PeriodItemListener());
        }
        View cursorCancel = view.findViewById(R.id.chart_button_cross_off);

        cursorCancel.setOnClickListener(this);
        for (int id : new int[] {R.id.chart_button_order, R.id.chart_button_refresh, R.id.chart_button_indicators,
                R.id.chart_button_cross}) {
            final View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        // Builds the chart view now if the terminal and its renderer are ready; otherwise onStart
        // tries again.
        ensureChartView(view);

        View currentObject = view.findViewById(R.id.icon_current_object);

        if (currentObject != null) {
            // A click on the current-object icon sets cursor mode 0 and hides the icon.
            currentObject.setOnClickListener(ChartsFragment::hideCrossCursor);
        }
    }

    /**
     * Update current object icon
     */
    public void updateCurrentObjectIcon() {
        // Works only in cursor mode 1000. It shows the selected object's tool icon and pins it 1
        // px from the top with a right margin of 63 dp plus 1 px. A NullPointerException while
        // loading the image keeps the previous image but still shows the view. onDown hides it
        // again at the next touch.
        final View contentView = getView();
        TerminalInstance terminal = TerminalInstance.getInstance();

        if (terminal == null || terminal.historyChartCursorMode() != 1000
                || contentView == null) {
            return;
        }

        View iconView = contentView.findViewById(R.id.icon_current_object);
        if (iconView != null) {
            try {
                ((ImageView) iconView).setImageResource(DrawingToolIcons.getToolIconRes(terminal.objectSelected()));
            } catch (NullPointerException ignore) {
            }

            iconView.setVisibility(View.VISIBLE);

            final int width = (int) (DisplayUtils.dpToPx(63) + 1);
            final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

            layout.setMargins(0, 1, width, 0);
            iconView.setLayoutParams(layout);
        }
    }

    /**
     * Set up a custom options menu
     *
     * @param menu     App options menu
     * @param inflater Menu inflater instance
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // Adds cross, indicators, objects, symbol and new-order items, each pinned as an action
        // button. Cross, indicators and symbol are disabled when the chart id is 0, objects stays
        // enabled, and new order follows trading permission and chart tradability. The cross item
        // shows the move image in cursor mode 1.
        super.addMenuItems(menu, inflater);

        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null) {
            return;
        }

        final int chart = terminal.getChartId();
        final IconLoader loader = new IconLoader(getContext());
        final int crossMode = terminal.historyChartCursorMode();
        final int crossImageId = crossMode == 1 ?
                R.drawable.ic_chart_move : R.drawable.ic_chart_cross;

        MenuItem item = menu.add(0, R.id.menu_cross, 0, R.string.cross);

        item.setIcon(loader.getIcon(crossImageId));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(chart != 0);

        item = menu.add(0, R.id.menu_indicators, 0, R.string.indicators);
        item.setIcon(loader.getIcon(R.drawable.ic_chart_indicator));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(chart != 0);

        item = menu.add(0, R.id.menu_objects, 0, R.string.objects_title);
        item.setIcon(loader.getIcon(R.drawable.ic_objects));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, R.id.chart_symbol, 0, R.string.symbol);
        item.setIcon(loader.getIcon(R.drawable.ic_change_symbol));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(chart != 0);

        item = menu.add(0, R.id.menu_new_order, 0, R.string.new_order);
        item.setIcon(loader.getIcon(R.drawable.ic_actionbar_new_order));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(terminal.tradeAllowed() && terminal.isChartTradable());
    }
}
