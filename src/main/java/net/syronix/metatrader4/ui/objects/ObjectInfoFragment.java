/*
 * Lets the user edit one chart object's properties (name, model parameters, symbol, time frames,
 * line color and width, and for Fibonacci objects its levels) as a list of grouped rows. onStart
 * reads the object name from the arguments, loads its ObjectInfo from the terminal once, turns its
 * stored periods into the boolean periodSelection and builds the rows. Each row widget writes
 * straight into the shared objectInfo field. The Done item, enabled by canApply, turns
 * periodSelection back into periods, calls updateObject and navigates up. When no object can be
 * loaded, or a Publisher event names this object, control passes to router.handleEvent instead.
 */
package net.syronix.metatrader4.ui.objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalObject;
import net.syronix.metatrader4.terminal.TerminalSelected;
import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.types.SelectedRecord;
import net.syronix.metatrader4.ui.indicators.view.LineStyleView;

import unnamed.ClipboardUtils;
import unnamed.ColorPickerDialog;
import unnamed.DialogArguments;
import unnamed.IconLoader;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.ObjectLevelsArgs;
import unnamed.PageController;
import unnamed.PeriodAdapter;
import unnamed.ScreenNavigator;
import unnamed.ToolbarFinder;

/**
 * Implements TextWatcher so that edits to the name field flow into objectInfo.name and refresh the
 * toolbar menu, which re-checks canApply for the new name.
 */
