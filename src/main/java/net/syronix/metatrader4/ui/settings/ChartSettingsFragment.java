/*
 * Lets the user pick a chart color scheme and edit single chart colors, then hands them to the
 * terminal. On view creation it loads the terminal's current colors, lists them in a ListView and
 * selects the matching scheme in a spinner. Choosing a scheme reloads the colors, while tapping a
 * row opens a color picker whose result switches the scheme to custom. Every path edits the shared
 * currentColors object, and the Done item saves it and navigates up.
 */
package net.syronix.metatrader4.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.ChartColorInfo;
import net.syronix.metatrader4.ui.common.ToolbarFragment;
import net.syronix.metatrader4.ui.indicators.view.LineStyleView;

import unnamed.ColorPickerDialog;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.ThemeUtils;
import unnamed.ToolbarFinder;

public class ChartSettingsFragment extends ToolbarFragment {
	// ids for color items
	private static final int COLOR_BACKGROUND = 0;
	private static final int COLOR_FOREGROUND = 1;
	private static final int COLOR_GRID       = 2;
	private static final int COLOR_CHART_UP   = 3;
	private static final int COLOR_BAR_DOWN   = 4;
	private static final int COLOR_BULL_CANDLE= 5;
	private static final int COLOR_BEAR_CANDLE= 6;
	private static final int COLOR_CHART_LINE = 7;
	private static final int COLOR_VOLUME     = 8;
	private static final int COLOR_BID        = 9;
	private static final int COLOR_ASK        = 10;
	private static final int COLOR_LAST       = 11;
	private static final int COLOR_STOP_LEVEL = 12;
	
	// Spinner positions follow the declaration order
	private enum ColorScheme {
		/**
		 * Declaration order is also the ordinal used as spinner position, so reordering constants
		 * changes which title and type each position means.
		 */
		COLOR_ON_WHITE,
		GREEN_ON_BLACK,
		BLACK_ON_WHITE,
		CUSTOM;

		/**
		 * Maps each scheme to its title string; CUSTOM falls to the default branch.
		 */
		static int schemeTitleRes(ColorScheme scheme) {
			switch (scheme) {
			case BLACK_ON_WHITE:
				return R.string.chart_color_scheme_white;
			case COLOR_ON_WHITE:
				return R.string.chart_color_scheme_light;
			case GREEN_ON_BLACK:
				return R.string.chart_color_scheme_black;
			default:
				return R.string.chart_color_scheme_custom;
			}
		}

		/**
		 * Titles come out in ordinal order, matching the positions that schemeAt reads back.
		 */
		static String[] schemeTitles(Context context) {
			ColorScheme[] schemes = ColorScheme.values();
			String[] titles = new String[schemes.length];
			for (int i = 0; i < schemes.length; ++i)
				titles[i] = context.getString(schemeTitleRes(schemes[i]));
			return titles;
		}

		/**
		 * Converts the terminal's color type to a scheme: 1 is green on black, 2 black on white, 4
		 * color on white, and 3 or any unknown value is custom. For example, type 2 gives ordinal
		 * 2 as the spinner position.
		 */
		private static ColorScheme schemeFromIndex(int colorType) {
			switch (colorType) {
			case 3:
				return ColorScheme.CUSTOM;
			case 2:
				return ColorScheme.BLACK_ON_WHITE;
			case 1:
				return ColorScheme.GREEN_ON_BLACK;
			case 4:
				return ColorScheme.COLOR_ON_WHITE;
			default:
				return ColorScheme.CUSTOM;
			}
		}

		/**
		 * Out-of-range positions fall back to CUSTOM instead of throwing.
		 */
		static ColorScheme schemeAt(int pos) {
			ColorScheme[] schemes = ColorScheme.values();
			if (pos < 0 || pos >= schemes.length)
				return CUSTOM;
			return schemes[pos];
		}

