/*
 * Drives the trade tab. It lists the account's open positions and pending orders through
 * TradeListAdapter and colours the toolbar by the sign of the floating profit. Taps, long presses,
 * swipe buttons and menu items are passed to the hosting activity through TradeActionListener.
 * Between onResume and onPause it subscribes two Publisher listeners that refresh the list and the
 * account summary. On phones the list carries an info header at position 0, so list positions are
 * shifted by one before adapter lookups; on tablets a column header sits above the list and row
 * taps act per column.
 */
package net.syronix.metatrader4.ui.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import net.syronix.common.ui.BaseActivity;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalTrade;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.metatrader4.types.TradeRecord;
import net.syronix.metatrader4.ui.ListViewStateManager;
import net.syronix.metatrader4.ui.MainActivity;

import unnamed.Analytics;
import unnamed.ChartsSource;
import unnamed.ClipboardUtils;
import unnamed.ContextMenuBuilder;
import unnamed.DisplayUtils;
import unnamed.IconLoader;
import unnamed.ListPopupMenu;
import unnamed.NewOrderHelper;
import unnamed.OptionsMenuHandler;
import unnamed.RowTouchListener;
import unnamed.ScreenNavigator;
import unnamed.TabPage;
import unnamed.ThemeUtils;
import unnamed.ToolbarColorable;
import unnamed.TradeDetailsPopup;
import unnamed.TradeInfoHeader;
import unnamed.TradeSortAdapter;

