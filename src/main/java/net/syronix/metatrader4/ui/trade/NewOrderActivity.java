/*
 * Drives a step-by-step order entry screen. onCreate builds a TradeTransaction or takes one from
 * the intent, finds the SelectedRecord for its symbol and picks a wizard step, which
 * createFragment maps to an order fragment. On narrow screens each later step is a new instance of
 * this activity, started with the transaction, action and step as extras; a RESULT_OK from a child
 * finishes every instance in the chain. On wide screens an OrderTypeFragment stays in the left
 * panel and each step replaces the content fragment in place. While quotes are subscribed,
 * terminal events refresh bid and ask, and fragments read shared state through the getters and
 * button helpers.
 */
package net.syronix.metatrader4.ui.trade;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Preferences;
import net.syronix.metatrader4.tools.TextFormat;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeSymbol;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.trade.fragments.ButtonSpec;
import net.syronix.metatrader4.ui.trade.fragments.OrderCloseByFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderFragmentBase;
import net.syronix.metatrader4.ui.trade.fragments.OrderInstantFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderMarketFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderPendingFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderRequestFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderSLTPFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderSendFragment;
import net.syronix.metatrader4.ui.trade.fragments.OrderTypeFragment;

/**
 * Serves as click listener for every button added by showFragment and as the terminal listener for
 * quote subscriptions; both are forwarded to orderFragment.
 */
