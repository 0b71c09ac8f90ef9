/*
 * Edits the price levels attached to one chart object and writes each change straight into that
 * object's ObjectInfo. onViewCreated takes the object from the fragment arguments and finds the
 * container, then onStart calls rebuildLevelRows, which lays out one editable row per level
 * followed by a shared style row whose colour and width apply to all levels at once. Adding,
 * resetting and deleting levels each change objectInfo.levels and then rebuild every row, and in
 * selection mode the ids in selectedIds are positions in that list. The menu provider and the
 * event subscription are registered in onStart and removed in onStop.
 */
package net.syronix.metatrader4.ui.objects;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalObject;
import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.ui.indicators.view.LineStyleView;

import unnamed.ColorPickerDialog;
import unnamed.IconLoader;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.ObjectLevelsArgs;
import unnamed.PageController;
import unnamed.ScreenNavigator;
import unnamed.ToolbarFinder;

public class ObjectLevelsFragment extends ObjectLevelsFragmentBase implements View.OnClickListener {
	PageController navigator;

	private ViewGroup levelsContainer;
	private Toolbar toolbar;

	/**
	 * Shared style shown in the style row and given to new levels; createDefaultLevelRow
	 * overwrites these from the first non-null level, or from the terminal's default object when
	 * there are no levels.
	 */
	private int levelColor = -15954433;
	private int levelWidth = 1;
	private int levelStyle = 1;

	private ObjectInfo objectInfo;

	/**
	 * Hands control to the navigator only when the published data equals this object's name, so
	 * events about other objects are ignored.
	 */
	private final ScreenNavigator levelChangeListener = new ScreenNavigator() {
		@Override
		public void navigateTo(int eventId, int dataId, Object data) {
			if (data != null && objectInfo != null) {
				if (data.equals(objectInfo.name)) {
					navigator.handleEvent(this);
				}
			}
		}
	};

	public ObjectLevelsFragment() {
		super(2);
	}

	/**
	 * Builds the shared style row, a line preview that opens the colour picker plus a width
	 * spinner. Returns null, so the row is left out, when no inflater is available or no object is
	 * loaded; if the layout lacks either view, the row is returned unbound.
	 */
	private View createDefaultLevelRow(ViewGroup parent) {
		TerminalObject terminal = TerminalInstance.getInstance();
		Context context = requireContext();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null || objectInfo == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.param_line, parent, false);

		// Line
		LineStyleView lineView = view.findViewById(R.id.param_line);
		// Style spinner
		MetaTraderSpinner spinner = view.findViewById(R.id.param_value);

		if (lineView == null || spinner == null) {
			return view;
		}

		// Find first non-null level
		if (objectInfo.levels != null) {
			// Stops at the first non-null level, so with levels [null, A, B] the row takes A's
			// colour, width and style.
			for (int i = 0; i < objectInfo.levels.size(); i++) {
				ObjectInfo.Level level = objectInfo.levels.get(i);
				if (level != null) {
					levelColor = level.color;
					levelWidth = level.width;
					levelStyle = level.style;
					break;
				}
			}
		}

		// Without levels, take the style from the terminal's default for this object
		if ((objectInfo.levels == null || objectInfo.levels.size() == 0) && terminal != null) {
			ObjectInfo info = terminal.objectDefaultGet(objectInfo.name);
			if (info != null) {
				if (info.levels != null && info.levels.size() > 0) {
					ObjectInfo.Level lvl = info.levels.get(0);
					if (lvl != null) {
						levelColor = lvl.color;
						levelWidth = lvl.width;
						levelStyle = lvl.style;
					}
				}
			}
		}

		lineView.setColor(levelColor);
		lineView.setOnClickListener(v -> openColorPicker(lineView, v));

