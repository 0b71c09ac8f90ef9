/*
 * Shows the terminal's selected symbols as a list of live quotes, with a rating prompt card above
 * it. Publisher subscriptions drive the updates. One listener lives as long as the view and swaps
 * the adapter when the stored view mode changes. Three more live between onResume and onPause:
 * they reload the list, redraw dirty rows and rebuild the options menu. Taps, long presses and
 * swipes lead to performMenuAction or to SelectedActionListener calls on the hosting activity. The
 * rating card is a small state machine in rateState that onClick advances.
 */
package net.syronix.metatrader4.ui.selected;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.syronix.common.ui.CardView;
import net.syronix.common.ui.RobotoButton;
import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.ui.ListViewStateManager;

import unnamed.PageController;
import unnamed.ChartsSource;
import unnamed.Analytics;
import unnamed.RatePrefs;
import unnamed.ContextMenuBuilder;
import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.MarketWatchAdapter;
import unnamed.ListSwipeHandler;
import unnamed.FintezaEvents;
import unnamed.ScreenNavigator;

public class SelectedFragment extends SelectedBaseFragment
    implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
  // Selected list ui
  private MarketWatchAdapter quotesAdapter;
  private ListView selectedList;
  private View rateLayout;
  private View yesText;
  private View noText;
  private TextView rateText;
  /**
   * Rating prompt step: 0 is the initial question, 1 follows a yes and 2 follows a no. The field
   * outlives the view, so initRateViews can restore the labels for the current step when the view
   * is recreated.
   */
  private int rateState = 0;
  /**
   * Used only by performMenuAction for the new-order command.
   */
  ChartsSource orderLauncher;

  /**
   * Implemented by the host activity. Every handler checks getActivity() against this interface
   * and does nothing when the activity does not implement it.
   */
  public interface SelectedActionListener {
    void openChart(int symbol);

    void openProperties(int symbol);
  }

  public SelectedFragment() {
    super(2);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_selected_symbols, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the subscribe in onViewCreated, so the view-mode listener is bound to the view's
    // lifetime rather than the fragment's.
    Publisher.unsubscribe(32767, globalListener);
  }

  private void onTradeUpdate(int flags, int objId, Object data) {
    inflateOptionsMenu();
  }

  private void onPublisherViewMode(int flags, int objId, Object data) {
    updateViewMode();
  }

  /**
   * Changes the mode by building a new adapter for the stored mode, copying the old adapter into
   * it, closing the old one and rebinding the list. It returns early before onViewCreated, when
   * there is no adapter yet, and when the mode is unchanged: a stored 1 with an adapter already in
   * mode 1 does nothing.
   */
  public void updateViewMode() {
    if (quotesAdapter == null) {
      return;
    }
    int viewMode = Settings.getInt("MarketWatch.ViewMode", 1);
    if (viewMode == quotesAdapter.getViewMode()) {
      return;
    }
    MarketWatchAdapter adapter = new MarketWatchAdapter(quotesAdapter.getContext(), viewMode);
    adapter.copyFrom(quotesAdapter);

    // close previous adapter
    quotesAdapter.close();
    quotesAdapter = adapter;
    // update UI if it has been created
    if (isAdded()) {
      View root = getView();
      if (root == null) {
        return;
      }
      if (selectedList != null) {
        selectedList.setAdapter(quotesAdapter);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menu_symbols) {
      navigator.sendCommand(R.id.content, R.id.nav_symbols_folders, null);
      Analytics.Event.SYMBOLS.send();
      return true;
    }
    if (id == R.id.menu_edit) {
      navigator.sendCommand(R.id.content, R.id.nav_quotes_edit, null);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void addMenuItems(Menu menu, MenuInflater inflater) {
    // A new IconLoader is built on each call, and both items are always shown as actions with
    // their text.
    IconLoader iconLoader = new IconLoader(getContext());
    TerminalInstance terminal = TerminalInstance.getInstance();

    MenuItem add =
        menu.add(Menu.NONE, R.id.menu_symbols, 1, R.string.menu_add);
    add.setIcon(iconLoader.getIcon(R.drawable.ic_menu_add));
    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    // With no terminal instance, Add keeps its default enabled state; otherwise it follows
    // canAddSymbols.
    if (terminal != null) {
      add.setEnabled(terminal.canAddSymbols());
    }

    MenuItem edit =
        menu.add(Menu.NONE, R.id.menu_edit, 1, R.string.menu_edit);
    edit.setIcon(iconLoader.getIcon(R.drawable.ic_edit));
    edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Drops the three subscriptions made in onResume, so list reloads, row redraws and menu
    // rebuilds stop while the fragment is paused.
    Publisher.unsubscribe(10, updateListener);
    Publisher.unsubscribe(11, childRefreshListener);
    Publisher.unsubscribe(1, tradeListener);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A detached or hidden fragment neither reloads its list nor subscribes on resume.
    if (isDetached() || isHidden()) {
      return;
    }
    updateListVisibility();
    Publisher.subscribe(10, updateListener);
    Publisher.subscribe(11, childRefreshListener);
    Publisher.subscribe(1, tradeListener);
  }

  @Override
  public void onStart() {
    super.onStart();
    showNavigation();
    setTitleRes(R.string.tab_quotes);
    // Each start either shows the card and records the showing through RatePrefs.onShown, or hides
    // it. Hiding also resets the step to 0, so the next showing starts from the first question.
    if (rateLayout != null) {
      if (RatePrefs.shouldShow()) {
        rateLayout.setVisibility(View.VISIBLE);
        RatePrefs.onShown();
      } else {
        rateLayout.setVisibility(View.GONE);
        rateState = 0;
      }
    }

    // On tablets, every start also asks the navigator to show a chart in the right-hand pane.
    if (DisplayUtils.isTablet()) {
      navigator.sendCommand(R.id.content_right, R.id.nav_chart, null);
    }
  }

  /**
   * Reloads the terminal's selected symbols, then switches between the list and the empty icon.
   * The adapter gets the data before the isAdded and view checks, so its rows stay current even
   * when no view can be updated. If there is no terminal, or selectedGet returns false, it stops
   * and the adapter keeps its previous data.
   */
  private void updateListVisibility() {
    TerminalInstance terminal = TerminalInstance.getInstance();
    if (terminal == null) {
      return;
    }
    List<SelectedRecord> symbols = new ArrayList<>();
    if (!terminal.selectedGet(symbols)) {
      return;
    }

    quotesAdapter.setData(symbols);

    // check if fragment has been already initialized
    if (!isAdded()) {
      return;
    }

    // check if view exists
    View root = getView();
    if (root == null) {
      return;
    }

    View emptyIcon = root.findViewById(R.id.empty_icon);
    if (selectedList == null || emptyIcon == null) {
      return;
    }

    // The empty icon also hides a non-empty list when accountsIsBasesVisible is false. For
    // example, 5 symbols with that flag false still show only the icon.
    if (symbols.size() <= 0 || !terminal.accountsIsBasesVisible()) {
      selectedList.setVisibility(View.GONE);
      emptyIcon.setVisibility(View.VISIBLE);
    } else {
      emptyIcon.setVisibility(View.GONE);
      selectedList.setVisibility(View.VISIBLE);
    }
  }

  private void onPublisherRefresh(int flags, int objId, Object data) {
    updateListVisibility();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Nothing happens unless the host implements SelectedActionListener, and that check comes
    // before the phone branch as well.
    final FragmentActivity activity = getActivity();
    if (!(activity instanceof SelectedActionListener)) {
      return;
    }
    final SelectedActionListener listener = (SelectedActionListener) activity;

    // Can create the context menu
    if (!DisplayUtils.isTablet()) {
      parent.showContextMenuForChild(view);
      return;
    }

    SelectedRecord selected = (SelectedRecord) quotesAdapter.getItem(position);
        if (selected != null) {
          listener.openChart(selected.symbolId);
        }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Returns true so the long press counts as handled once the dialog is shown. It returns false
    // when there is no terminal, activity or record.
    final TerminalInstance terminal = TerminalInstance.getInstance();
    final Context context = getActivity();
    if (terminal == null || context == null) return false;

    final SelectedRecord selected = (SelectedRecord) quotesAdapter.getItem(position);
    if (selected == null) {
      return false;
    }

    // The menu offers the opposite of the current mode. With the default 1 the title is "simple";
    // with 0 it is "extended". updateViewMode reads with the same default 1, so an unset key is
    // treated alike there.
    int modeTitle =
        Settings.getInt("MarketWatch.ViewMode", 1) == 0
            ? R.string.view_mode_extended
            : R.string.view_mode_simple;

    final ContextMenuBuilder menu = new ContextMenuBuilder(context);
    // New order is added disabled unless trading is allowed, the symbol is tradable and the spread
    // is not negative; a spread of exactly 0 still enables it.
    menu.addItem(
        context.getString(R.string.menu_new_order),
        R.id.menu_selected_new_order,
        terminal.tradeAllowed() && terminal.selectedIsTradable(selected.symbolId) && (selected.getSpread() >= 0));
    // The chart entry is added only on phones, because on tablets a plain tap already opens the
    // chart.
    if (!DisplayUtils.isTablet()) {
      menu.addItem(context.getString(R.string.menu_chart), R.id.menu_chart);
    }
    menu.addItem(context.getString(R.string.menu_symbol_info), R.id.menu_properties);
    menu.addItem(context.getString(modeTitle), R.id.menu_mode);

    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
    alert.setTitle(selected.symbol);
    // which is a position in the dialog's list, not a command. Positions shift because the chart
    // item is missing on tablets, so onContextMenuChosen maps the position back through
    // menu.getCommand.
    alert.setAdapter(
        menu, (dialog, which) -> onContextMenuChosen(selected, menu, dialog, which));
    final AlertDialog dialog = alert.create();
    dialog.show();
    return true;
  }

  private void onContextMenuChosen(
      SelectedRecord selected, ContextMenuBuilder menu, DialogInterface dialog, int which) {
    int id = menu.getCommand(which);
    performMenuAction(selected, id);
    dialog.dismiss();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Uses the same key and default mode 1 as updateViewMode and the menu toggle, so an unset key
    // means mode 1 everywhere.
    quotesAdapter =
        new MarketWatchAdapter(
            getActivity(),
            Settings.getInt("MarketWatch.ViewMode", 1));

    //  Selected list
    selectedList = view.findViewById(R.id.selected_list);
    if (selectedList != null) {
      ListViewStateManager manager =
          new ListViewStateManager(selectedList, R.id.list_view_state_quotes);
      manager.attachToLifecycle(getViewLifecycleOwner());
      selectedList.setAdapter(quotesAdapter);
      selectedList.setOnItemClickListener(this);
      // slide touch handler
      if (!DisplayUtils.isTablet()) {
        selectedList.setOnTouchListener(new SelectedTouchListener(selectedList));
      }
      selectedList.setOnItemLongClickListener(this);
    }

    // Subscribed once per created view and removed in onDestroyView.
    Publisher.subscribe(32767, globalListener);
    initRateViews(view);
    Analytics.Event.MARKET_WATCH.send();
  }

  /**
   * Sets the label texts from rateState, so a view recreated mid-prompt shows the same step. It
   * then wires the yes and no views to onClick and gives both buttons and both cards one shared
   * minimum width. If any of the five views is missing, the texts may still be set, but no
   * listeners or widths are applied.
   */
  private void initRateViews(View view) {
    rateLayout = view.findViewById(R.id.rate_layout);
    yesText = view.findViewById(R.id.text_yes);
    noText = view.findViewById(R.id.text_no);
    rateText = view.findViewById(R.id.rate_text);
    if (rateState != 0) {
      setTextSafe(yesText, R.string.rate_it);
      setTextSafe(noText, R.string.rate_not_now);
      if(rateState == 1) {
        setTextSafe(rateText, R.string.rate_hint);
      } else if (rateState == 2) {
        setTextSafe(rateText, R.string.rate_us);
      }
    } else {
      setTextSafe(yesText, R.string.rate_yes);
      setTextSafe(noText, R.string.rate_no);
      setTextSafe(rateText, R.string.rate_text);
    }

    CardView cardViewNo = view.findViewById(R.id.cardview_no);
    CardView cardViewYes = view.findViewById(R.id.cardview_yes);
    if (yesText == null || noText == null || rateText == null || cardViewNo == null || cardViewYes == null) return;
    yesText.setOnClickListener(this);
    noText.setOnClickListener(this);

    // The width is the widest of the four possible labels plus the yes view's horizontal padding,
    // so the buttons keep their size when onClick swaps labels. For example, a widest label of 120
    // px with 16 px padding on each side gives 152 px.
    int width = measureRateButtonWidth(yesText) + (yesText.getPaddingLeft() + yesText.getPaddingRight());
    cardViewNo.setMinimumWidth(width);
    cardViewYes.setMinimumWidth(width);
    yesText.setMinimumWidth(width);
    noText.setMinimumWidth(width);
  }

  private final ScreenNavigator updateListener =
    (int flags, int objId, Object data) -> onPublisherRefresh(flags, objId, data);

  /**
   * Redraws only the list's current child views, each only if dirty. Every child is cast to
   * BaseSelectedView, so every row view must be of that type.
   */
  private final ScreenNavigator childRefreshListener =
    (int type, int flags, Object object) -> {
      // Refresh only if the adapter is active
      if (!quotesAdapter.isActive()) return;
      // do not refresh if the fragment is not with the view
      if (getView() == null) return;
      // refresh all child views
      if (selectedList != null) {
        for (int i = 0; i < selectedList.getChildCount(); i++) {
          ((BaseSelectedView) selectedList.getChildAt(i)).refreshIfDirty();
        }
      }
    };

  private final ScreenNavigator globalListener =
    this::onPublisherViewMode;

  ScreenNavigator tradeListener =
    this::onTradeUpdate;

  @Override
  public void onClick(View view) {
    // Advances the rating prompt. Yes at step 0 moves to 1, and no at step 0 moves to 2. Yes at 1
    // reports to the store event and opens the store page. Yes at 2 reports, closes the prompt and
    // opens the feedback screen. No at 1 or 2 reports a rejection and closes the prompt.
    TerminalInstance terminal = TerminalInstance.getInstance();
    Context c = getActivity();
    if (view == null || terminal == null || c == null) return;

    // Holds lastUpdateTime in seconds, or -1 if the package lookup fails; this value is sent with
    // every review event.
    long installTime = -1;
    try {
      PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
      installTime = packageInfo.lastUpdateTime;
      installTime /= 1000;
    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
    }
    final int id = view.getId();
    if (id == R.id.text_yes) {
      if (rateState == 0) {
        setTextSafe(yesText, R.string.rate_it);
        setTextSafe(noText, R.string.rate_not_now);
        setTextSafe(rateText, R.string.rate_hint);
        rateState = 1;
      } else if (rateState == 1) {
        // The reported time adds the time since the card was last shown to the stored total, and
        // the count is sent one higher. For example, total 300, last shown at 1000 and clicked at
        // 1060 report 360, and a stored count of 2 is sent as 3.
        long time = System.currentTimeMillis() / 1000;
        FintezaEvents.reviewAppStore(RatePrefs.getTotalTime() + time - RatePrefs.getLastShownTime(),
          RatePrefs.getCount() + 1,
          installTime);
        openMarketPage();
      } else if (rateState == 2) {
        FintezaEvents.reviewTechsupport(RatePrefs.getTotalTime(), RatePrefs.getCount(), installTime);
        resetRateState();
        RatePrefs.onFeedback();
        openSendDescription();
      }
    } else if (id == R.id.text_no) {
      if (rateState == 0) {
        setTextSafe(yesText, R.string.rate_it);
        setTextSafe(noText, R.string.rate_not_now);
        setTextSafe(rateText, R.string.rate_us);
        rateState = 2;
      } else if (rateState == 1 || rateState == 2) {
        FintezaEvents.reviewReject(RatePrefs.getTotalTime(), RatePrefs.getCount(), installTime);
        resetRateState();
      }
    }
  }

  /**
   * Returns the card to step 0 with the initial labels, hides it and tells RatePrefs it was
   * closed. The feedback and rejection paths use this; the store path instead hides the card
   * itself and calls onRated.
   */
  private void resetRateState() {
    rateState = 0;
    setTextSafe(noText, R.string.rate_no);
    setTextSafe(yesText, R.string.rate_yes);
    setTextSafe(rateText, R.string.rate_text);
    if (rateLayout != null) {
      rateLayout.setVisibility(View.GONE);
    }
    RatePrefs.onClosed();
  }

  // Measurement width of rate button
  private int measureRateButtonWidth(View yesText) {
    // Measures with the view's own Paint when it is a RobotoButton or RobotoTextView, so the font
    // matches; otherwise it uses a default Paint. It returns the largest width among the four
    // labels.
    Paint textPaint = null;
    if (yesText instanceof RobotoButton) {
      textPaint = ((RobotoButton) yesText).getPaint();
    } else if (yesText instanceof RobotoTextView) {
      textPaint = ((RobotoTextView) yesText).getPaint();
    } else {
      textPaint = new Paint();
    }
    Rect textBounds = new Rect();
    DisplayMetrics dimension = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dimension);
    textPaint.getTextBounds(
        getString(R.string.rate_yes), 0, getString(R.string.rate_yes).length(), textBounds);
    // Adds the left bearing to the bounds width, so text that starts right of the origin is fully
    // counted; for example, left 2 and width 80 give 82.
    int yesWidth = textBounds.width() + textBounds.left;
    textPaint.getTextBounds(getString(R.string.rate_no), 0, getString(R.string.rate_no).length(), textBounds);
    int noWidth = textBounds.width() + textBounds.left;
    textPaint.getTextBounds(
        getString(R.string.rate_not_now), 0, getString(R.string.rate_not_now).length(), textBounds);
    int notNowWidth = textBounds.width() + textBounds.left;
    textPaint.getTextBounds(getString(R.string.rate_it), 0, getString(R.string.rate_it).length(), textBounds);
    int rateItWidth = textBounds.width() + textBounds.left;
    int width = Math.max(yesWidth, noWidth);
    int secondWidth = Math.max(notNowWidth, rateItWidth);
    return Math.max(width, secondWidth);
  }

  private void performMenuAction(SelectedRecord selected, int action) {
    // Every command, including the mode toggle, is skipped when the host does not implement
    // SelectedActionListener.
    FragmentActivity activity = getActivity();
    if (!(activity instanceof SelectedActionListener)) return;
    SelectedActionListener listener = (SelectedActionListener) activity;

    if (action == R.id.menu_selected_new_order) {
      if (selected != null) {
        orderLauncher.newOrder(selected.symbol);
      }
    } else if (action == R.id.menu_chart) {
      if (selected != null) {
        listener.openChart(selected.symbolId);
      }
    } else if (action == R.id.menu_properties) {
      if (selected != null) {
        listener.openProperties(selected.symbolId);
      }
    } else if (action == R.id.menu_mode) {
      int mode = Settings.getInt("MarketWatch.ViewMode", 1);
      // Toggles the mode: 1 becomes 0 and any other value becomes 1. The new value is saved before
      // updateViewMode reads it back.
      mode = mode == 1 ? 0 : 1;
      Settings.putInt("MarketWatch.ViewMode", mode);
      updateViewMode();
    }
  }

  PageController navigator;

  /**
   * Sets the text only when the target is a TextView, so a null view is skipped by the instanceof
   * check. The listed exceptions are swallowed, leaving the text unchanged.
   */
  private void setTextSafe(View target, int id) {
    try {
      if (target instanceof TextView) {
        ((TextView) target).setText(id);
      }
    } catch (IllegalStateException | NullPointerException | Resources.NotFoundException ex) {
      // do nothing
    }
  }

  private void openSendDescription() {
    int id = R.id.content;
    // On tablets the feedback screen opens in the dialog container instead of the main content.
    if (DisplayUtils.isTablet()) {
      id = R.id.content_dialog;
    }
    navigator.sendCommand(id, R.id.nav_send_description, null);
  }

  // Open google play market for rating application
  private void openMarketPage() {
    Context c = getActivity();
    if (c == null) {
      return;
    }
    final String appPackageName = c.getPackageName();
    if (TextUtils.isEmpty(appPackageName)) {
      return;
    }
    // Tries the market: scheme first. If no app handles it, the failure is logged to the Journal
    // and the web store page is opened instead.
    try {
      final Uri parsed = Uri.parse("market://details?id=" + appPackageName);
      final Intent intent = new Intent(Intent.ACTION_VIEW, parsed);
      intent.addFlags(
          Intent.FLAG_ACTIVITY_NO_HISTORY
              | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      c.startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      Journal.add("Android", "Unable to open market application");
      final Uri parsed = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
      c.startActivity(new Intent(Intent.ACTION_VIEW, parsed));
    }
    // Reached after either launch succeeds. It hides the card and records the rating, but leaves
    // rateState at 1, unlike resetRateState.
    if (rateLayout != null) {
      rateLayout.setVisibility(View.GONE);
    }
    RatePrefs.onRated();
  }

  /**
   * Row swipe handling, installed only on phones, with both enableSwipe flags set to true.
   */
  private class SelectedTouchListener extends ListSwipeHandler {

    public SelectedTouchListener(ListView owner) {
      super(owner);
      enableSwipe(true, true);
    }

    @Override
    protected void onStatusChanged(int status) {
      super.onStatusChanged(status);
      // Acts only on status 4. A swipe in direction 1 opens the chart for the swiped row; any
      // other direction opens the trade screen.
      if (status != 4) {
        return;
      }
      if (getDirection() == 1) {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof SelectedActionListener)) {
          return;
        }
        final SelectedActionListener listener = (SelectedActionListener) activity;
        // open chart
        int position = getPosition();
        SelectedRecord selected = (SelectedRecord) quotesAdapter.getItem(position);
            if (selected != null) {
              listener.openChart(selected.symbolId);
            }
      } else {
        // open trade
            navigator.sendCommand(R.id.content, R.id.nav_trade, null);
          }
        }
      }
}
