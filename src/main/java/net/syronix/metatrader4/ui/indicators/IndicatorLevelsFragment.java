/*
 * Edits the horizontal levels of one indicator whose IndicatorInfo comes in the fragment
 * arguments. onViewCreated switches the shared params layout into levels mode and reads the
 * indicator. Each onResume rebuilds the rows: one editable row per level, then a single style row
 * whose color and width apply to every level at once. Text and style edits write straight into the
 * LevelInfo objects in indicator.levels, so no separate save step exists here. Selection mode from
 * the base class shows a checkbox per row, keyed by the level's list index, which deleteSelected
 * and toggleSelectAll use.
 */
package net.syronix.metatrader4.ui.indicators;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import javax.inject.Inject;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.IndicatorInfo;
import net.syronix.metatrader4.ui.indicators.view.LineStyleView;

import unnamed.ClipboardUtils;
import unnamed.ColorPickerDialog;
import unnamed.IconLoader;
import unnamed.IndicatorArgs;
import unnamed.IndicatorParamsAdapter;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.PageController;
import unnamed.ToolbarFinder;

public class IndicatorLevelsFragment extends SelectionBaseFragment implements View.OnClickListener {

    @Inject
    PageController navigator;
    /**
     * Color shown in the style row and given to levels added from the menu; reloaded from the
     * first non-null level whenever the style row is built, and replaced by the color dialog.
     */
    private int lineColor = 0xffc0c0c0;
    /**
     * One-based width, kept equal to the selected spinner position plus one.
     */
    private int lineWidth = 1;
    private int lineStyle = 1;
    private Toolbar toolbar;
    private ViewGroup levelsContainer;
    private IndicatorInfo indicator;
    /**
     * Forwards toolbar menu callbacks to this fragment's own menu handlers; it is added in
     * onResume and removed in onPause, so each resume registers it exactly once.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            return onOptionsItemSelected(item);
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            MenuHelper.onPrepareMenu(this, menu);
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            IndicatorLevelsFragment.this.onCreateMenu(menu, menuInflater);
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            MenuHelper.onMenuClosed(this, menu);
        }
    };

    public IndicatorLevelsFragment() {
        super(2);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same layout as the parameters screen; onViewCreated shows the levels tab and hides the
        // parameter list to turn it into the levels editor.
        return inflater.inflate(R.layout.fragment_indicator_params, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        levelsContainer = view.findViewById(R.id.levels);
        View tabLevels = view.findViewById(R.id.tab_levels);
        if (tabLevels != null)
            tabLevels.setVisibility(View.VISIBLE);

        View paramsView = view.findViewById(R.id.params_list);
        if (paramsView != null)
            paramsView.setVisibility(View.GONE);

        View resetView = view.findViewById(R.id.reset);
        if (resetView != null)
            resetView.setOnClickListener(this);

        // If the arguments carry no indicator this stays null, and onResume hands control to the
        // navigator instead of building rows.
        indicator = new IndicatorArgs(getArguments()).getIndicatorInfo();

        toolbar = ToolbarFinder.findToolbar(this);
    }

    /**
     * Builds the edit row for the level at index column; that index is also the selection id, so
     * rows must be rebuilt whenever levels are added or removed. A null level yields a blank
     * inflated row with no listeners.
     */
    public View createLevelRow(int column, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.record_indicator_level_edit, parent, false);

        IndicatorInfo.LevelInfo level = indicator.levels.get(column);
        if (level == null)
            return row;

        EditText value = row.findViewById(R.id.level);
        EditText desc = row.findViewById(R.id.description);