public class TradeFragment extends TradeHiltBase implements TabPage,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    
	/**
	 * Account summary row. It is added to the list only on phones, which is what shifts phone list
	 * positions by one.
	 */
	private TradeInfoHeader infoHeader;
	/**
	 * Created in onViewCreated and null before it, so every refresh path checks it first.
	 */
	private TradeListAdapter tradeAdapter;
	/**
	 * Backs the sort popup; applySortState keeps its marked entry in step with the terminal's sort
	 * mode and direction.
	 */
	private TradeSortAdapter sortAdapter = null;
	/**
	 * Reused buffer that terminal.tradeGetInfo fills on every account refresh.
	 */
	private final TradeInfoRecord tradeInfo = new TradeInfoRecord();

	/**
	 * Toolbar background for a profit sign: POSITIVE keeps the normal bar colour, NEGATIVE gives
	 * red and UNKNOWN gives gray.
	 */
	private static int backgroundColorFor(ProfitSign sign) {
		switch (sign) {
			case POSITIVE:
				return R.color.nav_bar_background;
			case NEGATIVE:
				return R.color.nav_bar_red;
			default:
				return R.color.nav_bar_gray;
		}
	}

	/**
	 * Action bar drawable for a profit sign, with the same POSITIVE/NEGATIVE/UNKNOWN split as
	 * backgroundColorFor.
	 */
	private static int actionBarDrawableFor(ProfitSign sign) {
		switch (sign) {
			case POSITIVE:
				return R.drawable.actionbar_background;
			case NEGATIVE:
				return R.drawable.actionbar_red;
			default:
				return R.drawable.actionbar_gray;
		}
	}

	/**
	 * Used only in dark theme, where the background stays normal and the profit sign is shown
	 * through the title text colour instead.
	 */
	private static int textColorFor(ProfitSign sign) {
		switch (sign) {
			case POSITIVE:
				return R.color.nav_bar_text;
			case NEGATIVE:
				return R.color.red_2;
			default:
				return R.color.gray_6;
		}
	}

    /**
     * Every action path looks up the activity as this interface; when the activity does not
     * implement it, no trade command is sent.
     */
    public interface TradeActionListener {
        void modifyOrder(int ticket);
		void closePosition(int ticket);
		void closeByPosition(int ticket);
		void deleteOrder(int ticket);
        void placeBasesOrder(int ticket);
        void openChart(String symbol);
    }

	/**
	 * Receives the newOrder request from the options menu.
	 */
	ChartsSource orderNavigator;

	/**
	 * UNKNOWN is used whenever the terminal is not connected, whatever the profit, and selects the
	 * gray colours.
	 */
	private enum ProfitSign {
		UNKNOWN,
		POSITIVE,
		NEGATIVE
	}

	public TradeFragment() {
		super(true);
	}

    /**
     * Switches between three states: no trades at all (only no_content shown, list and headers
     * hidden), list plus empty placeholder, and list alone. It returns early when the fragment
     * view is gone or a required view is missing.
     */
    private void updateEmptyState(boolean hasTrades, boolean showEmpty) {
		View root = getView();
		if (root == null) {
			return;
		}

		View trades = root.findViewById(R.id.trades);
		View empty = root.findViewById(R.id.empty_list);
		View no_content = root.findViewById(R.id.no_content);
		View header = root.findViewById(R.id.header);
		View divider = root.findViewById(R.id.divider);

		if ((trades == null) || (empty == null) || (no_content == null) || (header == null)) {
			return;
		}

		if (!hasTrades) {
			// The no-content state is already applied, so nothing is changed again.
			if (no_content.getVisibility() == View.VISIBLE) {
				return;
			}
			trades.setVisibility(View.GONE);
			empty.setVisibility(View.GONE);
			no_content.setVisibility(View.VISIBLE);
			header.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			no_content.setVisibility(View.GONE);
			if (trades.getVisibility() != View.VISIBLE) {
				trades.setVisibility(View.VISIBLE);
			}
			if (showEmpty && (empty.getVisibility() != View.VISIBLE)) {
				empty.setVisibility(View.VISIBLE);
			} else if (!showEmpty && (empty.getVisibility() == View.VISIBLE)) {
				empty.setVisibility(View.GONE);
			}
			// On phones header and divider stay hidden as set in onViewCreated; on tablets they
			// are restored after a no-content state hid them.
			if (DisplayUtils.isTablet()) {
				header.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
			}
		}
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_new_order) {
            // The symbol for the new order ticket is chosen by NewOrderHelper from the terminal
            // state.
            String symbol = NewOrderHelper.getSymbol(TerminalInstance.getInstance());
            orderNavigator.newOrder(symbol);
			return true;
		} else if (item.getItemId() == R.id.menu_trade_sort) {
			Activity activity = getActivity();
			if (activity == null) {
				return false;
			}

			// The popup is anchored to the sort action's view in the activity toolbar.
			View anchor = activity.findViewById(R.id.menu_trade_sort);
			ListPopupMenu popupMenu = new ListPopupMenu(activity);
			popupMenu.setAdapter(sortAdapter);
			popupMenu.setItemListener(new ListPopupMenu.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position) {
					TradeSortAdapter.SortItem item = (TradeSortAdapter.SortItem) sortAdapter.getItem(position);
					TerminalTrade terminal = TerminalInstance.getInstance();
					if ((item == null) || (terminal == null))
						return;

					// Example: current mode 3 with inverse true; picking mode 3 stores true^true =
					// false, flipping the direction, while picking mode 5 stores false^true =
					// true, keeping it.
					int sort = terminal.tradeSortMode();
					boolean inverse = terminal.tradeSortDirection();
					// choosing the current mode again flips the direction
					Settings.putInt("Trade.Sort", item.mode);
					// The choice is saved to Settings as well as applied, so onStart can restore
					// the same sort later.
					Settings.putBoolean("Trade.Sort.Direction", (sort == item.mode) ^ inverse);
					terminal.tradeSort(item.mode, (sort == item.mode) ^ inverse);
					refreshList();
				}
			});
			showPopup(popupMenu, anchor);
		}
		return false;
    }

    @Override
    public void onPause() {
        super.onPause();
		// Topic 1000 drives the list refresh and topic 1 the account info; both are held only
		// while the fragment is resumed.
		Publisher.unsubscribe(1000, refreshListener);
		Publisher.unsubscribe(1, infoListener);
    }

    @Override
    public void onResume() {
        super.onResume();
		Publisher.subscribe(1000, refreshListener);
		Publisher.subscribe(1, infoListener);
		// Events published while paused were not received, so both views are brought up to date at
		// once.
		refreshList();
		refreshAccountInfo();
	}

	@Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.tab_trade));
        if (!DisplayUtils.isTablet()) {
			showNavigation();
        }
		refreshAccountInfo();

        TerminalTrade terminalTrade = TerminalInstance.getInstance();
        if (terminalTrade != null) {
            // Restores the saved sort, defaulting to mode 1 with direction true; applySortState
            // then mirrors it into the sort popup.
            terminalTrade.tradeSort(Settings.getInt("Trade.Sort", 1), Settings.getBoolean("Trade.Sort.Direction", true));
        }
        applySortState();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == null)
			return;

		if (DisplayUtils.isTablet() && (tradeAdapter != null)) {
			FragmentActivity activity = getActivity();
			TradeActionListener listener = (activity instanceof TradeActionListener) ?
					(TradeActionListener) activity : null;

			getChildFragmentManager();
			Object object = (Object) view.getTag();
			TerminalTrade terminal = TerminalInstance.getInstance();
			boolean trade_allowed = terminal != null && terminal.tradeAllowed();
			if (object instanceof TradeRecord) {
				TradeRecord record = (TradeRecord) object;
				int click = tradeAdapter.getColumnAction(tradeAdapter.getLastClickColumn());
				if ((click == 1) && trade_allowed) { // Modify
					if (listener != null) {
						listener.modifyOrder(record.ticket);
					}
				} else if ((click == 2) && trade_allowed) {
					if (listener != null) {
						if (record.isPending()) {
							listener.deleteOrder(record.ticket);
						} else {
							listener.closePosition(record.ticket);
						}
					}
				} else {
					TradeDetailsPopup popup = new TradeDetailsPopup(activity, listener);
					if (record.isPending()) {
						popup.showOrder(record, false);
					} else {
						popup.showPosition(record, false);
					}
					View popupView = popup.getContentView();
					BaseActivity main = (MainActivity) getActivity();
					if (main != null && popupView != null) {
						// The popup is placed above the row, centred on the tap: x is the tap x
						// minus half the popup width (tap 400, width 300 gives 250), and y is
						// minus the popup height plus the row height.
						int y = popupView.getMeasuredHeight() + view.getMeasuredHeight();
						main.showPopupAt(popup, view, tradeAdapter.getLastClickX() - popupView.getMeasuredWidth()/2, -y);
					}
				}
			}
		} else {
			View record = view.findViewById(R.id.trade_record);
			if (record == null) {
				return;
			}

			if (record instanceof TradeRecordView) {
				if (tradeAdapter != null) {
					Object object = record.getTag();
					if (object instanceof TradeRecord) {
						TradeRecord trade = (TradeRecord) object;
						// Expanded state is recorded in the adapter by ticket, alongside the
						// animation of the visible row view.
						tradeAdapter.toggleExpanded(trade.ticket);
					}
				}

				((TradeRecordView) record).toggleAnimated();
			}
		}
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        Context context = getActivity();
        if ((terminal == null) || (context == null))
            return false;

        if (!DisplayUtils.isTablet()) {
            // On phones list position 0 is the info header, so list position 1 maps to adapter
            // item 0.
            position --;
        }

        boolean trade_allowed = terminal.tradeAllowed();

        int viewType = tradeAdapter.getItemViewType(position);
        // Rows of view type 0 are not trade records and get no menu.
        if (viewType == 0) {
            return false;
        }
        final TradeRecord record = (TradeRecord) tradeAdapter.getItem(position);
        if (record == null)
            return false;

        ContextMenuBuilder menu = new ContextMenuBuilder(context);
        // Trade commands appear only for records with tradeEnabled, and they are shown disabled
        // when the terminal does not allow trading.
        if (record.tradeEnabled) {
			// Type 0 or 1 is handled as an open position, larger types as pending orders.
			if (record.type <= 1) {
				menu.addItem(context.getString(R.string.position_close), R.id.menu_close, trade_allowed);

				if (terminal.tradeIsCloseByEnabled(record.ticket)) {
					menu.addItem(context.getString(R.string.position_close_by), R.id.menu_close_by, trade_allowed);
				}

				MQString text = new MQString();
				text.addString(record.symbol);
				// The new order on the same symbol is offered only when the symbol is in the
				// selected list with a non-negative symbolId.
				SelectedRecord tradable = terminal.selectedGet(text);
				if (tradable != null && tradable.symbolId >= 0) {
					menu.addItem(context.getString(R.string.position_trade), R.id.menu_new_bases_order, trade_allowed);
				}
            	menu.addItem(context.getString(R.string.order_modify), R.id.menu_modify, trade_allowed);
        	} else {
            	menu.addItem(context.getString(R.string.order_modify), R.id.menu_modify, trade_allowed);
				menu.addItem(context.getString(R.string.order_delete), R.id.menu_delete, trade_allowed);
        	}
		}
        // The chart entry is added for every record, without the trading-allowed flag.
        menu.addItem(context.getString(R.string.chart), R.id.menu_trade_chart);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(record.symbol + ", " + record.getTypeName());
        dialog.setAdapter(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The clicked row index is turned back into a command id by the menu builder and
                // applied to the captured record.
                onContextAction(record, menu.getCommand(which));
                dialog.dismiss();
            }
        });
        dialog.create().show();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
		// Resets the title colour that showSummary set from the profit sign.
		setToolbarColor(R.color.nav_bar_text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		Context context = view.getContext();
		infoHeader = new TradeInfoHeader(context);
		tradeAdapter = new TradeListAdapter(context);
        sortAdapter = new TradeSortAdapter(context, false);

		ListView trades = (ListView) view.findViewById(R.id.trades);
        if (trades != null) {
			new ListViewStateManager(trades, R.id.list_view_state_trade).attachToLifecycle(getViewLifecycleOwner());

			if (!DisplayUtils.isTablet()) {
				// ListView needs header views added before setAdapter. The header is passed as not
				// selectable.
				trades.addHeaderView(infoHeader, null, false);
			}
			trades.setAdapter(tradeAdapter);
			trades.setOnItemClickListener(this);

        }

		if (!DisplayUtils.isTablet()) {
			View header = view.findViewById(R.id.header);
			View divider = view.findViewById(R.id.divider);
			if (divider != null) {
				divider.setVisibility(View.GONE);
			}
			if (header != null) {
				header.setVisibility(View.GONE);
			}
			if (trades != null) {
				// Swipe row buttons and long-press menus exist only on phones; on tablets,
				// per-column taps take their place.
				trades.setOnTouchListener(new SwipeTouchListener(trades, R.id.delete_button));
				trades.setOnItemLongClickListener(this);
			}
		} else {
			ViewGroup header = (ViewGroup) view.findViewById(R.id.header);
			// On tablets the adapter's column header is placed in the header container above the
			// list.
			header.addView(tradeAdapter.getHeaderView());
		}

		Analytics.AnalyticsScreen.TRADE.track();
    }

	@Override
    public void addMenuItems(Menu menu, MenuInflater menuInflater) {
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null) return;

        IconLoader icon = new IconLoader(getContext());
		int icon_color = (DisplayUtils.isTablet()) ? R.color.gray_6 : R.color.toolbar_icon_selector;

		MenuItem spinner = menu.add(Menu.NONE, R.id.menu_trade_sort, 1, R.string.sort);
		spinner.setIcon(icon.getTintedIcon(R.drawable.ic_menu_sort, icon_color));
		spinner.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem newOrder = menu.add(Menu.NONE, R.id.menu_new_order, 1, R.string.new_order);
        newOrder.setEnabled(terminal.tradeAllowed() && terminal.selectedHasTradable());
        newOrder.setIcon(icon.getTintedIcon(R.drawable.ic_actionbar_new_order, icon_color));
        newOrder.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Topic 1 handler: it refreshes the account summary, reloads adapter data on tablets, and
     * rebuilds the options menu so the New order enabled state follows the terminal.
     */
    protected final ScreenNavigator infoListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int screen, int context, Object arg) {
            refreshAccountInfo();
			if (DisplayUtils.isTablet() && tradeAdapter != null) {
				tradeAdapter.refreshData();
			}
            inflateOptionsMenu();
        }
    };

    private void refreshAccountInfo() {
		// Phones only; tablets return at once. Each later step (connected login non-zero, account
		// record, trade info) must succeed, otherwise the toolbar is left as it was.
		if (DisplayUtils.isTablet())
			return;

        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal == null)
            return;

        long login = terminal.getConnectedAccount();
        if (login == 0) return;

        AccountRecord info = terminal.accountsGet(login);
        if (info == null) return;

        if (!terminal.tradeGetInfo(tradeInfo)) return;

		applyAccountInfo(terminal, info, tradeInfo);
    }

	private void applyAccountInfo(TerminalInstance terminal, AccountRecord info, TradeInfoRecord tradeRecord) {
		boolean positions = terminal.tradePositionExist();
		// Only connection state 3 counts as connected. Zero profit counts as positive. Example:
		// connected with profit -12.5 gives NEGATIVE, so a red bar; in dark theme the bar stays
		// normal and the text turns red_2.
		boolean connected = terminal.networkConnectionState() == 3;
		double profit = tradeRecord.profit;

		ProfitSign profitSign = ProfitSign.UNKNOWN;
		if (connected) {
			if (profit >= 0) {
				profitSign = ProfitSign.POSITIVE;
			} else if (profit < 0) {
				profitSign = ProfitSign.NEGATIVE;
			}
		}

		int barColorScheme = actionBarDrawableFor(profitSign);
		int toolbarColor = backgroundColorFor(profitSign);
		int toolbarTextColor = R.color.nav_bar_text;

		boolean nightMode = ThemeUtils.isDarkTheme(requireContext());
		if (nightMode) {
			barColorScheme = R.drawable.actionbar_background;
			toolbarColor = R.color.nav_bar_background;
			toolbarTextColor = textColorFor(profitSign);
		}

		setBarResources(barColorScheme, toolbarColor);

		// With positions the subtitle shows the profit, formatted with the account digits,
		// followed by the account currency; without them the subtitle is cleared, but the bar
		// colours are still applied.
		if (positions) {
			final String pnl = ClipboardUtils.formatPrice(profit, tradeRecord.digits, 0);
			showSummary(pnl + " " + info.currency, toolbarTextColor);
		} else {
			setSubtitle(null);
		}
	}

	/**
	 * Mirrors the terminal's current sort mode and direction into the sort popup so its marked
	 * entry matches.
	 */
	private void applySortState() {
		TerminalTrade trade = TerminalInstance.getInstance();
		if (trade == null) {
			return;
		}

		int sortMode = trade.tradeSortMode();
		if (sortAdapter != null) {
			boolean inverse = trade.tradeSortDirection();
			sortAdapter.setSort(sortMode, inverse);
		}
	}

	private void showSummary(String info, int color) {
		super.setSubtitle(info);
		setToolbarColor(color);
	}

    private final ScreenNavigator refreshListener = new ScreenNavigator() {
		@Override
		public void navigateTo(int screen, int context, Object arg) {
			// Screen 0 triggers a full refreshList including the empty-state handling; any other
			// value only updates the rows on screen. The account summary is refreshed in both
			// cases.
			if (screen == 0) {
				refreshList();
			} else {
				refreshVisibleRows();
			}

            refreshAccountInfo();
		}
	};

	/**
	 * Reloads adapter data, then repaints only the list's on-screen children rather than rebinding
	 * the whole list.
	 */
	private void refreshVisibleRows() {
		if (infoHeader != null) {
			infoHeader.update();
		}

		if (tradeAdapter != null) {
			tradeAdapter.refreshData();
			if (tradeAdapter == null) {
				return;
			}
		} else {
			return;
		}

		View fragmentView = getView();
		if (fragmentView == null) {
			return;
		}

		tradeAdapter.updateValues();

		ListView listView = (ListView) fragmentView.findViewById(R.id.trades);
		if (listView == null) {
			return;
		}

		for (int i = 0; i < listView.getChildCount(); i ++) {
			View view = listView.getChildAt(i);
			// Tablet rows update their cells directly, and other tablet children are updated by
			// the adapter; on phones the trade_record view is invalidated so it redraws.
			if (DisplayUtils.isTablet()) {
				if (view instanceof TradeRecordRowView) {
					((TradeRecordRowView) view).updateCells();
				} else {
					tradeAdapter.updateView(view);
				}
			} else {
				View tradeRecordView = (View) view.findViewById(R.id.trade_record);
				if (tradeRecordView != null) {
					tradeRecordView.invalidate();
				}
			}
		}
	}

	private void setToolbarColor(int color) {
		// The colour is applied only when the toolbar host implements ToolbarColorable; otherwise
		// the call does nothing.
		OptionsMenuHandler toolbarHost = getToolbarHost();
		if (toolbarHost instanceof ToolbarColorable) {
			((ToolbarColorable) toolbarHost).setTitleColor(color);
		}
	}

	private void refreshList() {
		if (infoHeader != null) {
			infoHeader.update();
		}

		if (tradeAdapter != null) {
			tradeAdapter.refreshData();
		}

		// Example: an adapter with no content shows only no_content; content with isEmpty true
		// shows the list with the empty placeholder; otherwise only the list is shown.
		if ((tradeAdapter != null) && (!tradeAdapter.hasContent())) {
			updateEmptyState(false, false);
		} else {
			if (tradeAdapter != null) {
				updateEmptyState(true, tradeAdapter.isEmpty());
			}
		}

		applySortState();
	}

    /**
     * Performs the chosen context menu action on a trade
     */
    public boolean onContextAction(TradeRecord record, int id) {
        FragmentActivity activity = getActivity();
        // Returns false when the activity cannot receive trade actions. Type guards keep close,
        // close-by and based order to types 0 and 1, and delete to types above 1.
        if (activity == null || !(activity instanceof TradeActionListener)) {
            return false;
        }

        TradeActionListener listener = (TradeActionListener) activity;
        switch (id) {
            case R.id.menu_close:
				if (record != null && record.type <= 1) {
                    listener.closePosition(record.ticket);
				}
				return true;
            case R.id.menu_new_bases_order:
				if (record != null && record.type <= 1) {
                    listener.placeBasesOrder(record.ticket);
				}
				return true;
            case R.id.menu_trade_chart:
                if (record != null) {
                    listener.openChart(record.symbol);
                }
				break;
            case R.id.menu_modify:
                if (record != null) {
                    listener.modifyOrder(record.ticket);
                }
				return true;
            case R.id.menu_delete:
                if (record != null && record.type > 1) {
                    listener.deleteOrder(record.ticket);
                }
                return true;
            case R.id.menu_close_by:
                if (record != null && record.type <= 1) {
                    listener.closeByPosition(record.ticket);
                }
                return true;
        }
        return false;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_trade, container, false);
	}


	/*
	    SwipeTouchListener works with swiped views
	 */
	private class SwipeTouchListener extends RowTouchListener {
		/**
		 * Trade under the currently touched row, captured in onRowTouch so onSwipe can choose
		 * which buttons to show.
		 */
		private TradeRecord selectedRecord;
		private ListView listView;

		public SwipeTouchListener(ListView view, int id) {
			super(view, id);

			listView = view;
            selectedRecord = null;
		}

        private TradeRecord getTradeAt(final int overviewPosition) {
            // Offset of the phone info header: on a phone, list position 3 maps to adapter item 2.
            final int BODY_POSITION = (DisplayUtils.isTablet()) ? 0 : 1;
            final int position = overviewPosition - BODY_POSITION;
            int viewType = tradeAdapter.getItemViewType(position);
            if (viewType == 0) {
                return null;
            }
            return (TradeRecord) tradeAdapter.getItem(position);
        }

        @Override
        protected boolean onRowTouch(View swipedView, MotionEvent event) {
            // The record is looked up before super handles the gesture.
            selectedRecord = getTradeAt(listView.getPositionForView(swipedView));
            return super.onRowTouch(swipedView, event);
        }

		@Override
		public void onSwipe(final View view, final int direction) {
			super.onSwipe(view, direction);

            TerminalInstance terminal = TerminalInstance.getInstance();

			if (view instanceof ViewGroup) {
				ViewGroup rowViewGroup = (ViewGroup) view;
				for (int i = 0; i < rowViewGroup.getChildCount(); i++) {
					View child = rowViewGroup.getChildAt(i);
					if (child != null) {
						int id = child.getId();
						if (id == R.id.add || id == R.id.close || id == R.id.edit) {

                            // Show close, edit and new order
                            boolean openedPosition = selectedRecord == null || selectedRecord.tradeEnabled;

                            // The add, close and edit buttons are hidden when there is no
                            // terminal, trading is not allowed, or the record is not tradeEnabled.
                            // A null selectedRecord counts as enabled.
                            if (terminal == null || !terminal.tradeAllowed() || !openedPosition) {
                                child.setVisibility(View.GONE);
                            } else {
                                child.setVisibility(View.VISIBLE);
                            }
						}
					}
				}
			}
		}

		@Override
        public void onAction(View view, int position) {
            FragmentActivity activity = getActivity();
            // With no view, a negative position, no adapter or no listener, the call is passed to
            // super without any trade action.
            if (view == null || position < 0 || tradeAdapter == null || activity == null
                    || !(activity instanceof TradeActionListener)) {
                super.onAction(view, position);
                return;
            }
            TradeActionListener listener = (TradeActionListener) activity;

			final TradeRecord record = getTradeAt(position);
            if (record == null) {
                return;
            }

			switch(view.getId()) {
				case R.id.edit:
                    listener.modifyOrder(record.ticket);
					break;
				case R.id.delete_button:
					// The delete button returns here without calling super.onAction.
					return;
				case R.id.close:
					// The close button closes a position of type 0 or 1 and deletes a pending
					// order for any larger type.
					if (record.type <= 1) {
                        listener.closePosition(record.ticket);
					} else {
                        listener.deleteOrder(record.ticket);
					}
					break;
				case R.id.add:
                    listener.placeBasesOrder(record.ticket);
					break;
				case R.id.to_chart:
                    listener.openChart(record.symbol);
					break;
			}

			super.onAction(view, position);
		}
	}
}