		// Maps a spinner position to the terminal's color type
		static int spinnerIndexOf(int pos) {
			// Inverse of schemeFromIndex for valid positions: position 0 yields type 4, 1 yields
			// 1, 2 yields 2, and 3 or out of range yields 3.
			switch (schemeAt(pos)) {
			case COLOR_ON_WHITE:
				return 4;
			case BLACK_ON_WHITE:
				return 2;
			case GREEN_ON_BLACK:
				return 1;
			default:
				return 3;
			}
		}
	}


	/**
	 * Opens a picker seeded with the row's color; subclasses decide what the chosen color changes.
	 */
	private static abstract class ColorClickListener implements AdapterView.OnItemClickListener {
		private final Fragment fragment;

		ColorClickListener(Fragment fragment) {
			this.fragment = fragment;
		}

		private void onPickConfirmed(ColorItem item, ColorPickerDialog dialog, int color) {
			onColorPicked(item.itemId, color);
			dialog.dismiss();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ColorItem opt = (ColorItem)parent.getItemAtPosition(position);
			ColorPickerDialog dlg = new ColorPickerDialog();
			dlg.setColor(opt.color);
			// Shown with an empty tag, and the listener is attached after show. The callback
			// captures both the row and the dialog so it can close the dialog.
			dlg.show(fragment.getChildFragmentManager(), "");
			dlg.setOnColorSelectedListener(color -> onPickConfirmed(opt, dlg, color));
		}

		public abstract void onColorPicked(int itemId, int selectedColor);
	}