public class ObjectInfoFragment extends HiltObjectInfoFragmentBase
        implements TextWatcher {
    /**
     * Argument key for the name of the object to edit. onStart reads it, and saveObject and
     * canApply compare against it.
     */
    private static final String EXTRA_OBJECT_NAME = "EXTRA_OBJECT_NAME";
    /**
     * Argument flag that onStart sets after the first load, so that a later start of the same
     * instance keeps the edits already in objectInfo instead of reading the object again.
     */
    private static final String EXTRA_OBJECT_MODIFIED = "EXTRA_OBJECT_MODIFIED";

    /**
     * Receives this fragment when editing cannot go on or end through navigation: no object after
     * onStart, a change event naming this object, or navigateUp finding nothing to pop.
     */
    PageController router;

    private String objectName;
    /**
     * Object being edited. Every row writes into it in place. It is null until onStart loads it
     * and is set back to null when a matching change event arrives.
     */
    private ObjectInfo objectInfo;
    private ViewGroup propertiesContainer;
    private View levelsTab;
    private Toolbar toolbar;
    // 0: done button, 1: add level button
    private int menuMode = 0;
    /**
     * One flag per entry of PeriodAdapter.PERIOD_MINUTES, at the same index. onStart fills it from
     * objectInfo.periods, the time-frames dialog toggles it, and only saveObject turns it back
     * into periods.
     */
    private final boolean[] periodSelection = new boolean[PeriodAdapter.PERIOD_MINUTES.length];
    /**
     * Terminal symbols behind the symbol spinner, refilled each time that row is built. Spinner
     * position p above 0 reads index p - 1 here, because position 0 is the all-symbols entry.
     */
    final List<SelectedRecord> selectedRecords = new ArrayList<>();

    /**
     * Only an event whose payload equals objectName counts. It drops the edit by clearing
     * objectInfo and handing this fragment to router.
     */
    private final ScreenNavigator objectChangeListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int i, int i1, Object o) {
            // Calling equals on the payload means a null payload, or another object's name, leaves
            // the edit untouched.
            if (o != null && o.equals(objectName)) {
                objectInfo = null;

                router.handleEvent(ObjectInfoFragment.this);
            }
        }
    };

    /**
     * Navigates to nav_object_levels with arguments built from objectInfo as it stands at click
     * time.
     */
    private final View.OnClickListener levelsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogArguments dialogArguments = new ObjectLevelsArgs(objectInfo);

            NavHostFragment.findNavController(ObjectInfoFragment.this)
                    .navigate(R.id.nav_object_levels, dialogArguments.getArgs());
        }
    };

    /**
     * Attached to the time-frames row that createPropertyRow builds in group 1.
     */
    private final View.OnClickListener timeFramesClickListener = view -> showTimeFramesDialog(view);

    public ObjectInfoFragment() {
        super(2);
    }

    /**
     * Always false here, paired with an empty deleteSelected below.
     */
    @Override
    protected boolean isAllSelected() {
        return false;
    }

    @Override
    protected void deleteSelected() {
    }

    /**
     * The layout inflated here must contain the properties container and tab that onViewCreated
     * looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_objects, viewGroup, false);
    }

    /**
     * Returns without writing when there is no terminal or no object. It passes objectName, the
     * name the object was loaded under, together with objectInfo, whose name field may have been
     * edited.
     */
    private void saveObject() {
        final TerminalObject object = TerminalInstance.getInstance();
        if (object == null || objectInfo == null) {
            return;
        }

        // Two passes: first count the checked flags to size the array exactly, then copy the
        // matching minute values in index order. Example: flags set at indexes 0 and 3 give
        // periods {PERIOD_MINUTES[0], PERIOD_MINUTES[3]}. With no flag set the array is empty, and
        // onStart reads an empty array back as every time frame selected.
        int count = 0;
        for (boolean selected : periodSelection) {
            if (selected) {
                count++;
            }
        }

        objectInfo.periods = new int[count];
        int index = 0;
        for (int i = 0; i < periodSelection.length; i++) {
            if (periodSelection[i]) {
                objectInfo.periods[index] = PeriodAdapter.PERIOD_MINUTES[i];
                index++;
            }
        }

        object.updateObject(objectName, objectInfo);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after each change to the name field. A null Editable, or an object not yet loaded,
     * skips the copy, but the menu is refreshed either way so Done's enabled state follows the
     * current name.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && objectInfo != null) {
            objectInfo.name = s.toString();
        }

        inflateOptionsMenu();
    }

    /**
     * Builds the four line-width entries. Entry index i stands for width i + 1, which the
     * selection and listener in createWidthRow rely on.
     */
    public static MetaTraderSpinner.HintAdapter<String> createPixelSpinner(Context context) {
        MetaTraderSpinner.HintAdapter<String> adapter = new MetaTraderSpinner.HintAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.pixel_1));
        adapter.add(context.getString(R.string.pixel_2));
        adapter.add(context.getString(R.string.pixel_3));
        adapter.add(context.getString(R.string.pixel_4));

        return adapter;
    }

    /**
     * Builds the color swatch and width spinner, both writing straight into objectInfo. Without an
     * inflater or an object it returns null, and rebuildProperties then leaves the row out.
     */
    protected View createWidthRow(LayoutInflater inflater, ViewGroup root) {
        if (inflater == null || objectInfo == null) {
            return null;
        }

        final View view = inflater.inflate(R.layout.param_line, root, false);

        final LineStyleView line = (LineStyleView) view.findViewById(R.id.param_line);
        line.setColor(objectInfo.color);
        // Tapping the swatch opens the color picker, seeded with the current color.
        line.setOnClickListener(v -> showColorPicker(line, v));

        // line width
        MetaTraderSpinner spinner = (MetaTraderSpinner) view.findViewById(R.id.param_value);
        MetaTraderSpinner.HintAdapter<String> pixelAdapter = createPixelSpinner(getActivity());
        pixelAdapter.setHintRes(R.string.objects_style);
        spinner.setAdapter(pixelAdapter);

        // Widths outside 1 to the adapter's count are reset to 1 before selecting, because
        // setSelection takes width - 1. Example: width 3 selects position 2, while width 0 becomes
        // 1 and selects position 0.
        if (objectInfo.width < 1 || objectInfo.width > pixelAdapter.getCount()) {
            objectInfo.width = 1;
        }

        spinner.setSelection(objectInfo.width - 1);
        // Maps position p back to width p + 1. When nothing is selected, the width falls back to
        // 1.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                objectInfo.width = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                objectInfo.width = 1;
            }
        });

        return view;
    }

    /**
     * Stores the picked color on objectInfo, repaints the swatch to match, and closes the picker.
     */
    private void applyColor(LineStyleView line, ColorPickerDialog colorPickerDialog, int selectedColor) {
        objectInfo.color = selectedColor;
        line.setColor(selectedColor);
        colorPickerDialog.dismiss();
    }

    /**
     * The selection callback captures both the swatch and the dialog, so applyColor can update the
     * one and dismiss the other.
     */
    private void showColorPicker(LineStyleView line, View v) {
        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.setColor(objectInfo.color);
        colorPickerDialog.show(getChildFragmentManager(), "");

        colorPickerDialog.setOnColorSelectedListener(selectedColor ->
                applyColor(line, colorPickerDialog, selectedColor));
    }

    /**
     * Builds a spinner whose first entry stands for all symbols (symbol null), followed by the
     * terminal's selected symbols. Returns null if the inflater, object, terminal or activity is
     * missing.
     */
    protected View createSymbolRow(LayoutInflater inflater, ViewGroup root) {
        final TerminalSelected terminalSelected = TerminalInstance.getInstance();
        final Context ctx = getActivity();
        if (inflater == null || objectInfo == null || terminalSelected == null || ctx == null) {
            return null;
        }

        // Emptied before selectedGet fills it, so each rebuild starts from a fresh list that
        // matches the adapter built just below.
        selectedRecords.clear();
        terminalSelected.selectedGet(selectedRecords);

        final View view = inflater.inflate(R.layout.param_spinner, root, false);

        MetaTraderSpinner spinner = (MetaTraderSpinner) view.findViewById(R.id.param_value);
        MetaTraderSpinner.HintAdapter<String> adapter = new MetaTraderSpinner.HintAdapter<>(ctx,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.clear();
        adapter.add(ctx.getString(R.string.all_symbols));
        for (int i = 0; i < selectedRecords.size(); i++) {
            final SelectedRecord record = selectedRecords.get(i);
            if (record == null || record.symbol == null) {
                continue;
            }

            adapter.add(record.symbol);
        }

        adapter.setHintRes(R.string.objects_symbol);
        spinner.setAdapter(adapter);
        // Starts on the all-symbols entry. The loop then moves the spinner to the record whose
        // symbol matches objectInfo.symbol, shifted by one for that entry. Example: a match at
        // record index 2 selects position 3.
        spinner.setSelection(0);
        for (int i = 0; i < selectedRecords.size(); i++) {
            final SelectedRecord record = selectedRecords.get(i);
            if (record == null || record.symbol == null) {
                continue;
            }

            if (record.symbol.equals(objectInfo.symbol)) {
                spinner.setSelection(i + 1);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the symbol first, so position 0, a position past the list, or a record
                // without a symbol all leave it null, which is what the all-symbols entry stands
                // for.
                objectInfo.symbol = null;

                if (position <= 0) {
                    return;
                }

                if (position - 1 < selectedRecords.size()) {
                    SelectedRecord record = selectedRecords.get(position - 1);
                    if (record == null || record.symbol == null) {
                        return;
                    }

                    objectInfo.symbol = record.symbol;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                objectInfo.symbol = null;
            }
        });

        return view;
    }

    /**
     * Copies one dialog checkbox into periodSelection. Indexes at or past the end of the array are
     * ignored.
     */
    private void onPeriodChecked(DialogInterface dialog, int which, boolean isChecked) {
        if (which < periodSelection.length) {
            periodSelection[which] = isChecked;
        }
    }

    /**
     * OK rebuilds every row so the time-frames hint shows the new choice. The flags were already
     * changed on each click, and nothing reaches the terminal until Done.
     */
    private void onPeriodConfirmed(DialogInterface dialog, int which) {
        rebuildProperties();
    }

    /**
     * Lists every entry of PERIOD_MINUTES as formatted text, using periodSelection as the starting
     * check state.
     */
    private void showTimeFramesDialog(View v) {
        CharSequence[] items = new CharSequence[PeriodAdapter.PERIOD_MINUTES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = ClipboardUtils.formatPeriod(PeriodAdapter.PERIOD_MINUTES[i]);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.time_frames_title)
                .setMultiChoiceItems(items, periodSelection, (dialog, which, isChecked) -> onPeriodChecked(dialog, which, isChecked))
                .setPositiveButton(R.string.ok, (dialog, which) -> onPeriodConfirmed(dialog, which));

        Dialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Builds the row for one (group, position) pair from countRows: group 0 is the name and then
     * the model's edit views, group 1 the symbol and then time frames, group 2 line style, group 3
     * levels. It may return null, in which case the caller skips the row.
     */
    public View createPropertyRow(int groupId, int position, ViewGroup root) {
        Context ctx = getActivity();
        if (ctx == null) {
            return null;
        }

        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        switch (groupId) {
            // Position 0 is the name field. Positions 1 and up go to the model as edit index
            // position - 1, kept below getTypeId(), which countRows also uses as the number of
            // model rows.
            case 0: // param row
                if (position == 0) {
                    view = inflater.inflate(R.layout.param_text, root, false);

                    TextView title = (TextView) view.findViewById(R.id.param_title);
                    title.setText(R.string.objects_name);
                    EditText value = (EditText) view.findViewById(R.id.param_value);
                    if (objectInfo != null) {
                        value.setText(objectInfo.name);
                    }
                    value.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Caps the name at 63 characters.
                    value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63)});
                    // The fragment itself is the watcher, so each edit lands in objectInfo.name
                    // and refreshes the menu.
                    value.addTextChangedListener(this);
                } else if (objectInfo != null && objectInfo.model != null && position - 1 < objectInfo.model.getTypeId()) {
                    view = objectInfo.model.createEditView(inflater, root, position - 1);
                }
                break;
            case 1: // view
                if (position == 0) {
                    view = createSymbolRow(inflater, root);
                } else {
                    // Position 1 in this group is the time-frames row: a title, a hint listing the
                    // choice, and a click that opens the dialog.
                    view = inflater.inflate(R.layout.record_levels_button, root, false);
                    if (view != null) {
                        TextView title = (TextView) view.findViewById(R.id.param_title);
                        if (title != null) {
                            title.setText(R.string.time_frames);
                        }

                        TextView hint = (TextView) view.findViewById(R.id.hint);
                        if (hint != null) {
                            StringBuilder builder = new StringBuilder();

                            int selectedCount = 0;
                            for (boolean selected : periodSelection) {
                                if (selected) {
                                    ++selectedCount;
                                }
                            }

                            // When every time frame is checked, nothing is appended and the hint
                            // reads all. Otherwise the hint is a comma-separated list in
                            // PERIOD_MINUTES order. With none checked the builder also stays
                            // empty, so the hint reads all, matching how onStart treats empty
                            // periods.
                            if (selectedCount != PeriodAdapter.PERIOD_MINUTES.length) {
                                boolean first = true;
                                for (int i = 0; i < periodSelection.length; i++) {
                                    if (periodSelection[i]) {
                                        if (first) {
                                            first = false;
                                        } else {
                                            builder.append(", ");
                                        }

                                        builder.append(ClipboardUtils.formatPeriod(PeriodAdapter.PERIOD_MINUTES[i]));
                                    }
                                }
                            }

                            if (builder.length() == 0) {
                                hint.setText(R.string.all);
                            } else {
                                hint.setText(builder.toString());
                            }
                        }

                        view.setOnClickListener(timeFramesClickListener);
                    }
                }
                break;
            case 2: // style
                view = createWidthRow(inflater, root);
                break;
            case 3: // levels
                // The levels row shows the level values as its hint, and tapping it opens the
                // levels screen through levelsClickListener.
                view = inflater.inflate(R.layout.record_levels_button, root, false);
                if (view == null) {
                    break;
                }

                TextView hint = (TextView) view.findViewById(R.id.hint);
                if (hint != null && objectInfo != null && objectInfo.levels != null) {
                    StringBuilder levels = new StringBuilder();
                    for (int i = 0; i < objectInfo.levels.size(); i++) {
                        final ObjectInfo.Level level = objectInfo.levels.get(i);
                        if (level == null) {
                            continue;
                        }

                        if (i > 0 && level.name != null && !level.name.isEmpty()) {
                            levels.append(", ");
                        }

                        levels.append(level.level);
                    }

                    hint.setText(levels.toString());
                }

                view.setOnClickListener(levelsClickListener);
                break;
        }

        return view;
    }

    /**
     * Row count per group, matching createPropertyRow. Group 0 is 1 plus the model's getTypeId(),
     * or just the name row when there is no model. Group 1 is 2, groups 2 and 3 are 1, and any
     * other group is 0.
     */
    private int countRows(int groupId) {
        int count = 1;
        switch (groupId) {
            case 0: // name, model params
                if (objectInfo != null && objectInfo.model != null) {
                    count = objectInfo.model.getTypeId() + 1;
                }
                break;
            case 1: // symbol, period
                count = 2;
                break;
            case 2: // line style
            case 3: // levels
                break;
            default:
                count = 0;
                break;
        }

        return count;
    }

    /**
     * Clears the container and recreates all headers and rows from the current objectInfo and
     * periodSelection, so those must be set first. Both onStart and the time-frames OK button call
     * it. It does nothing before the view exists or before an object is loaded.
     */
    private void rebuildProperties() {
        if (propertiesContainer == null || objectInfo == null) {
            return;
        }

        propertiesContainer.removeAllViews();

        // the levels group is shown only for fibonacci objects
        int groupCount = objectInfo.isFibonacci() ? 4 : 3;

        // Each header and row is added full width with wrapped height, in group order and then row
        // order.
        for (int group = 0; group < groupCount; group++) {
            final View headerView = createGroupHeader(group, propertiesContainer);
            if (headerView != null) {
                propertiesContainer.addView(headerView, new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int count = countRows(group);
            for (int row = 0; row < count; row++) {
                View rowView = createPropertyRow(group, row, propertiesContainer);
                if (rowView != null) {
                    propertiesContainer.addView(rowView, new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A missing or empty name skips both the load and the subscription, leaving any objectInfo
        // from an earlier start in place.
        Bundle arguments = getArguments();
        objectName = arguments != null ? arguments.getString(EXTRA_OBJECT_NAME, null) : null;
        if (objectName != null && !objectName.isEmpty()) {
            final TerminalObject object = TerminalInstance.getInstance();
            if (object != null) {
                // load object info unless already modified
                if (arguments != null && !arguments.getBoolean(EXTRA_OBJECT_MODIFIED, false)) {
                    objectInfo = object.objectInfoGet(objectName);
                    // If the instance is recreated, the field starts null while the bundle keeps
                    // this flag. onStart then skips the load and reaches the null check below,
                    // which hands off to router.
                    arguments.putBoolean(EXTRA_OBJECT_MODIFIED, true);
                }

                // Subscribed on every start and unsubscribed in onStop, so the listener is active
                // only while the fragment is started.
                Publisher.subscribe(7000, objectChangeListener);
            }
        }

        // With nothing to edit, control goes to router and no rows, title or menu are set up.
        if (objectInfo == null) {
            router.handleEvent(this);
            return;
        }

        // The flags are rebuilt from objectInfo.periods on each start. A null or empty periods
        // array means every time frame is selected.
        Arrays.fill(periodSelection, false);
        if (objectInfo.periods != null && objectInfo.periods.length > 0) {
            for (int i = 0; i < objectInfo.periods.length; i++) {
                for (int j = 0; j < PeriodAdapter.PERIOD_MINUTES.length; j++) {
                    if (PeriodAdapter.PERIOD_MINUTES[j] == objectInfo.periods[i]) {
                        if (i < periodSelection.length) {
                            periodSelection[j] = true;
                        }
                    }
                }
            }
        } else {
            Arrays.fill(periodSelection, true);
        }

        // Rows are built only after the flags are set, because the time-frames hint reads them.
        rebuildProperties();

        // The title shows objectName, the name the object was loaded under, not the name being
        // edited.
        setTitle(objectName);
        hideNavigation();

        // Pans the window instead of resizing it while this screen is started. onStop sets resize
        // mode back.
        try {
            final Window window = requireActivity().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (NullPointerException ignored) {
        }

        // Added here and removed in onStop, so the provider is registered only while started.
        if (toolbar != null) {
            toolbar.addMenuProvider(menuCallback);
        }

        // Refreshes the menu so that Done reflects canApply for the freshly loaded object.
        inflateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            final Window window = requireActivity().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException ignored) {
        }

        // stop event listen
        Publisher.unsubscribe(7000, objectChangeListener);

        if (toolbar != null) {
            toolbar.removeMenuProvider(menuCallback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here and used from onStart on. rebuildProperties does nothing while the
        // container is null.
        propertiesContainer = view.findViewById(R.id.properties);
        levelsTab = view.findViewById(R.id.tab_levels);

        // May be null, so each use of toolbar in this class checks for it first.
        toolbar = ToolbarFinder.findToolbar(this);
    }

    /**
     * Invalidating the toolbar menu makes it rebuild its items through menuCallback and
     * addMenuItems, so the enabled state is worked out again from canApply.
     */
    @Override
    protected boolean inflateOptionsMenu() {
        if (toolbar != null) {
            toolbar.invalidateMenu();
        }

        return super.inflateOptionsMenu();
    }

    /**
     * Done is consumed even when canApply fails, so tapping it then does nothing instead of
     * falling through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == R.id.menu_done) {
                if (!canApply()) {
                    return true;
                }

                // save object
                saveObject();

                // back to navigation
                if (!NavHostFragment.findNavController(this).navigateUp()) {
                    // navigateUp returns false when there is no destination to go back to. router
                    // takes over in that case.
                    router.handleEvent(this);
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True when the terminal accepts the edited name, or when that name still equals objectName.
     * False without a terminal or an object. Example: an object loaded as A and renamed back to A
     * passes the second test, whatever objectValidateName returns for A.
     */
    private boolean canApply() {
        final TerminalObject object = TerminalInstance.getInstance();
        if (object == null || objectInfo == null) {
            return false;
        }

        return object.objectValidateName(objectInfo.name)
                || objectName != null && objectName.equals(objectInfo.name);
    }

    /**
     * Caption per group index, upper-cased. An unknown index gets an empty caption. Returns null
     * when there is no activity.
     */
    public View createGroupHeader(int groupId, ViewGroup root) {
        Context ctx = getActivity();
        if (ctx == null) {
            return null;
        }

        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.record_indicators_group, root, false);
        if (view != null) {
            TextView groupName = (TextView) view.findViewById(R.id.caption);
            if (groupName != null) {
                String name;
                switch (groupId) {
                    case 0:
                        name = ctx.getString(R.string.params);
                        break;
                    case 1:
                        name = ctx.getString(R.string.view);
                        break;
                    case 2:
                        name = ctx.getString(R.string.style);
                        break;
                    case 3:
                        name = ctx.getString(R.string.objects_level);
                        break;
                    default:
                        name = "";
                        break;
                }
                groupName.setText(name.toUpperCase());
            }
        }

        return view;
    }

    /**
     * Mode 0 adds Done, always shown with its text and enabled according to canApply. Mode 1 adds
     * an item with an add icon, also enabled according to canApply, plus the base class items. Any
     * other mode adds nothing.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater menuInflater) {
        switch (menuMode) {
            case 0: {
                // Done
                MenuItem done = menu.add(0, R.id.menu_done, 0, R.string.button_done);
                if (done != null) {
                    done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    done.setEnabled(canApply());
                }
                break;
            }
            case 1: {
                MenuItem add = menu.add(0, R.id.menu_add_level, 0, R.string.button_done);
                if (add != null) {
                    add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    add.setIcon(new IconLoader(requireContext()).getIcon(R.drawable.ic_menu_add));
                    add.setEnabled(canApply());
                    super.addMenuItems(menu, menuInflater);
                }
                break;
            }
        }
    }

    /**
     * Connects the toolbar's MenuProvider calls to this fragment: creation goes to addMenuItems,
     * clicks go to onOptionsItemSelected, and prepare and close go to MenuHelper.
     */
    private final MenuProvider menuCallback = new MenuProvider() {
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
}