        if (value != null) {
            value.setText(ClipboardUtils.formatDecimal(level.level, 6, true));
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits go into the model as the user types: an empty field stores 0, and text
                    // that does not parse (for example "1.2.") is ignored, so the model keeps the
                    // last value that did parse.
                    if (s == null) {
                        return;
                    }
                    if (s.length() == 0) {
                        level.level = 0;
                        return;
                    }
                    try {
                        level.level = Double.parseDouble(s.toString());
                    } catch (NumberFormatException ignored) {
                    }
                }
            });
        }
        if (desc != null) {
            // The filters are installed before setText, so the stored name also passes through
            // them when shown, as well as later typing and pasting.
            desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31), new SymbolNameFilter()});
            desc.setText(level.name);
            desc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A null Editable is stored as an empty name, so level.name is never set to
                    // null here.
                    level.name = s == null ? "" : s.toString();
                }
            });
        }

        CheckBox check = row.findViewById(R.id.check);
        if (check != null) {
            if (isSelectionMode()) {
                check.setVisibility(View.VISIBLE);
                //- remove previous listener
                check.setOnCheckedChangeListener(null);
                //- check properly according to current selection state
                check.setChecked(selection.contains((long) column));
                // The listener is attached only after setChecked, so restoring the checked state
                // from the selection does not call toggleSelection and flip it back.
                check.setOnCheckedChangeListener((buttonView, isChecked) -> onLevelCheckedChanged(column, buttonView, isChecked));
            } else {
                check.setVisibility(View.GONE);
            }
        }

        return row;
    }

    /**
     * Builds the single row that controls color and width for all levels together; returns null
     * when there is no inflater or no indicator, and rebuildLevelRows then adds nothing.
     */
    private View createStyleRow(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null || indicator == null)
            return null;
        View styleRow = inflater.inflate(R.layout.param_line, parent, false);

        LineStyleView lineView = styleRow.findViewById(R.id.param_line);
        MetaTraderSpinner spinner = styleRow.findViewById(R.id.param_value);

        if (lineView == null || spinner == null)
            return styleRow;

        // Takes the style of the first non-null level; if every entry is null the fields keep
        // their previous values.
        for (int i = 0; i < indicator.levels.size(); i++) {
            IndicatorInfo.LevelInfo info = indicator.levels.get(i);
            if (info != null) {
                lineColor = info.color;
                lineWidth = info.width;
                lineStyle = info.style;
                break;
            }
        }

        lineView.setColor(lineColor);
        lineView.setOnClickListener(v -> onLineViewClicked(lineView, v));

        MetaTraderSpinner.HintAdapter<String> adapter = IndicatorParamsAdapter.createHintAdapter(getActivity());
        adapter.setHintRes(R.string.style);
        spinner.setAdapter(adapter);

        // Clamps each level's width into 1..adapter count; with a five-entry adapter, a width of 7
        // or 0 becomes 1.
        for (int i = 0; i < indicator.levels.size(); i++) {
            IndicatorInfo.LevelInfo li = indicator.levels.get(i);
            if (li != null) {
                if (li.width < 1 || li.width > adapter.getCount())
                    li.width = 1;
            }
        }
        // lineWidth was copied before the clamp above, so it is checked again here; a width of 3
        // selects position 2, and an out-of-range width leaves the spinner untouched.
        if (lineWidth > 0 && lineWidth - 1 < spinner.getAdapter().getCount())
            spinner.setSelection(lineWidth - 1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                // Choosing position i sets width i + 1 on every level, keeping all levels the same
                // width.
                for (int j = 0; j < indicator.levels.size(); j++) {
                    IndicatorInfo.LevelInfo li = indicator.levels.get(j);
                    if (li != null)
                        li.width = i + 1;
                }
                lineWidth = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, every level and lineWidth fall back to width 1.
                for (int i = 0; i < indicator.levels.size(); i++) {
                    IndicatorInfo.LevelInfo li = indicator.levels.get(i);
                    if (li != null)
                        li.width = 1;
                }
                lineWidth = 1;
            }
        });

        return styleRow;
    }

    private void onLineViewClicked(LineStyleView view, View v) {
        showColorDialog(view);
    }

    private void onLevelCheckedChanged(int level, CompoundButton buttonView, boolean isChecked) {
        // The row's column index is the selection key; the checkbox state itself is not used,
        // toggleSelection just flips membership.
        toggleSelection(level);
    }

    /**
     * Applies the chosen color to every level, to lineColor (so new levels get it) and to the
     * preview, then closes the dialog; without an indicator the dialog stays open.
     */
    private void applyLineColor(LineStyleView view, ColorPickerDialog dialog, int selectedColor) {
        if (indicator == null)
            return;
        for (int i = 0; i < indicator.levels.size(); i++) {
            IndicatorInfo.LevelInfo li = indicator.levels.get(i);
            if (li != null)
                li.color = selectedColor;
        }
        lineColor = selectedColor;
        view.setColor(selectedColor);
        dialog.dismiss();
    }

    private void showColorDialog(LineStyleView view) {
        ColorPickerDialog dialog = new ColorPickerDialog();

        // The dialog opens on the color currently shown in the style row.
        dialog.setColor(lineColor);
        dialog.show(getParentFragmentManager(), "");

        dialog.setOnColorSelectedListener(selectedColor -> applyLineColor(view, dialog, selectedColor));

    }

    /**
     * Discards all rows and recreates them from indicator.levels, so after adding, deleting or
     * resetting levels the row indices match the list again; the style row always comes last.
     */
    private void rebuildLevelRows() {

        if (levelsContainer == null || indicator == null)
            return;

        levelsContainer.removeAllViews();
        int levels = indicator == null ? 0 : indicator.levels.size();
        for (int i = 0; i < levels; i++) {
            View v = createLevelRow(i, levelsContainer);
            if (v != null) {
                levelsContainer.addView(v, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        View styleRow = createStyleRow(levelsContainer);
        if (styleRow != null)
            levelsContainer.addView(styleRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Appends a level built from the current lineColor and lineWidth, leaves selection mode so
        // stale indices are not kept, then rebuilds. The item is consumed even when there is no
        // indicator.
        if (item != null && item.getItemId() == R.id.menu_add_level) {
            if (indicator != null) {
                indicator.levels.add(new IndicatorInfo.LevelInfo("", 0, lineColor, lineWidth, 0));
                exitSelectionMode();
                rebuildLevelRows();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        IndicatorArgs args = new IndicatorArgs(getArguments());
        String indicatorName = args.getIndicatorName();
        // The title is built from the arguments each resume, before the check for a missing
        // indicator.
        setTitle(getString(R.string.levels) + " " + indicatorName);

        updateMenu();

        // Without an indicator the navigator decides what to do, and the rows, keyboard mode and
        // menu provider are all skipped.
        if (indicator == null) {
            navigator.handleEvent(this);
            return;
        }

        rebuildLevelRows();

        try {
            // Panning keeps the focused level field visible above the soft keyboard without
            // resizing the table.
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (NullPointerException ignored) {
        }

        if (toolbar != null)
            toolbar.addMenuProvider(menuProvider);
    }

    @Override
    protected void deleteSelected() {
        if (indicator == null)
            return;
        List<IndicatorInfo.LevelInfo> levels = indicator.levels;
        for (int i = levels.size() - 1; i >= 0; i--) {
            if (selection.contains((long) i)) {
                levels.remove(i);
            }
        }
        selection.clear();
        rebuildLevelRows();
    }

    @Override
    protected boolean areAllSelected() {
        // Compares counts only; with no indicator and an empty selection it reports true.
        return (indicator == null ? 0 : indicator.levels.size()) == selection.size();
    }

    @Override
    protected void toggleSelectAll() {
        if (selection == null)
            return;
        if (areAllSelected()) {
            selection.clear();
        } else {
            // Adds every index from 0 to size - 1, matching the Long keys that createLevelRow
            // checks.
            for (int i = indicator.levels.size() - 1; i >= 0; i--) {
                selection.add((long) i);
            }
        }
        rebuildLevelRows();
    }

    @Override
    protected boolean setSelectionMode(boolean selectionMode) {
        if (!super.setSelectionMode(selectionMode))
            return false;

        selection.clear();
        rebuildLevelRows();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.reset)
            return;

        // Reset: asks the terminal history for default levels and copies them into the same
        // IndicatorInfo object the rows edit.
        TerminalHistory history = TerminalInstance.getInstance();
        if (history == null)
            return;

        IndicatorArgs args = new IndicatorArgs(getArguments());
        int window = args.getWindowIndex();
        int id = args.getIndicatorIndex();

        boolean ret;
        // An index of -1 selects the history calls without a window and indicator position; the &&
        // means the info is only read back after the defaults call succeeds.
        if (window == -1 || id == -1) {
            ret = history.historyIndicatorLevelsDefault()
                    && history.historyIndicatorInfo(indicator);
        } else {
            ret = history.historyIndicatorLevelsDefault(window, id)
                    && history.historyIndicatorInfo(window, id, indicator);
        }

        // The table is rebuilt only when both history calls report success.
        if (ret && indicator != null)
            rebuildLevelRows();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (toolbar != null)
            toolbar.removeMenuProvider(menuProvider);
    }

    @Override
    protected boolean exitSelectionMode() {
        // Invalidating makes the toolbar rebuild its items, so the add button's enabled state is
        // recomputed on leaving selection mode.
        if (toolbar != null)
            toolbar.invalidateMenu();

        return super.exitSelectionMode();
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // The add item is always shown as an action; the base class items are added only when this
        // item was created.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_add_level, 0, R.string.menu_add);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(new IconLoader(requireContext()).getIcon(R.drawable.ic_menu_add));
            if (indicator != null)
                item.setEnabled(indicator.levels.size() < 32);
            super.onCreateMenu(menu, menuInflater);
        }
    }

    // accepts only latin letters, digits, space and the characters _ . % $
    private static class SymbolNameFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // If any inserted character is outside the allowed set, the whole insertion is
            // rejected by returning an empty string; pasting "RSI-70" inserts nothing because of
            // the '-'.
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);

                if ((ch >= 'A' && ch <= 'Z')
                        || (ch >= 'a' && ch <= 'z')
                        || (ch >= '0' && ch <= '9')
                        || ch == ' ' || ch == '_' || ch == '.' || ch == '%' || ch == '$') {
                    continue;
                }

                return "";
            }

            // Returning source unchanged accepts the insertion as it is, spans included.
            return source;
        }
    }

}
