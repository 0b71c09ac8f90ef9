/*
 * Hosts the app's main screen: it picks a tablet or phone layout, wires a side menu list (a
 * sliding drawer on phones, a fixed panel on tablets), a phone-only bottom bar and the toolbar
 * back control, and turns trade and chart requests from child fragments into page requests on the
 * inherited navController. Clicks in the menu, the bottom bar and the tablet tab bar end in
 * navController.sendCommand or requestPage, and navController reports back through onNavigated,
 * which syncs the menu highlight, the bottom bar selection and the toolbar back icon. The
 * drawerAdapter and the lazily built drawerCallback are shared by the menu click listener,
 * onNavigated, onStateChanged and the publisher listeners. Order matters: the fragment factory is
 * installed before super.onCreate, the drawer adapter is built before any list uses it, and
 * publisher subscriptions made in onResume are undone in onPause.
 */
package net.syronix.metatrader4.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.fragment.NavHostFragment;

import java.util.Locale;

import net.syronix.channels.NotificationsBase;
import net.syronix.channels.WeakListenerHolder;
import net.syronix.common.ui.Toolbar;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.terminal.TerminalPublisher;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.types.TradeTransaction;
import net.syronix.metatrader4.ui.common.TabBar;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.trade.TradeFragment;

import unnamed.UtmUrlBuilder;
import unnamed.ChartsSource;
import unnamed.UnreadCounter;
import unnamed.RatePrefs;
import unnamed.ChatRepository;
import unnamed.DrawerAdapter;
import unnamed.DialogArguments;
import unnamed.LanguageCodeHelper;
import unnamed.DisplayUtils;
import androidx.navigation.NavDestination;
import unnamed.ChatPushHandler;
import unnamed.RegistrationPrompter;
import androidx.navigation.NavOptions;
import unnamed.NavigationManager;
import unnamed.CrashPaths;
import unnamed.FintezaEvents;
import unnamed.ScreenNavigator;
import unnamed.UrlSchemeHandler;
import unnamed.FragmentTabBinder;
import unnamed.HeaderTouchListener;
import unnamed.LoginManager;
import unnamed.TradeDialog;
import unnamed.TopLevelDestinations;
import unnamed.TradaysLauncher;
import unnamed.AppStartup;
import unnamed.Analytics;
import unnamed.StatusBarStyler;
import unnamed.DefaultOptions;
import unnamed.DrawerCallback;