public class NewOrderActivity extends MetaTraderBaseActivity implements
    View.OnClickListener,
    TerminalListener {
  /**
   * Shared by every step: it is passed to child steps as a parcelable extra, and resolveWizardStep
   * replaces it when the trade context is busy.
   */
  private TradeTransaction transaction; // Trade request
  private SelectedRecord selectedRecord; // Selected instrument
  /**
   * Content fragment last passed to showFragment; it stays null until then, so onResume, onClick
   * and onTerminalEvent check it first.
   */
  private OrderFragmentBase orderFragment;

  /**
   * Both helpers are built with this during field initialization, before onCreate has run.
   */
  protected final ButtonsState buttonsState = new ButtonsState(this);
  protected final OrderSource orderSource = new OrderSource(this);
  protected PriceKeyboard priceKeyboard;

  /**
   * Read from the "action" extra with default 0, which resolveWizardStep sends to its default
   * branch and step 0.
   */
  private int action; // Order action
  /**
   * True when the configuration reports HARDKEYBOARDHIDDEN_NO; onConfigurationChanged recomputes
   * it with the same test.
   */
  boolean keyboardHidden = false;

  // Colors
  private int colorUp;
  private int colorDown;
  /**
   * Remembers whether updatePrices disabled the whole button bar, so the bar is toggled only when
   * quote validity changes.
   */
  private boolean buttonsDisabled = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Intent intent;
    Terminal terminal;
    Resources resources;
    Configuration configuration;

    intent = getIntent();
    terminal = Terminal.getInstance();

    super.onCreate(savedInstanceState);

    // Terminal is unavailable
    if (terminal == null || !terminal.tradeAllowed()) {
      // No return is needed, because all remaining setup sits in the else branch.
      finish();
    } else {
      // Keyboard
      configuration = getResources().getConfiguration();
      keyboardHidden = configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;

      // Resources
      resources = getResources();
      colorUp = resources.getColor(R.color.color_direction_up);
      colorDown = resources.getColor(R.color.color_direction_down);

      // Layout
      if (isWideLayout()) {
        setContentView(R.layout.activity_order_wide);

        // Force landscape orientation on tablets
        setRequestedOrientation(Build.VERSION.SDK_INT > 8 ?
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        setContentView(R.layout.activity_order);

        // Force portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      // Trade transaction
      if (intent.hasExtra("trade_transaction")) {
        // A transaction passed by startWizardStep is used as is, so the lot-size default below is
        // skipped for it.
        transaction = intent.getParcelableExtra("trade_transaction");
      } else {
        transaction = new TradeTransaction(); // Trade request

        // Modify existing order
        if (intent.hasExtra("order")) {
          // If no order with that number exists, the transaction keeps a null symbol and the check
          // further down finishes the activity.
          TradeRecord order = terminal.tradeGet(intent.getIntExtra("order", -1));
          if (order != null) {
            transaction.price = order.openPrice;
            transaction.stopLoss = order.stopLoss;
            transaction.order = order.order;
            transaction.type = order.type;
            transaction.volume = order.volume;
            transaction.expiration = order.expiration;
            transaction.takeProfit = order.takeProfit;
            transaction.symbol = order.symbol;
            transaction.digits = order.digits;

            // Each MQString is set, used for one selectedGet lookup and then released; the same
            // pattern repeats throughout this class.
            MQString symbol = new MQString();
            symbol.set(order.symbol);
            selectedRecord = terminal.selectedGet(symbol);
            symbol.release();
          }

          // Create order from scratch
        } else {
          MQString symbol = new MQString();

          // The assignment stores the extra in transaction.symbol; the terminal default symbol is
          // used only for the lookup when the extra is missing.
          if ((transaction.symbol = intent.getStringExtra("symbol")) == null) {
            symbol.set(terminal.getDefaultSymbol());
          } else {
            symbol.set(transaction.symbol);
          }

          SelectedRecord record = terminal.selectedGet(symbol);
          symbol.release();

          // A found record overrides the symbol and supplies digits; if nothing was found and no
          // extra was given, the record at index 0 is used instead.
          if (record != null) {
            transaction.symbol = record.symbol;
            transaction.digits = record.digits;
          }
          if (transaction.symbol == null) {
            SelectedRecord first = terminal.selectedGetAt(0);
            if (first != null) {
              transaction.symbol = first.symbol;
              transaction.digits = first.digits;
            }
          }
        }

        // Default Lot size
        if (transaction.volume <= 0) {
          // Only an empty volume gets the saved lot size (100 if none is saved), so a modified
          // order keeps its own volume.
          transaction.volume = Preferences.getInt("Trade.Volume", 100);
        }
      }

      // Set predefined trade settings
      transaction.deviation = Preferences.getInt("Trade.Deviation", 0);

      // Use specified symbol or default one
      if (selectedRecord == null) {
        // For new orders selectedRecord is still null at this point, so the record is looked up
        // again from the resolved symbol.
        if (transaction.symbol == null) {
          Journal.add("Terminal", "Can't obtain symbol for order %1$d", transaction.order);
          finish();
          return;
        }

        MQString symbol = new MQString();
        symbol.set(transaction.symbol);
        selectedRecord = terminal.selectedGet(symbol);
        symbol.release();
      }

      // The lookup can still fail when the symbol is not in the terminal's selected list.
      if (selectedRecord == null) {
        finish();
      } else {

        // Order action
        action = intent.getIntExtra("action", 0);

        // Get wizard step
        int wizardStep = getIntent().getIntExtra("wizard_step", -1);
        // Only the first launch lacks the extra; child steps started by startWizardStep always
        // carry their step.
        if (wizardStep == -1) wizardStep = resolveWizardStep();

        // Order instrument
        if (selectedRecord != null) {
          setSymbol(selectedRecord.symbol);
        }

        // Action title
        updateActionTitle(false);

        // Order fragments
        if (!isWideLayout()) {
          // Step 0 gives null from createFragment on narrow layout, and showFragment then
          // substitutes an OrderTypeFragment.
          showFragment(createFragment(wizardStep));
        } else {
          // Trade type selector for wide layout
          setTitle(R.string.order);
          getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.left_panel, new OrderTypeFragment())
              .commitAllowingStateLoss();

          // Disable trade controls
          disableControls();
          // Wide layout subscribes here directly, because onResume subscribes only when
          // orderFragment shows quotes.
          subscribeQuotes();
        }

        // Keyboard
        priceKeyboard = new PriceKeyboard(this);
        priceKeyboard.setVisibility(View.GONE);
        // If the layout has no keyboard frame, the keyboard is created but never attached.
        FrameLayout keyboardFrame = (FrameLayout) findViewById(R.id.price_keyboard_frame);
        if (keyboardFrame != null) {
          FrameLayout.LayoutParams kbdParams =
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
          kbdParams.gravity = Gravity.BOTTOM;
          keyboardFrame.addView(priceKeyboard, kbdParams);
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    keyboardHidden = newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
  }

  // Select the first wizard step for the current action
  private int resolveWizardStep() {

    // A busy trade context wins: its pending transaction replaces the current one and step 7
    // (send) is returned. Otherwise actions 1 and 2 go on to the execution-mode check, action 3
    // sets step 6 before that check, action 4 returns at once, and any other action returns 0.
    int wizard_step = 0;

    Terminal terminal = Terminal.getInstance();

    if (terminal.tradeContextBusy()) {
      transaction = terminal.tradeContextTransaction();
      wizard_step = 7; // Send trade request
    } else {
      switch (action) {
        case 1:
        case 2:
          break;
        case 3:
          wizard_step = 6; // Close by
          break;
        case 4:
          // Modify action: both branches set transType 71; a type of at most 1 opens the
          // stop-loss/take-profit step 5, and any other type opens the pending step 2.
          if (transaction.type <= 1) {
            transaction.transType = 71;
            return 5;
          }
          transaction.transType = 71;
          return 2;
        default:
          return wizard_step;
      }
      // The execution mode chooses transType: mode 2 gives 70, mode 1 gives 68 if the volume fits
      // maxVolume (a maxVolume of 0 skips the limit), and any other mode gives 69. Only action 1
      // takes the matching step 3, 1 or 4, so action 2 returns 0 and action 3 keeps 6. Example:
      // mode 1, maxVolume 500, volume 1000 gives 69 and step 4. With no tradable symbol, transType
      // is left unchanged.
      TradeSymbol tradeSymbol = terminal.selectedGetTradable(selectedRecord.id);
      if (tradeSymbol != null) {
        if (tradeSymbol.executionMode == 2) {
          transaction.transType = 70;
          if (action == 1) wizard_step = 3;
        } else if (tradeSymbol.executionMode == 1 && (tradeSymbol.maxVolume == 0 || transaction.volume <= tradeSymbol.maxVolume)) {
          transaction.transType = 68;
          if (action == 1) wizard_step = 1;
        } else {
          transaction.transType = 69;
          if (action == 1) wizard_step = 4;
        }
      }
    }

    return wizard_step;
  }

  @Override
  protected final boolean isWizardLayout() {
    return isWideLayout();
  }

  @Override
  protected final int getThemeStyle() {
    // The light style is used only for the wide layout on API 11 to 13; every other case gets the
    // base theme.
    if (!isWideLayout() || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ||
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      return super.getThemeStyle();
    return R.style.MainActivityStyleLight;
  }

  // Subscribe to price changes
  @Override
  protected void onResume() {
    super.onResume();
    // Subscribing again only when the current fragment shows quotes, while onPause always
    // unsubscribes.
    if (orderFragment != null && (orderFragment.showsQuotes() == true)) {
      subscribeQuotes();
    }
  }

  // Unsubscribe from price changes
  @Override
  protected void onPause() {
    super.onPause();
    unsubscribeQuotes();
  }

  // Back key closes the price keyboard
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // An open price keyboard takes the back key and is closed through buttonsState instead of
    // leaving the step.
    if (keyCode == KeyEvent.KEYCODE_BACK && priceKeyboard.isOpen()) {
      buttonsState.closeKeyboard();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  // Home button closes the activity
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Steps 1 to 7 map to instant, pending, market, request, SL/TP, close-by and send; any other
   * step gives the type selector on wide layout and null otherwise.
   */
  private OrderFragmentBase createFragment(int wizardStep) {
    OrderFragmentBase fragment;

    switch (wizardStep) {
      case 1:
        fragment = new OrderInstantFragment();
        break;
      case 2:
        fragment = new OrderPendingFragment();
        break;
      case 3:
        fragment = new OrderMarketFragment();
        break;
      case 4:
        fragment = new OrderRequestFragment();
        break;
      case 5:
        fragment = new OrderSLTPFragment();
        break;
      case 6:
        fragment = new OrderCloseByFragment();
        break;
      case 7:
        fragment = new OrderSendFragment();
        break;
      default:
        fragment = isWideLayout() ? new OrderTypeFragment() : null;
    }

    return fragment;
  }

  private void showFragment(OrderFragmentBase fragment) {
    View ctrl;

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
        .setTransitionStyle(FragmentTransaction.TRANSIT_NONE);

    // Show fragment
    if (fragment == null) {
      // A null fragment becomes the type selector, and this path leaves the quotes view and
      // subscription untouched.
      fragment = new OrderTypeFragment();
    } else if (fragment.showsQuotes()) {
      ctrl = findViewById(R.id.quotes);
      if (ctrl != null) {
        ctrl.setVisibility(View.VISIBLE);
      }
      // Reset subscription to display quotes on Wide layout.
      if (isWideLayout()) {
        unsubscribeQuotes();
        subscribeQuotes();
      }
    }
    transaction.replace(R.id.order_content, fragment).commitAllowingStateLoss();
    // Set before the buttons are built, so onClick forwards their ids to the new fragment.
    orderFragment = fragment;

    // Buttons
    ViewGroup buttonBar = (ViewGroup) findViewById(R.id.order_buttons);
    // The local FragmentTransaction shadows the field, so the trade transaction is reached through
    // this.
    ButtonSpec[] descriptions = fragment.getButtons(action, this.transaction);
    LayoutInflater inflater = getLayoutInflater();

    // When the bar or specs are missing, the method returns before buttonsState.update is called.
    if (buttonBar == null || descriptions == null || inflater == null)
      return;

    // Attach buttons
    buttonBar.removeAllViews();
    for (int i = 0; i < descriptions.length; ++i) {
      ButtonSpec spec = descriptions[i];

      // Separator
      if (i > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        inflater.inflate(R.layout.control_buttons_separator, buttonBar, true);
      }

      // Button
      Button button;
      // Style 1 inflates a blue button, style 2 a red one and any other value the default one,
      // each with a wide variant.
      switch (spec.style) {
        case 1:
          button = (Button) inflater.inflate
              (isWideLayout() ? R.layout.control_button_blue_wide : R.layout.control_button_blue, buttonBar, false);
          break;
        case 2:
          button = (Button) inflater.inflate
              (isWideLayout() ? R.layout.control_button_red_wide : R.layout.control_button_red, buttonBar, false);
          break;
        default:
          button = (Button) inflater.inflate
              (isWideLayout() ? R.layout.control_button_wide : R.layout.control_button, buttonBar, false);
          break;
      }

      button.setText(spec.text);
      // The spec id is what setButtonEnabled, setButtonVisible and setButtonText search for, and
      // what onClick hands to the fragment.
      button.setId(spec.id);
      button.setOnClickListener(this);

      if (!spec.visible) {
        button.setVisibility(View.GONE);
      }
      if (!spec.enabled) {
        button.setEnabled(false);
      }

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Equal weights with zero width split the bar evenly; for example, three specs give each
      // button a weight of 1/3. Buttons set to GONE take no space, so the visible ones share it
      // equally.
      params.weight = 1.0f / (float) descriptions.length;
      buttonBar.addView(button, params);
    }
    buttonsState.update();
  }

  public final void advanceWizard() {
    int step;

    // Maps transType to a step: 64 or 68 gives 1, 65 or 69 gives 4, 66 or 70 gives 3, 67 gives 2,
    // and anything else gives 0.
    switch (transaction.transType) {
      case 64:
      case 68:
        step = 1;
        break;
      case 65:
      case 69:
        step = 4;
        break;
      case 66:
      case 70:
        step = 3;
        break;
      case 67:
        step = 2;
        break;
      default:
        step = 0;
        break;
    }

    if (!isWideLayout()) {
      // On narrow layout a new activity is started even for step 0.
      startWizardStep(step);
    } else {
      // The step is taken from transType before resolveWizardStep can rewrite it. Example: action
      // 2 with transType 68 gives step 1, resolve returns 0, and the instant fragment is shown. A
      // nonzero result shows that step instead, and the left panel is locked for actions other
      // than 1 and 2.
      int wizardStep = resolveWizardStep();
      if (wizardStep == 0) {
        if (step != 0) {
          showFragment(createFragment(step));
        }
      } else {
        OrderTypeFragment leftPanel = (OrderTypeFragment) getSupportFragmentManager().findFragmentById(R.id.left_panel);
        if (leftPanel != null) {
          if (action != 1 && action != 2) {
            leftPanel.disableControls();
          }
        }
        showFragment(createFragment(wizardStep));
      }
    }
  }

  // Open "Send order" step
  public final void openSendStep() {
    if (transaction == null) finish();
    if (isWideLayout()) {
      OrderTypeFragment leftPanel;

      leftPanel = (OrderTypeFragment) getSupportFragmentManager().findFragmentById(R.id.left_panel);
      if (leftPanel != null) {
        // Settings are saved before the left panel is locked and step 7 is shown; the narrow path
        // saves inside startWizardStep.
        saveTradeSettings();
        leftPanel.disableControls();
      }
      showFragment(createFragment(7));
    } else {
      startWizardStep(7);
    }
  }

  private void startWizardStep(int step) {
    // The saved preferences become the defaults read by the next onCreate; the child is started
    // with request code 0 and gets the current transaction.
    saveTradeSettings();
    Intent intent = new Intent(this, NewOrderActivity.class);
    intent.putExtra("trade_transaction", transaction); // Trade transaction
    intent.putExtra("action", action);
    intent.putExtra("wizard_step", step);
    startActivityForResult(intent, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A successful child returns RESULT_OK, and this activity passes it up, so the whole chain of
    // steps closes; a cancelled child leaves this step open.
    if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK);
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  // Instrument
  public final void setSymbol(String symbol) {
    // symbol_title is used without a null check, so both layouts need that view.
    TextView symbolName = (TextView) findViewById(R.id.symbol_title);
    symbolName.setText(symbol);

    // On wide layout selectedRecord is looked up again from transaction.symbol rather than from
    // the argument.
    if (isWideLayout()) {
      MQString string = new MQString();
      string.set(transaction.symbol);
      Terminal terminal = Terminal.getInstance();
      if (terminal != null) {
        selectedRecord = terminal.selectedGet(string);
      }
      string.release();
    }
  }

  // Set action title
  public final void updateActionTitle(final boolean showPriceOnly) {
    TextView priceView = (TextView) findViewById(R.id.action_title);
    if (priceView != null) {
      // Example: with transType 71 the title reads "description, type volume"; otherwise it reads
      // "description, volume". Volume is added only on narrow layout, when it is positive and
      // transType is below 73.
      StringBuilder title = new StringBuilder(transaction.getDescription(this));
      boolean buyType = false;

      if (!showPriceOnly) {
        // order type
        if (transaction.transType == 71) {
          title.append(", ");
          buyType = true;

          title.append(TradeRecord.getTypeName(transaction.type));
        }

        // volume
        if (!isWideLayout() && transaction.volume > 0 && transaction.transType < 73) {
          if (!buyType)
            title.append(", ");
          else
            title.append(' ');
          TextFormat.appendVolume(title, transaction.volume);
        }
      }

      priceView.setText(title.toString());
    }

    // Advance wizard to the next step based on the
    // new order action
    if (isWideLayout()) advanceWizard();
  }

  // Trade transaction
  public final TradeTransaction getTransaction() {
    return transaction;
  }

  public final SelectedRecord getSelectedRecord() {
    return selectedRecord;
  }

  public final OrderSource getOrderSource() {
    return orderSource;
  }

  public final ButtonsState getButtonsState() {
    return buttonsState;
  }

  public final boolean isPriceKeyboardVisible() {
    return priceKeyboard.isOpen();
  }

  public final int getAction() {
    return action;
  }

  // Buttons
  public final void setButtonEnabled(int id, boolean enabled) {
    ViewGroup parent = (ViewGroup) findViewById(R.id.order_buttons);
    // The scan runs from the last child and stops at the first id match, so at most one view is
    // changed.
    for (int i = parent.getChildCount() - 1; i >= 0; --i) {
      View view = parent.getChildAt(i);
      if (view.getId() == id) {
        view.setEnabled(enabled);
        break;
      }
    }
  }

  public final void setButtonVisible(int id, boolean visible) {
    ViewGroup parent = (ViewGroup) findViewById(R.id.order_buttons);
    for (int i = parent.getChildCount() - 1; i >= 0; --i) {
      View view = parent.getChildAt(i);
      if (view.getId() == id) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        break;
      }
    }
  }

  private void setAllButtonsEnabled(boolean enabled) {
    ViewGroup parent = (ViewGroup) findViewById(R.id.order_buttons);
    // Every child is changed, separators included.
    for (int i = parent.getChildCount() - 1; i >= 0; --i) {
      View view = parent.getChildAt(i);
      view.setEnabled(enabled);
    }
  }

  public final void setButtonText(int id, int textId) {
    ViewGroup parent = (ViewGroup) findViewById(R.id.order_buttons);
    for (int i = parent.getChildCount() - 1; i >= 0; --i) {
      View view = parent.getChildAt(i);
      if (view.getId() == id) {
        Button button;
        try {
          // A view with that id that is not a Button makes the method return without changes.
          button = (Button) view;
        } catch (ClassCastException e) {
          return;
        }
        button.setText(textId);
        break;
      }
    }
  }

  // Subscribe to and unsubscribe from currency quotes
  private void subscribeQuotes() {
    Terminal terminal = Terminal.getInstance();
    if (terminal != null && selectedRecord != null) {
      // Prices are drawn at once only when selectedUpdate reports a change; the listener is then
      // registered for events 11 and 10.
      if (terminal.selectedUpdate(selectedRecord.id, selectedRecord)) {
        updatePrices();
      }
      Terminal.subscribe((short) 11, this);
      Terminal.subscribe((short) 10, this);
    }
  }

  private void unsubscribeQuotes() {
    Terminal terminal = Terminal.getInstance();
    if (terminal != null) {
      Terminal.unsubscribe((short) 11, this);
      Terminal.unsubscribe((short) 10, this);
    }
  }

  // Callback on a button click
  @Override
  public void onClick(View view) {
    // Each button's id goes to the current fragment, which decides the action.
    if (orderFragment != null) {
      orderFragment.onButtonClick(view.getId());
    }
  }

  // Save trade transaction
  private void saveTradeSettings() {
    if (transaction != null) {
      // Trade.Volume and Trade.Deviation are the keys onCreate reads back as defaults.
      Preferences.putString("Trade.SymbolName", transaction.symbol); // Symbol
      Preferences.putInt("Trade.Volume", transaction.volume); // Volume
      Preferences.putInt("Trade.Deviation", transaction.deviation); // Deviation
    }
  }

  //--- Draw quotes
  private boolean updatePrices() {
    TextView view;

    if (selectedRecord == null)
      return false;

    // Bid
    view = (TextView) findViewById(R.id.bid);
    if (view != null) {
      // A zero price shows blank text; bid and ask both take colorDown when the direction is 2 and
      // colorUp otherwise.
      if (selectedRecord.getBid() == 0.0) {
        view.setText("");
      } else {
        view.setText(TextFormat.formatPrice(selectedRecord.getBid(), selectedRecord.digits));
        if (selectedRecord.getDirection() == 2)
          view.setTextColor(colorDown);
        else
          view.setTextColor(colorUp);
      }
    }

    // Ask
    view = (TextView) findViewById(R.id.ask);
    if (view != null) {
      if (selectedRecord.getAsk() == 0.0) {
        view.setText("");
      } else {
        view.setText(TextFormat.formatPrice(selectedRecord.getAsk(), selectedRecord.digits));
        if (selectedRecord.getDirection() == 2)
          view.setTextColor(colorDown);
        else
          view.setTextColor(colorUp);
      }
    }

    // A price that is zero or negative, or a bid above the ask, disables every button once and
    // returns false. The first valid quote after that enables every button again.
    if (selectedRecord.getBid() <= 0 || selectedRecord.getAsk() <= 0 || selectedRecord.getBid() > selectedRecord.getAsk()) {
      if (!buttonsDisabled) {
        setAllButtonsEnabled(false);
        buttonsDisabled = true;
      }
      return false;
    }

    if (buttonsDisabled) {
      setAllButtonsEnabled(true);
      buttonsDisabled = false;
    }
    return true;
  }

  @Override
  public final void onTerminalEvent(int id, int hwnd, Object obj) {
    // The event id and arguments are ignored; the fragment is told only when the record changed
    // and the quote passed updatePrices.
    if (selectedRecord != null) {
      Terminal terminal = Terminal.getInstance();
      if (terminal != null && terminal.selectedUpdate(selectedRecord.id, selectedRecord)) {
        if (updatePrices() && orderFragment != null) {
          orderFragment.onQuotesUpdated(transaction);
        }
      }
    }
  }
}