	/**
	 * Adapts spinner selection to a single position callback; clearing the selection does nothing.
	 */
	private static abstract class SchemeSelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			onSchemeSelected(pos);
		}

		abstract void onSchemeSelected(int pos);

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}

	/**
	 * One list row: which color field it edits, its current value and its title string resource.
	 */
	private static class ColorItem {
		int itemId;
		int color;
		int titleRes;

		ColorItem(int itemId, int color, int titleRes) {
			this.itemId = itemId;
			this.color = color;
			this.titleRes = titleRes;
		}
	}
	
	/**
	 * Holds its own copy of the rows; setItems replaces them, but callers must then call
	 * notifyDataSetChanged.
	 */
	private static class ColorAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<ColorItem> items = new ArrayList<>();
		
		ColorAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setItems(List<ColorItem> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id reported for a row is its color item id, not its position.
			return items.get(i).itemId;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			// Reuses a recycled row view when given; otherwise inflates one without attaching it
			// to the parent.
			if (view == null)
				view = inflater.inflate(R.layout.record_param_chart, parent, false);
			
			LineStyleView line = view.findViewById(R.id.param_line);
			TextView title = view.findViewById(R.id.title);
			ColorItem color = items.get(i);
			
			line.setColor(color.color);
			title.setText(color.titleRes);
			return view;
		}
	}
	
	/**
	 * Writes a picked color into currentColors, marks the colors as custom, then syncs the spinner
	 * and rebuilds the list.
	 */
	private final ChartSettingsFragment.ColorClickListener colorClickListener = new ChartSettingsFragment.ColorClickListener(this) {

		private void applyColor(ChartColorInfo colors, int itemId, int pickedColor) {
			// Unknown item ids leave the colors untouched.
			switch (itemId) {
			case COLOR_BACKGROUND:
				colors.background = pickedColor;
				break;
			case COLOR_FOREGROUND:
				colors.foreground = pickedColor;
				break;
			case COLOR_GRID:
				colors.grid = pickedColor;
				break;
			case COLOR_CHART_UP:
				colors.chartUp = pickedColor;
				break;
			case COLOR_BAR_DOWN:
				colors.chartDown = pickedColor;
				break;
			case COLOR_BULL_CANDLE:
				colors.bullCandle = pickedColor;
				break;
			case COLOR_BEAR_CANDLE:
				colors.bearCandle = pickedColor;
				break;
			case COLOR_CHART_LINE:
				colors.chartLine = pickedColor;
				break;
			case COLOR_VOLUME:
				colors.volume = pickedColor;
				break;
			case COLOR_BID:
				colors.bid = pickedColor;
				break;
			case COLOR_ASK:
				colors.ask = pickedColor;
				break;
			case COLOR_LAST:
				colors.last = pickedColor;
				break;
			case COLOR_STOP_LEVEL:
				colors.stopLevel = pickedColor;
				break;
			}
		}

		@Override
		public void onColorPicked(int param, int selectedColor) {
			// Any manual edit turns the active set into a custom scheme, so it is persisted on
			// save and gains the background row.
			currentColors.type = 3;
			applyColor(currentColors, param, selectedColor);

			// Suppresses the listener callback that this programmatic setSelection triggers when it
			// changes the position; the same position fires none. Otherwise the scheme handler
			// would reload the colors and discard the edit.
			int schemePos = ColorScheme.schemeFromIndex(currentColors.type).ordinal();
			ignoreSelection = schemeSpinner.getSelectedItemPosition() != schemePos;
			schemeSpinner.setSelection(schemePos);
			colorAdapter.setItems(buildColorItems(currentColors));
			colorAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Bridges toolbar menu callbacks to this fragment's own menu methods; it is registered in
	 * onStart and removed in onStop.
	 */
	private final MenuProvider menuListener = new MenuProvider() {
		@Override
		public boolean onMenuItemSelected(MenuItem item) {
			return ChartSettingsFragment.this.onOptionsItemSelected(item);
		}

		@Override
		public void onPrepareMenu(Menu menu) {
			MenuHelper.onPrepareMenu(this, menu);
		}

		@Override
		public void onCreateMenu(Menu menu, MenuInflater inflater) {
			ChartSettingsFragment.this.addMenuItems(menu, inflater);
		}

		@Override
		public void onMenuClosed(Menu menu) {
			MenuHelper.onMenuClosed(this, menu);
		}
	};
	
	// Settings lines order is determined here
	private List<ColorItem> buildColorItems(ChartColorInfo colors) {
		List<ColorItem> items = new ArrayList<>();

		if (colors.type == 3)
			items.add(new ColorItem(COLOR_BACKGROUND, colors.background, R.string.chart_color_background));
		items.add(new ColorItem(COLOR_FOREGROUND, colors.foreground, R.string.chart_color_foreground));
		items.add(new ColorItem(COLOR_GRID, colors.grid, R.string.chart_color_grid));
		items.add(new ColorItem(COLOR_CHART_UP, colors.chartUp, R.string.chart_color_bar_up));
		items.add(new ColorItem(COLOR_BAR_DOWN, colors.chartDown, R.string.chart_color_bar_down));
		items.add(new ColorItem(COLOR_BULL_CANDLE, colors.bullCandle, R.string.chart_color_bull_candle));
		items.add(new ColorItem(COLOR_BEAR_CANDLE, colors.bearCandle, R.string.chart_color_bear_candle));
		items.add(new ColorItem(COLOR_CHART_LINE, colors.chartLine, R.string.chart_color_chart_line));
		items.add(new ColorItem(COLOR_VOLUME, colors.volume, R.string.chart_color_volume));
		items.add(new ColorItem(COLOR_BID, colors.bid, R.string.chart_color_bid));
		items.add(new ColorItem(COLOR_ASK, colors.ask, R.string.chart_color_ask));
		items.add(new ColorItem(COLOR_LAST, colors.last, R.string.chart_color_last));
		items.add(new ColorItem(COLOR_STOP_LEVEL, colors.stopLevel, R.string.chart_color_stop_levels));

		return items;
	}

	/**
	 * Set in onViewCreated. If no terminal instance exists then, the rest of the view setup is
	 * skipped and these fields stay null.
	 */
	private TerminalInstance terminal;
	private ThemeUtils colorSchemeHelper;
	private Toolbar toolbar;
	private ChartColorInfo currentColors;
	private ColorAdapter colorAdapter;
	private MetaTraderSpinner schemeSpinner;
	/**
	 * Set when a color edit moves the spinner, so the next selection callback is consumed without
	 * reloading colors.
	 */
	private boolean ignoreSelection = false;
	
	/**
	 * Only custom colors are persisted locally. Every scheme is handed to the terminal with the
	 * current theme, and then event 3002 is published.
	 */
	public void saveColors() {
		if (currentColors.type == 3)
			colorSchemeHelper.persist(currentColors);
		final boolean isDarkTheme = ThemeUtils.isDarkTheme(getMainActivity());
		terminal.historyChartColorScheme(currentColors, isDarkTheme);
		terminal.publishEvent(3002);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chart_settings, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done saves and leaves; the item is still passed to the superclass, whose result is
		// returned.
		if (item.getItemId() == R.id.menu_done) {
			saveColors();
			NavHostFragment.findNavController(this).navigateUp();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitleRes(R.string.chart_color_settings);
		// The toolbar is looked up only at the end of onViewCreated, so it is null when view setup
		// returned early.
		if (toolbar != null)
			toolbar.addMenuProvider(menuListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (toolbar != null)
			toolbar.removeMenuProvider(menuListener);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		terminal = TerminalInstance.getInstance();
		// Without a terminal, the list and spinner get no adapters and no listeners.
		if (terminal == null)
			return;

		Context context = view.getContext();
		ListView colorList = view.findViewById(R.id.settings_list);

		colorSchemeHelper = new ThemeUtils(context);
		currentColors = terminal.historyChartGetCurrentColors();
		colorAdapter = new ColorAdapter(context);
		colorAdapter.setItems(buildColorItems(currentColors));
		colorList.setAdapter(colorAdapter);
		colorList.setOnItemClickListener(colorClickListener);

		MetaTraderSpinner.HintAdapter<String> schemeAdapter = new MetaTraderSpinner.HintAdapter<>(
				context,
				R.layout.record_param_spinner,
				R.id.param_title);
		schemeAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
		schemeAdapter.setHintRes(R.string.chart_color_scheme);
		// Spinner entries are added in enum order, which is what makes positions equal ordinals.
		schemeAdapter.addAll(ColorScheme.schemeTitles(context));
		schemeSpinner = view.findViewById(R.id.scheme_type);
		schemeSpinner.setAdapter(schemeAdapter);
		schemeSpinner.setOnItemSelectedListener(new SchemeSelectionListener() {

			private void applySchemeChange(int schemeSpinnerSelection) {
				boolean isDarkTheme = ThemeUtils.isDarkTheme(getMainActivity());
				int colorType = ColorScheme.spinnerIndexOf(schemeSpinnerSelection);
				// Custom keeps the current colors when the helper already reports them as custom;
				// otherwise it starts from the terminal's current colors relabeled as type 3.
				// Preset schemes load the terminal defaults for that type and the current theme.
				if (colorType == 3) {
					if (!colorSchemeHelper.hasCustomColors(currentColors)) {
						currentColors = terminal.historyChartGetCurrentColors();
						currentColors.type = 3;
					}
				}
				else {
					currentColors = terminal.historyChartGetDefaultColors(colorType, isDarkTheme);
				}
				colorAdapter.setItems(buildColorItems(currentColors));
				colorAdapter.notifyDataSetChanged();
			}

			@Override
			void onSchemeSelected(int position) {
				// The flag absorbs exactly one callback, then clears.
				if (ignoreSelection)
					ignoreSelection = false;
				else
					applySchemeChange(position);
			}
		});
		// Positions the spinner to match the loaded color type; for example, type 4 gives position
		// 0.
		schemeSpinner.setSelectionInternal(ColorScheme.schemeFromIndex(currentColors.type).ordinal());
		toolbar = ToolbarFinder.findToolbar(this);
	}

	@Override
	public void addMenuItems(Menu toolbarMenu, MenuInflater inflater) {
		// Adds the Done item, always shown in the bar together with its text; the null check
		// covers a menu that returns no item.
		MenuItem doneItem = toolbarMenu.add(Menu.NONE, R.id.menu_done, Menu.NONE, R.string.button_done);
		if (doneItem != null)
			doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
}