public class MainActivity extends InjectableActivity implements SelectedFragment.SelectedActionListener,
        TradeFragment.TradeActionListener, NavigationManager.Navigator, View.OnClickListener {
    // Toolbar
    private Toolbar toolbar;
    /**
     * Only the phone branch of onCreate assigns this, so on tablets getContentView returns null.
     */
    private View actionPadding = null;

    // Drawer
    ListView drawerList;
    /**
     * Found only by setupDrawer, which runs on phones, so on tablets this stays null and every use
     * checks for null first.
     */
    DrawerLayout drawerLayout;
    /**
     * Created once in onCreate, guarded by a null check, and shared by both the phone drawer list
     * and the tablet menu list.
     */
    DrawerAdapter drawerAdapter;
    DrawerItemClickListener drawerItemListener;
    /**
     * Built lazily by createDrawerCallback; read it through that method rather than directly,
     * since the field may still be null.
     */
    DrawerCallback drawerCallback;
    /**
     * Found only in the phone layout; updateBadges skips the badge when it is null.
     */
    TextView chatIndicator;
    /**
     * Created on the first runDelayed call rather than at construction.
     */
    private Handler handler2;
    private HeaderTouchListener headerTouchListener;

    // Bottom bar
    private final BottomBarController bottomBarController = new BottomBarController();

    /**
     * Every trade action below asks isBlocked first and returns without effect when it answers
     * true.
     */
    ChartsSource tradeGuard;
    /**
     * Receives each fragment created inside a NavHostFragment, together with that host's container
     * id, from the fragment factory set up in onCreate.
     */
    FragmentTabBinder navigationBinder;
    UrlSchemeHandler deepLinkHandler;
    /**
     * onNewIntent passes the trimmed search query of ACTION_SEARCH intents to this holder's
     * listener.
     */
    WeakListenerHolder searchController;
    LoginManager loginManager;
    NotificationsBase notifications;
    ChatRepository appState;
    ChatPushHandler intentRouter;

    /**
     * Subscribed to publisher events 11 and 1008 in onResume and unsubscribed in onPause. The
     * event type, id and data are ignored; every event just refreshes the badges.
     */
    private final ScreenNavigator eventListener = new ScreenNavigator() {
        // refreshes the drawer and the unread chat badge
        private void updateBadges() {
            if (drawerAdapter != null) {
                drawerAdapter.notifyDataSetChanged();
            }
            if (chatIndicator != null) {
                // A fresh counter is built on each refresh, so the count always reflects the
                // current appState and notifications. For example, 3 unread messages show "3"; 0
                // or any negative value hides the badge.
                UnreadCounter counter = new UnreadCounter(appState, notifications);
                long unreadMessages = counter.getUnreadCount();
                if (unreadMessages > 0) {
                    chatIndicator.setText(String.valueOf(unreadMessages));
                    chatIndicator.setVisibility(View.VISIBLE);
                } else {
                    chatIndicator.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void navigateTo(int type, int id, Object data) {
            // runOnUiThread runs the update at once on the main thread, or posts it there from any
            // other thread, so views are only touched on the main thread whichever thread
            // publishes the event.
            runOnUiThread(this::updateBadges);
        }
    };

    /**
     * Subscribed to event 200 between onResume and onPause; it ignores its arguments and refreshes
     * the drawer callback.
     */
    protected final ScreenNavigator activityEventListener = this::onConnectionState;

    private void onConnectionState(int type, int id, Object data) {
        // Going through createDrawerCallback means the refresh never meets a null callback, even
        // if no drawer has been set up yet.
        createDrawerCallback().refresh();
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first call
     * must come from a thread that has one; here it is onCreate on the main thread, and later
     * runnables also run there after delayMillis.
     */
    private void runDelayed(Runnable runnable, int delayMillis) {
        if (handler2 == null) {
            handler2 = new Handler();
        }
        handler2.postDelayed(runnable, delayMillis);
    }

    private void handleIntentData(Intent intent) {
        // Passes the URI carried by the intent, which is null when the intent has no data.
        deepLinkHandler.handleUri(intent.getData());
    }

    /**
     * Used only on tablets, where onCreate attaches it to the tab bar. It reads the selected index
     * from the TabBar at click time rather than from the clicked view: 0 opens trade, 1 history
     * and 2 journal in the content_bottom container, and any other index does nothing.
     */
    private class BottomTabListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TabBar tab = (TabBar) findViewById(R.id.bottom_tabbar);
            switch (tab.getSelected()) {
                case 0:
                    navController.sendCommand(R.id.content_bottom, R.id.nav_trade, null);
                    break;
                case 1:
                    navController.sendCommand(R.id.content_bottom, R.id.nav_history, null);
                    break;
                case 2:
                    navController.sendCommand(R.id.content_bottom, R.id.nav_journal, null);
                    break;
                default:
                    break;
            }
        }
    }

    // Bottom bar buttons (only for smart phones)

    private class BottomBarController implements View.OnClickListener {
        /**
         * Controls the six phone bottom bar buttons. Each click becomes a page request in the
         * content container, and onNavigated calls selectButton to keep the highlight in step with
         * the page actually shown.
         */
        private View bottomBarView;
        private ImageView quotesButton;
        private ImageView chartButton;
        private ImageView tradeButton;
        private ImageView historyButton;
        private ImageView newsButton;
        private ImageView chatButton;
        /**
         * Records an explicit hideBar request so that rotating back to portrait does not show the
         * bar again. Example: hideBar in portrait sets GONE and hidden true; after landscape and
         * back to portrait the bar stays GONE until showBar clears the flag.
         */
        private boolean hidden;

        /**
         * Each of the six button ids maps to exactly one destination; any other id throws
         * IllegalArgumentException, so onClick must be registered only on these six views, which
         * is all findViews does.
         */
        private Integer mapButtonToNavId(int buttonId) {
            if (buttonId == R.id.bottom_bar_quotes) return R.id.nav_quotes;
            if (buttonId == R.id.bottom_bar_chart) return R.id.nav_chart;
            if (buttonId == R.id.bottom_bar_trade) return R.id.nav_trade;
            if (buttonId == R.id.bottom_bar_history) return R.id.nav_history;
            if (buttonId == R.id.bottom_bar_news) return R.id.nav_news;
            if (buttonId == R.id.bottom_bar_chat) return R.id.nav_chat_dialogs_mt5;
            throw new IllegalArgumentException("Unsupported BottomBar button click");
        }

        /**
         * Uses the activity's findViewById, so it must run after setContentView; a button absent
         * from the layout gets no listener.
         */
        private void findViews() {
            bottomBarView = findViewById(R.id.bottom_bar);
            quotesButton = findViewById(R.id.bottom_bar_quotes);
            chartButton = findViewById(R.id.bottom_bar_chart);
            tradeButton = findViewById(R.id.bottom_bar_trade);
            historyButton = findViewById(R.id.bottom_bar_history);
            newsButton = findViewById(R.id.bottom_bar_news);
            chatButton = findViewById(R.id.bottom_bar_chat);

            if (quotesButton != null) quotesButton.setOnClickListener(this);
            if (chartButton != null) chartButton.setOnClickListener(this);
            if (tradeButton != null) tradeButton.setOnClickListener(this);
            if (historyButton != null) historyButton.setOnClickListener(this);
            if (newsButton != null) newsButton.setOnClickListener(this);
            if (chatButton != null) this.chatButton.setOnClickListener(this);
        }

        private void applyOrientation(Configuration config) {
            // Tablets, a null configuration or a layout without the bar leave visibility
            // untouched, as does an orientation that is neither landscape nor portrait.
            if (DisplayUtils.isTablet() || config == null || bottomBarView == null) return;
            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    bottomBarView.setVisibility(View.GONE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    if (!hidden) {
                        bottomBarView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        public void hideBar() {
            if (DisplayUtils.isTablet()) return;
            if (bottomBarView != null) {
                bottomBarView.setVisibility(View.GONE);
                // The flag is set only when the view exists, so on a layout without the bar hidden
                // stays false.
                hidden = true;
            }
        }

        public void selectButton(Integer id) {
            // All six buttons must have been found, otherwise the highlight is left as it is.
            // After all of them are cleared, at most one is set again; an id outside the six
            // leaves every button unselected.
            if (quotesButton == null || chartButton == null ||
                    tradeButton == null || historyButton == null ||
                    newsButton == null || chatButton == null) return;
            quotesButton.setSelected(false);
            chartButton.setSelected(false);
            tradeButton.setSelected(false);
            historyButton.setSelected(false);
            newsButton.setSelected(false);
            chatButton.setSelected(false);
            if (id == R.id.nav_quotes) {
                quotesButton.setSelected(true);
            } else if (id == R.id.nav_chart) {
                chartButton.setSelected(true);
            } else if (id == R.id.nav_trade) {
                tradeButton.setSelected(true);
            } else if (id == R.id.nav_history) {
                historyButton.setSelected(true);
            } else if (id == R.id.nav_news) {
                newsButton.setSelected(true);
            } else if (id == R.id.nav_chat_dialogs_mt5) {
                chatButton.setSelected(true);
            }
        }

        public void showBar() {
            if (DisplayUtils.isTablet()) return;
            Resources resources = MainActivity.this.getResources();
            // In landscape the bar stays GONE; clearing hidden is enough for applyOrientation to
            // show it on the next rotation to portrait.
            if (resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hidden = false;
                return;
            }
            if (bottomBarView != null) {
                bottomBarView.setVisibility(View.VISIBLE);
                hidden = false;
            }
        }

        @Override
        public void onClick(View view) {
            if (view == null) return;
            int id = view.getId();
            // The click is resolved through mapButtonToNavId, so an unexpected view id throws here
            // instead of navigating somewhere unintended.
            int destId = mapButtonToNavId(id);
            navController.sendCommand(R.id.content, destId, null);
        }
    }

    // Left panel

    private DrawerCallback createDrawerCallback() {
        // A single callback instance is created on first use and then shared by setupDrawer, the
        // DrawerAdapter constructor, onConnectionState and onStateChanged. openAccounts navigates
        // first, then closes the drawer and clears the menu highlight.
        if (drawerCallback == null) {
            drawerCallback = new DrawerCallback() {
                @Override
                public void openAccounts() {
                    navController.sendCommand(R.id.content, R.id.nav_accounts, null);

                    if (drawerLayout != null) {
                        drawerLayout.closeDrawers();
                    }
                    if (drawerAdapter != null) {
                        drawerAdapter.clearSelection();
                        drawerAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
        return drawerCallback;
    }
    /**
     * Handles menu clicks along two paths: tablets go through handleClassicClick, which can also
     * toggle the fixed left panel, while phones use the inline path in onItemClick, which closes
     * the drawer before navigating.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private View leftPanel;
        private View leftHeader;
        private View titleHolder;
        private boolean autoRestore = true;

        public DrawerItemClickListener() {
            // The toolbar may be null when the layout has none; the exception is swallowed,
            // leaving both views null, and the panel code then skips the work that needs them.
            try {
                this.leftHeader = MainActivity.this.toolbar.findViewById(R.id.left_header);
                this.titleHolder = MainActivity.this.toolbar.findViewById(R.id.title_holder);
            } catch (NullPointerException ex) {
                // nothing
            }
            // The left panel exists only in the tablet layout, so on phones leftPanel stays null.
            if (DisplayUtils.isTablet()) {
                this.leftPanel = findViewById(R.id.left_panel);
            }
        }

        /**
         * Decides whether the clicked item is the page already shown in the content container. If
         * the current page cannot be read (null or the wrong type), the item counts as not
         * selected. The two external items are handled first and never change the selection.
         */
        private void handleClassicClick(AdapterView<?> parent, View view, int position, long id) {
            if (drawerAdapter == null) return;
            DrawerAdapter.Item item = (DrawerAdapter.Item) drawerAdapter.getItem(position);
            if (item == null) return;
            boolean isSelected = false;
            try {
                NavDestination selected = navController.getPage(R.id.content);
                isSelected = item.itemId == selected.getId();
            } catch (NullPointerException | ClassCastException ex) {
                // nothing
            }

            if (item.itemId == R.id.drawer_item_tradays_app) {
                TradaysLauncher.open(MainActivity.this);
                return;
            }
            if (item.itemId == R.id.drawer_item_traders_community) {
                openTradersCommunity();
                return;
            }

            // When the current item is clicked again, the panel and its header are toggled
            // together with the highlight, and in both directions event 3002 is published through
            // the terminal instance, if one exists.
            if (isSelected) {
                // a second click on the current item toggles the left panel
                if (leftPanel != null && leftHeader != null) {
                    if (leftPanel.getVisibility() != View.GONE) {
                        leftPanel.setVisibility(View.GONE);
                        leftHeader.setVisibility(View.GONE);
                        titleHolder.setVisibility(View.GONE);
                        drawerAdapter.setSelectedId(null);
                        drawerAdapter.notifyDataSetChanged();
                    } else {
                        leftPanel.setVisibility(View.VISIBLE);
                        leftHeader.setVisibility(View.VISIBLE);
                        titleHolder.setVisibility(View.VISIBLE);
                        drawerAdapter.selectPosition(position);
                        drawerAdapter.notifyDataSetChanged();
                    }
                }
                TerminalPublisher publisher = TerminalInstance.getInstance();
                if (publisher != null) publisher.publishEvent(3002);
            } else {
                if (leftPanel != null) {
                    leftPanel.setVisibility(View.VISIBLE);
                }
                if (leftHeader != null) {
                    leftHeader.setVisibility(View.VISIBLE);
                }
                // The selection is updated before getSelectedDestination is read, so the page
                // requested is the one just clicked.
                drawerAdapter.selectPosition(position);
                drawerAdapter.notifyDataSetChanged();

                NavOptions navOptions = new NavOptions.Builder()
                        .setPopUpTo(0, true)
                        .build();
                int selectedId = drawerAdapter.getSelectedDestination();
                navController.requestPage(R.id.content, selectedId, null, navOptions);
            }
        }

        /**
         * Runs on tablets only. The panel is kept visible while autoRestore is true or the given
         * value is not top-level, and the adapter id found at that position is passed on for
         * selection.
         */
        private void updatePanelForItem(int position) {
            if (!DisplayUtils.isTablet() || drawerAdapter == null) return;
            boolean isVisible = autoRestore || !TopLevelDestinations.isTopLevel(position);
            final int id = drawerAdapter.getIdAt(position);
            setPanelVisible(isVisible, id);
        }

        private void openTradersCommunity() {
            // The click is logged before the login check, so it is counted even when the user is
            // not logged in.
            FintezaEvents.communityClick();
            // A current user id of 0 means no one is logged in; the login screen is shown instead
            // and no link is opened.
            boolean logged = appState.getCurrentUserId() != 0L;
            if (!logged) {
                loginManager.showLogin(true);
                return;
            }

            Locale locale = Locale.getDefault();
            // The language code of the device's default locale fills the %s placeholder, and
            // campaign, term and content tags are added before the page opens.
            String code = LanguageCodeHelper.getLanguageCode(locale);
            String url = String.format("https://community.example/%s", code);
            UtmUrlBuilder.create(url)
                    .campaign("mt4android")
                    .term("menu")
                    .content("traders.community")
                    .open(MainActivity.this);
        }

        private void setPanelVisible(boolean isVisible, int id) {
            // All three views are needed; if any is missing, nothing changes and no event is
            // published.
            if (leftPanel == null || leftHeader == null || titleHolder == null) return;
            if (!isVisible) {
                toolbar.setLeftPartVisible(false);
                leftPanel.setVisibility(View.GONE);
                leftHeader.setVisibility(View.GONE);
                titleHolder.setVisibility(View.GONE);
                drawerAdapter.setSelectedId(null);
                drawerAdapter.notifyDataSetChanged();
            } else {
                toolbar.setLeftPartVisible(true);
                leftPanel.setVisibility(View.VISIBLE);
                leftHeader.setVisibility(View.VISIBLE);
                titleHolder.setVisibility(View.VISIBLE);
                drawerAdapter.selectPosition(id);
                drawerAdapter.notifyDataSetChanged();
            }
            // Published through the static Publisher whichever branch ran, unlike
            // handleClassicClick, which publishes through the terminal instance.
            Publisher.publish(3002);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (drawerAdapter == null) return;
            DrawerAdapter.Item item = (DrawerAdapter.Item) drawerAdapter.getItem(position);
            if (item == null) return;

            // Tablets delegate completely, so nothing below this line runs for them.
            if (DisplayUtils.isTablet()) {
                handleClassicClick(parent, view, position, id);
                return;
            }

            if (item.itemId == R.id.drawer_item_tradays_app) {
                TradaysLauncher.open(MainActivity.this);
                return;
            }

            boolean isPanel = true;
            // The community item only closes the drawer and opens the link; it does not change the
            // selection or navigate.
            if (item.itemId == R.id.drawer_item_traders_community) {
                isPanel = false;
                openTradersCommunity();
            } else {
                autoRestore = true;
            }
            // The drawer closes before navigation starts, and this also happens for the community
            // item.
            if (drawerLayout != null) drawerLayout.closeDrawers();
            if (isPanel) {
                drawerAdapter.selectPosition(position);
                drawerAdapter.notifyDataSetChanged();

                int selectedId = drawerAdapter.getSelectedDestination();
                navController.sendCommand(R.id.content, selectedId, null);
            }
        }
    }

    private void onToolbarBack(View view) {
        // Same request as navigateBack(null), but the result is ignored.
        navController.handleEvent(null);
    }

    /**
     * Updates the back icon first. With true, phones route the tap to this activity's onClick, and
     * tablets get no listener at all; with false, the tap goes to onToolbarBack, which hands a
     * back step to the navigation manager.
     */
    private void setToolbarBackEnabled(boolean enabled) {
        toolbar.updateBackIcon(enabled);
        if (enabled) {
            toolbar.setOnBackListener(DisplayUtils.isTablet() ? null : this);
        } else {
            toolbar.setOnBackListener(this::onToolbarBack);
        }
    }

    private void setupDrawer() {
        // Drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        // If the layout lacks the drawer or its list, setup stops early and drawerItemListener
        // stays null; onNavigated checks for that case.
        if (this.drawerLayout == null) return;

        drawerList = findViewById(R.id.left_drawer);
        if (this.drawerList == null) return;

        createDrawerCallback().attach(this, this.drawerList);

        // drawerAdapter must already exist here; onCreate builds it before calling this method.
        drawerList.setAdapter(drawerAdapter);
        drawerItemListener = new DrawerItemClickListener();
        drawerList.setOnItemClickListener(this.drawerItemListener);

        if (!DisplayUtils.isTablet()) {
            if (toolbar != null) {
                View leftHeader = toolbar.findViewById(R.id.action_bar_phone);
                if (leftHeader != null) {
                    leftHeader.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }

        View drawer = drawerLayout.findViewById(R.id.drawer);
        if (drawer != null) {
            // The cast assumes the drawer's parent is the DrawerLayout. Its width is fixed at 320
            // dp, converted to pixels for the screen density.
            ViewGroup.MarginLayoutParams params = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
            if (params != null) {
                params.width = (int) DisplayUtils.dpToPx(320);
                drawer.setLayoutParams(params);
            }
        }
    }

    private void setupBackHandler() {
        // The backHandler field is initialised at construction, before onCreate, so it is never
        // null here. On tablets drawerLayout is passed as null.
        DoubleBackExitCallback callback = new DoubleBackExitCallback(navController, this, drawerLayout, backHandler);
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Claims the back press only while an action mode is open, and handles it by finishing that
     * mode.
     */
    private final BackInterceptor backHandler = new BackInterceptor() {
        @Override
        public boolean canHandleBack() {
            return actionMode != null;
        }

        @Override
        public void performBack() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    };

    // Toolbar accessors
    @Override
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    public View getContentView() {
        return this.actionPadding;
    }

    /**
     * The chart symbol is set and event 3000 published only when a terminal instance exists; on
     * phones the chart page is opened even when it does not.
     */
    @Override
    public void openChart(int symbol) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            terminal.historyChartSymbol(symbol);
            terminal.publishEvent(3000);
        }
        showChartIfPhone();
    }

    private void showChartIfPhone() {
        if (DisplayUtils.isTablet()) return;
        navController.sendCommand(R.id.content, R.id.nav_chart, null);
    }
    /**
     * Three combinations of drawer lock mode and bottom bar visibility; hideBar and showBar do
     * nothing on tablets, so there only the lock mode changes.
     */
    @Override
    public void showNavigation() {
        if (this.drawerLayout != null) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        this.bottomBarController.showBar();
    }
    @Override
    public void hideNavigation() {
        if (this.drawerLayout != null) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        this.bottomBarController.hideBar();
    }
    @Override
    public void unlockDrawerHideBottomBar() {
        if (this.drawerLayout != null) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        this.bottomBarController.hideBar();
    }
    @Override
    public void openChart(String symbol) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            // The symbol is wrapped in an MQString for the terminal, and the wrapper is released
            // right after historyChartSymbol returns, before the event is published.
            MQString str = new MQString();
            str.addString(symbol);
            terminal.historyChartSymbol(str);
            str.release();
            terminal.publishEvent(3000);
        }
        showChartIfPhone();
    }

    @Override
    public void closePosition(int ticket) {
        // Bundle key "action" with value 1 distinguishes this request from modifyOrder, which
        // sends 4 to the same order page, and from placeBasesOrder, which sends no action.
        if (tradeGuard.isBlocked()) return;
        Bundle args = new Bundle();
        args.putInt("order", ticket);
        args.putInt("action", 1);

        // setPopUpTo(nav_order, true) asks for an order page already on the back stack to be
        // removed, itself included, so the new one replaces it instead of stacking on top.
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_order, true)
                .build();

        navController.requestPage(R.id.content, R.id.nav_order, args, options);
    }

    @Override
    public void deleteOrder(int order) {
        if (tradeGuard.isBlocked()) return;
        TerminalTrade trade = TerminalInstance.getInstance();
        if (trade == null) return;
        TradeRecord tr = trade.tradeGet(order);
        // Only an existing pending order goes on; an unknown ticket or a non-pending record
        // returns silently.
        if (tr == null || !tr.isPending()) return;
        // The transaction copies the order's ticket, symbol, volume, type, prices, expiration and
        // digits, with transactionType 72, and is handed to a TradeDialog shown through the
        // platform fragment manager with an empty tag.
        TradeTransaction transaction = new TradeTransaction();
        transaction.ticket = tr.ticket;
        transaction.symbol = tr.symbol;
        transaction.volume = tr.volume;
        transaction.orderType = tr.type;
        transaction.price = tr.openPrice;
        transaction.stopLoss = tr.stopLoss;

        transaction.takeProfit = tr.takeProfit;

        transaction.expiration = tr.expirationTime;
        transaction.digits = tr.digits;
        transaction.transactionType = 72;

        Bundle args = new Bundle();
        args.putParcelable("transaction", transaction);
        TradeDialog dialog = new TradeDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void modifyOrder(int order) {
        if (tradeGuard.isBlocked()) return;
        Bundle args = new Bundle();
        args.putInt("order", order);
        args.putInt("action", 4);

        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_order, true)
                .build();

        navController.requestPage(R.id.content, R.id.nav_order, args, options);
    }

    @Override
    public void placeBasesOrder(int order) {
        if (tradeGuard.isBlocked()) return;
        Bundle args = new Bundle();
        args.putInt("order", order);

        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_order, true)
                .build();

        navController.requestPage(R.id.content, R.id.nav_order, args, options);
    }

    @Override
    public void closeByPosition(int position) {
        // Unlike closePosition, this uses sendCommand and passes no NavOptions.
        if (tradeGuard.isBlocked()) return;
        Bundle args = new Bundle();
        args.putInt("order", position);
        navController.sendCommand(R.id.content, R.id.nav_order_close_by, args);
    }

    @Override
    public void openProperties(int symbol) {
        Bundle args = new Bundle();
        args.putInt("symbol_id", symbol);
        navController.sendCommand(R.id.content, R.id.nav_symbol_info, args);
    }

    /**
     * Returns false when navController is missing or declines the event; onOptionsItemSelected
     * then falls back to the default handling.
     */
    public boolean navigateBack(Object params) {
        NavigationManager controller = navController;
        return controller != null && controller.handleEvent(params);
    }

    @Override
    public void onNavigated(int destinationId, int startDestinationId) {
        // In effect the back flag is false only when the content container shows a page that is
        // not top-level; any other container, or a top-level start page, gives true.
        if (toolbar != null) {
            if (destinationId == R.id.content && TopLevelDestinations.isTopLevel(startDestinationId)) {
                setToolbarBackEnabled(true);
            } else {
                boolean isTopLevel = TopLevelDestinations.isTopLevel(startDestinationId);
                boolean backEnabled = destinationId != R.id.content || isTopLevel;
                setToolbarBackEnabled(backEnabled);
            }
        }
        if (drawerAdapter != null) {
            // The menu highlight, panel and bottom bar follow only the main content container;
            // navigation in other containers just redraws the list.
            if (destinationId == R.id.content) {
                drawerAdapter.setSelectedId(startDestinationId);
                if (drawerItemListener != null) drawerItemListener.updatePanelForItem(startDestinationId);
                bottomBarController.selectButton(startDestinationId);
            }
            drawerAdapter.notifyDataSetChanged();
        }
        // The soft keyboard is hidden after every navigation so it does not stay open over the new
        // page.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View curView = getCurrentFocus();
        if (curView != null && imm != null) {
            imm.hideSoftInputFromWindow(curView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        // Tablets pass the state to the menu adapter and phones to the drawer callback; on tablets
        // drawerAdapter is always set by onCreate before this can run.
        if (DisplayUtils.isTablet()) {
            drawerAdapter.refreshState(state);
        } else {
            createDrawerCallback().applyState(state);
        }
    }

    // View.OnClickListener
    @Override
    public void onClick(View view) {
        // Settings and about open in the dialog container on tablets and in the main content
        // container on phones. Settings also passes the default options' arguments. The
        // actionbar_back id toggles the drawer, and does nothing without a drawer layout.
        final int id = view.getId();
        int bottomContainer = R.id.content_dialog;
        if (id == R.id.settings) {
            DialogArguments args = new DefaultOptions();
            if(!DisplayUtils.isTablet()) {
                bottomContainer = R.id.content;
            }
            navController.sendCommand(bottomContainer, R.id.nav_settings, args.getArgs());

        } else if (id == R.id.about) {
            if(!DisplayUtils.isTablet()) {
                bottomContainer = R.id.content;
            }
            navController.sendCommand(bottomContainer, R.id.nav_about, null);
        } else if (id == R.id.actionbar_back) {
            if (drawerLayout != null) {
                if (!drawerLayout.isDrawerOpen(findViewById(R.id.drawer))) {
                    drawerLayout.setFocusable(false);
                    drawerLayout.openDrawer(findViewById(R.id.drawer));
                } else {
                    drawerLayout.closeDrawer(findViewById(R.id.drawer));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for configuration changes the activity declares it handles itself; otherwise
        // the activity is recreated. The bottom bar is re-evaluated for the new orientation, and
        // appState is given the updated resources.
        super.onConfigurationChanged(newConfig);
        this.bottomBarController.applyOrientation(newConfig);
        this.appState.setResources(getResources());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // watch the lifecycle of every created fragment hosted by a NavHostFragment
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            // Only fragments whose direct parent is a NavHostFragment are handled: at ON_CREATE
            // they are bound with the host's container id, and at every ON_START the status bar
            // style is applied again.
            private void onFragmentLifecycle(Fragment f, LifecycleOwner source, Lifecycle.Event event) {
                Fragment cont = f.getParentFragment();
                if (cont instanceof NavHostFragment) {
                    if (event == Lifecycle.Event.ON_CREATE) {
                        navigationBinder.bindHandler(f, cont.getId());
                    }
                    if (event == Lifecycle.Event.ON_START) {
                        new StatusBarStyler().applyActionBarStyle(f, MainActivity.this);
                    }
                }
            }

            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                Fragment fragment = super.instantiate(classLoader, className);
                // The observer is added before the fragment is returned, so it sees the fragment's
                // first lifecycle events; each fragment gets its own observer that captures it.
                fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onFragmentLifecycle(fragment, source, event));
                return fragment;
            }
        });

        // The factory is installed before super.onCreate, so fragments restored from
        // savedInstanceState during that call are also built through it.
        Analytics.start(this);
        new AppStartup().init(this);
        Settings.putBoolean("EULA.Pending", false);
        // Window features must be requested before the content view is set, so these calls come
        // ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(1);
        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);

        if (DisplayUtils.isTablet()) {
            setContentView(R.layout.activity_main_width);

            this.toolbar = findViewById(R.id.tool_bar);

            TabBar tabs = findViewById(R.id.bottom_tabbar);
            tabs.setOnItemSelected(new BottomTabListener());
        } else {
            setContentView(R.layout.activity_main);

            this.toolbar = findViewById(R.id.tool_bar);
            this.actionPadding = findViewById(R.id.action_padding);
            View leftHeader = this.toolbar == null ? null : this.toolbar.findViewById(R.id.actionbar_back_icon);
            if (leftHeader != null) {
                leftHeader.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            View titleHolder = this.toolbar == null ? null : this.toolbar.findViewById(R.id.actionbar_app_icon);
            if (titleHolder != null) {
                titleHolder.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) DisplayUtils.dpToPx(32), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            this.chatIndicator = findViewById(R.id.chat_numeric_indicator);
        }
        // The adapter needs the drawer callback and an unread counter, and it must exist before
        // either menu list below is given it.
        if (this.drawerAdapter == null) {
            DrawerCallback cb = createDrawerCallback();
            this.drawerAdapter = new DrawerAdapter(this, cb, new UnreadCounter(appState, notifications));
        }
        if(DisplayUtils.isTablet()) {
            this.drawerList = findViewById(R.id.menu_list);
            if (this.drawerList != null) {
                this.drawerList.setAdapter(this.drawerAdapter);
                this.drawerItemListener = new DrawerItemClickListener();
                this.drawerList.setOnItemClickListener(this.drawerItemListener);
            }

            // The footer is inflated without a parent. Its settings and about entries send clicks
            // to this activity's onClick, and it is added below the menu entries.
            View footer = getLayoutInflater().inflate(R.layout.menu_footer_items, null);
            if (footer != null) {
                View view = footer.findViewById(R.id.settings);
                if (view != null) view.setOnClickListener(this);
                view = footer.findViewById(R.id.about);
                if (view != null) view.setOnClickListener(this);
                this.drawerList.addFooterView(footer);
            }
            // Dragging the bottom header is handled by HeaderTouchListener, which works on the
            // guideline, root view, toolbar and header; it is attached here and detached in
            // onStop.
            View view = this.findViewById(R.id.bottom_header);
            if (view != null) {
                Guideline guideline = (Guideline) this.findViewById(R.id.guideline);
                View root = this.findViewById(R.id.main);
                this.headerTouchListener = new HeaderTouchListener(guideline, root, this.toolbar, view);
                this.headerTouchListener.attach();
                view.setOnTouchListener(this.headerTouchListener);
            }
        } else {
            // Setup drawer
            setupDrawer();

            // Bottom bar
            this.bottomBarController.findViews();
        }

        setupBackHandler();

        // Without mounted storage, an error activity is started with the message's resource id,
        // this activity finishes, and the return skips all remaining setup.
        if (!CrashPaths.isMounted()) {
            Intent intent = new Intent(this, LoadErrorActivity.class);
            intent.putExtra("message", R.string.sdcard_not_mounted);
            startActivity(intent);
            finish();
            return;
        }
        // finish() only marks the activity to close, so the steps below still run in this call.
        if (shouldCheckClient()) {
            checkClientVersion();
            finish();
        }
        Intent intent = getIntent();
        if(intent != null) {
            // Notification extras are handled first; the data URI is then handled in either case.
            intentRouter.handleNotificationIntent(this, intent);
            if(TerminalInstance.getInstance() == null) {
                // When no terminal instance exists yet, the link is handled 500 ms later on the
                // main thread instead of immediately.
                runDelayed(() -> handleIntentData(intent), 500);
            } else {
                this.deepLinkHandler.handleUri(intent.getData());
            }
        }
        if(!DisplayUtils.isTablet()) {
            // resync when the last OTP sync is older than a day
            long otpSyncTime = Settings.getLong("OTP.SyncTime", 0L);
            long deltaMsec = System.currentTimeMillis() - otpSyncTime;
            if(deltaMsec > 86400000L) startLoadTask();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with nothing added, so the options menu is allowed but stays empty.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;

        // A search is acted on only when the notification handler did not take the intent; the
        // query is trimmed, and a missing query is passed on as null.
        boolean handledAsNotification = this.intentRouter.handleNotificationIntent(this, intent);

        if (!handledAsNotification && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String password = intent.getStringExtra(SearchManager.QUERY);
            if (password != null) {
                password = password.trim();
            }
            this.searchController.notifyListener(password);
        }
        // The data URI is handled for every new intent, including ones already handled as
        // notifications.
        this.deepLinkHandler.handleUri(intent.getData());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button hides the keyboard before the back step; if navigation does not take the
        // event, the default handling runs.
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View curView = getCurrentFocus();
            if (curView != null && imm != null) {
                imm.hideSoftInputFromWindow(curView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (navigateBack(null)) return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Exactly the same listener instances subscribed in onResume are removed, so these three
        // calls must stay in step with those three.
        Publisher.unsubscribe(11, this.eventListener);
        Publisher.unsubscribe(1008, this.eventListener);
        Publisher.unsubscribe(200, this.activityEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Publisher.subscribe(11, this.eventListener);
        Publisher.subscribe(1008, this.eventListener);
        Publisher.subscribe(200, activityEventListener);

        // The list is redrawn after resuming so that changes made while paused show up.
        if (drawerAdapter != null) drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        // Navigation state is restored before super.onStart, so it is in place before the
        // fragments start.
        navController.restoreNavigation();
        super.onStart();
        appState.release();
        try {
            // The package lookup is done twice, once for versionCode and once for lastUpdateTime.
            // If it fails, -1 is saved for both.
            RatePrefs.saveAppInfo(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,
                    getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime);
        } catch (PackageManager.NameNotFoundException | NullPointerException ex) {
            RatePrefs.saveAppInfo(-1, -1);
        }
        // The fully qualified name selects the terminal package's UrlSchemeHandler, not the one
        // imported for deepLinkHandler.
        RegistrationPrompter.showRegistrationIfNeeded(this,
                net.syronix.metatrader4.terminal.UrlSchemeHandler.getPendingParams());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Downloads are cancelled and the rate preferences cleared every time the activity stops;
        // an open action mode is finished so it does not survive into the next start.
        appState.cancelDownloads();
        RatePrefs.clear();
        if (actionMode != null) actionMode.finish();
        if (headerTouchListener != null) {
            headerTouchListener.detach();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Adds nothing beyond the default handling.
        super.onWindowFocusChanged(hasFocus);
    }
}