		MetaTraderSpinner.HintAdapter<String> adapter = ObjectInfoFragment.createPixelSpinner(getActivity());
		adapter.setHintRes(R.string.objects_style);
		spinner.setAdapter(adapter);
		if (objectInfo.levels != null) {
			for (int i = 0; i < objectInfo.levels.size(); i++) {
				ObjectInfo.Level level = objectInfo.levels.get(i);
				if (level != null && (level.width < 1 || level.width > adapter.getCount())) {
					level.width = 1;
				}
			}
		}
		// Spinner positions start at 0 and widths at 1, so width 3 selects position 2.
		spinner.setSelection(levelWidth - 1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking position 2 sets width 3 on every level, not just one, and keeps it for
				// levels added later.
				if (objectInfo.levels != null) {
					for (int i = 0; i < objectInfo.levels.size(); i++) {
						ObjectInfo.Level level = objectInfo.levels.get(i);
						if (level != null) {
							level.width = position + 1;
						}
					}
				}
				levelWidth = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing picked, every level falls back to width 1.
				if (objectInfo.levels != null) {
					for (int i = 0; i < objectInfo.levels.size(); i++) {
						ObjectInfo.Level level = objectInfo.levels.get(i);
						if (level != null) {
							level.width = 1;
						}
					}
				}
				levelWidth = 1;
			}
		});
		return view;
	}

	/**
	 * Called by the picker: writes the colour to every non-null level, updates the preview and
	 * closes the dialog. With no object or no levels it returns early and the dialog stays open.
	 */
	private void applyLevelColor(LineStyleView lineView, ColorPickerDialog dialog, int color) {
		if (objectInfo == null || objectInfo.levels == null) {
			return;
		}

		for (int i = 0; i < objectInfo.levels.size(); i++) {
			ObjectInfo.Level level = objectInfo.levels.get(i);
			if (level != null) {
				level.color = color;
			}
		}
		levelColor = color;
		lineView.setColor(color);
		dialog.dismiss();
	}

	private void openColorPicker(LineStyleView lineView, View ignored) {
		ColorPickerDialog dialog = new ColorPickerDialog();
		dialog.setColor(levelColor);
		dialog.show(getChildFragmentManager(), "");
		dialog.setOnColorSelectedListener(color -> applyLevelColor(lineView, dialog, color));
	}

	/**
	 * Checkbox callback; the row index doubles as the selection id.
	 */
	private void onLevelCheckChanged(int position, CompoundButton ignored, boolean ignored2) {
		toggleSelection(position);
	}

	/**
	 * Discards and recreates every row, so any change to objectInfo.levels or to selection mode
	 * must end here to show. Row i edits levels.get(i) directly.
	 */
	private void rebuildLevelRows() {
		if (levelsContainer == null || objectInfo == null) {
			return;
		}

		levelsContainer.removeAllViews();

		int count = (objectInfo != null && objectInfo.levels != null) ? objectInfo.levels.size() : 0;
		for (int i = 0; i < count; i++) {
			View row = createLevelRow(i, levelsContainer);
			if (row != null) {
				levelsContainer.addView(row, new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		// The shared style row always goes last, after the level rows.
		View defaultRow = createDefaultLevelRow(levelsContainer);
		if (defaultRow != null) {
			levelsContainer.addView(defaultRow, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void deleteSelected() {
		if (objectInfo == null || objectInfo.levels == null) {
			return;
		}

		// Walks from the end so removing one index does not shift those still to be checked: with
		// ids {1, 3} out of five levels, index 3 goes first and index 1 still names the same
		// level.
		for (int i = objectInfo.levels.size() - 1; i >= 0; i--) {
			// The cast boxes the index as a Long to match the stored ids; an int would box to
			// Integer and never match.
			if (selectedIds.contains((long)i)) {
				objectInfo.levels.remove(i);
			}
		}
		selectedIds.clear();
		rebuildLevelRows();
	}

	@Override
	protected boolean isAllSelected() {
		// With no levels and nothing selected this counts as all selected.
		int count = (objectInfo != null && objectInfo.levels != null) ? objectInfo.levels.size() : 0;
		return count == selectedIds.size();
	}

	@Override
	protected void selectAll() {
		if (selectedIds == null) {
			return;
		}

		// Works as a toggle: a full selection is cleared, otherwise every index is added.
		if (isAllSelected()) {
			selectedIds.clear();
		} else {
			for (int i = objectInfo.levels.size() - 1; i >= 0; i--) {
				selectedIds.add((long) i);
			}
		}
		rebuildLevelRows();
	}

	@Override
	protected boolean setSelectionMode(boolean editMode) {
		// Entering or leaving selection mode drops any old selection and rebuilds rows so the
		// checkboxes appear or hide.
		if (super.setSelectionMode(editMode)) {
			selectedIds.clear();
			rebuildLevelRows();
			return true;
		}

		return false;
	}

	@Override
	public void addMenuItems(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(Menu.NONE, R.id.menu_add_level, 0, R.string.menu_add);
		if (item != null) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(new IconLoader(requireContext()).getIcon(R.drawable.ic_menu_add));
			// Adding stays enabled while there are fewer than 32 levels; a null list counts as
			// empty because the first add creates it.
			boolean enabled = objectInfo != null && (objectInfo.levels == null || objectInfo.levels.size() < 32);
			item.setEnabled(enabled);
			super.addMenuItems(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == R.id.menu_add_level) {
			if (objectInfo != null) {
				if (objectInfo.levels == null) {
					objectInfo.levels = new ArrayList<>();
				}
				// A new level starts with an empty name, value 0.0 and the current shared style.
				objectInfo.levels.add(new ObjectInfo.Level("", 0.0, levelColor, levelWidth, levelStyle));
			}
			// Refreshes the menu so the add item turns disabled once the 32nd level exists.
			inflateOptionsMenu();
			rebuildLevelRows();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates one level row and binds it to levels.get(index). An index past the end or a null
	 * level gives the row with nothing bound, which the caller still adds.
	 */
	public View createLevelRow(final int index, ViewGroup parent) {
		Context context = requireContext();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.record_object_level_edit, parent, false);

		if (objectInfo == null || objectInfo.levels == null || index >= objectInfo.levels.size()) {
			return view;
		}

		final ObjectInfo.Level levelItem = objectInfo.levels.get(index);
		if (levelItem == null) {
			return view;
		}

		EditText levelEdit = view.findViewById(R.id.level);
		EditText descEdit = view.findViewById(R.id.description);

		if (levelEdit != null) {
			levelEdit.setText(String.valueOf(levelItem.level));
			levelEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s == null) {
						return;
					}
					// Cleared text stores 0.0; text that does not parse, such as a lone "-", keeps
					// the previous value.
					if (s.length() == 0) {
						levelItem.level = 0.0;
					} else {
						try {
							levelItem.level = Double.parseDouble(s.toString());
						} catch (NumberFormatException ignored) {
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
		}

		if (descEdit != null) {
			// Descriptions are capped at 31 characters and limited to the characters
			// LevelTextFilter accepts.
			InputFilter[] filters = new InputFilter[] {
				new InputFilter.LengthFilter(31),
				new LevelTextFilter()
			};
			descEdit.setFilters(filters);
			descEdit.setText(levelItem.name);
			descEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					levelItem.name = (s == null) ? "" : s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
		}

		CheckBox checkBox = view.findViewById(R.id.check);
		if (checkBox != null) {
			if (isSelectionEnabled()) {
				checkBox.setVisibility(View.VISIBLE);
				// The listener is removed before restoring the checked state so that setChecked
				// does not trigger toggleSelection.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(selectedIds.contains((long)index));
				checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLevelCheckChanged(index, buttonView, isChecked));
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_objects, container, false);
	}

	// Rejects any input containing a character outside the allowed set
	private static class LevelTextFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String value = " $#%()+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz°";
			for (int i = start; i < end; i++) {
				// One disallowed character rejects the whole inserted chunk: pasting "ab!" inserts
				// nothing, while "ab" is kept as typed.
				if (value.indexOf(source.charAt(i)) == -1) {
					return "";
				}
			}
			return source;
		}
	}

	/**
	 * Reset button: replaces the levels with those of the terminal's default for this object name
	 * and rebuilds; nothing changes when no default is found.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() != R.id.reset) {
			return;
		}
		TerminalObject terminal = TerminalInstance.getInstance();
		if (terminal != null && objectInfo != null) {
			ObjectInfo info = terminal.objectDefaultGet(objectInfo.name);
			if (info == null) {
				return;
			}
			objectInfo.levels = info.levels;
			rebuildLevelRows();
		}
	}

	/**
	 * Routes toolbar menu callbacks to this fragment's own menu methods.
	 */
	private final MenuProvider menuProvider = new MenuProvider() {
		@Override
		public boolean onMenuItemSelected(MenuItem menuItem) {
			return onOptionsItemSelected(menuItem);
		}

		@Override
		public void onPrepareMenu(Menu menu) {
			MenuHelper.onPrepareMenu(this, menu);
		}

		@Override
		public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
			addMenuItems(menu, menuInflater);
		}

		@Override
		public void onMenuClosed(Menu menu) {
			MenuHelper.onMenuClosed(this, menu);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unsubscribe in onStop, so the listener only gets events while the
		// fragment is started.
		Publisher.subscribe(7000, levelChangeListener);
		rebuildLevelRows();
		if (objectInfo != null) {
			setTitle(objectInfo.name);
		}
		inflateOptionsMenu();

		try {
			// Pan mode keeps the focused level field visible above the keyboard; a missing window
			// is ignored.
			Window window = requireActivity().getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (NullPointerException ignored) {}

		if (toolbar != null) {
			toolbar.addMenuProvider(menuProvider);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (toolbar != null) {
			toolbar.removeMenuProvider(menuProvider);
		}
		Publisher.unsubscribe(7000, levelChangeListener);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs before onStart, so objectInfo and the container are set before the first rebuild.
		ObjectLevelsArgs args = new ObjectLevelsArgs(getArguments());
		objectInfo = args.getObjectInfo();
		levelsContainer = view.findViewById(R.id.levels);
		toolbar = ToolbarFinder.findToolbar(this);

		// Only the levels tab is shown here; the properties container of the same layout is
		// hidden.
		View levelsTab = view.findViewById(R.id.tab_levels);
		if (levelsTab != null) {
			levelsTab.setVisibility(View.VISIBLE);
		}

		View tabContainer = view.findViewById(R.id.properties_container);
		if (tabContainer != null) {
			tabContainer.setVisibility(View.GONE);
		}

		View resetButton = view.findViewById(R.id.reset);
		if (resetButton != null) {
			resetButton.setOnClickListener(this);
		}
	}

	@Override
	protected boolean inflateOptionsMenu() {
		if (toolbar != null) {
			// Invalidating makes the toolbar rebuild its items through the menu provider, so
			// addMenuItems runs again and re-checks the level limit.
			toolbar.invalidateMenu();
		}
		return super.inflateOptionsMenu();
	}
}
