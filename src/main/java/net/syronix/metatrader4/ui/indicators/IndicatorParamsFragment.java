/*
 * Edits the input parameters of one indicator: either one at a chart and index position, or, when
 * both indices are -1, one being added. onViewCreated loads the IndicatorInfo from saved state or
 * the terminal history, picks a ParamsProvider by the indicator's display name, and wraps both in
 * an IndicatorParamsAdapter whose item views become the list's header views. The Done menu item
 * saves through the history and pops back to the chart windows screen, the reset button reloads
 * defaults, and the adapter's info-changed callback opens the levels screen with the same
 * IndicatorInfo object.
 */
package net.syronix.metatrader4.ui.indicators;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import javax.inject.Inject;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.types.IndicatorInfo;

import unnamed.AlligatorSettings;
import unnamed.BollingerBandsAdapter;
import unnamed.DialogArguments;
import unnamed.EmptyBufferCodec;
import unnamed.EnvelopesAdapter;
import unnamed.FintezaEvents;
import unnamed.ForceIndexAdapter;
import unnamed.IchimokuAdapter;
import unnamed.IndicatorArgs;
import unnamed.IndicatorGraphAdapter;
import unnamed.IndicatorUpDownGraphAdapter;
import unnamed.IndicatorParamsAdapter;
import unnamed.IndicatorParamsNavDirections;
import unnamed.IndicatorSettingsView;
import unnamed.IndicatorStyleAdapter;
import unnamed.IntCodec;
import unnamed.IntegerDataAdapter;
import unnamed.MacdPagerAdapter;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.MfiStyle;
import unnamed.MovingAverageAdapter;
import unnamed.OnBalanceVolumeAdapter;
import unnamed.PageController;
import unnamed.PeriodBufferCodec;
import unnamed.StepSettings;
import unnamed.StochasticAdapter;
import unnamed.TitleSpinnerAdapter;
import unnamed.ToolbarFinder;

public class IndicatorParamsFragment extends ParamsBaseFragment implements View.OnClickListener {

    /**
     * Forwards toolbar menu callbacks to this fragment; added in onResume and removed in onPause.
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
            IndicatorParamsFragment.this.onCreateMenu(menu, menuInflater);
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            MenuHelper.onMenuClosed(this, menu);
        }
    };
    @Inject
    PageController navigator;
    private IndicatorParamsAdapter paramsAdapter;
    private IndicatorInfo indicator;
    private Toolbar toolbar;
    /**
     * When chartId or indicatorIndex is -1, the history calls without a position are used, which
     * save and reset the indicator being added rather than one already on a chart.
     */
    private int chartId = -1;
    private int indicatorIndex = -1;

    public IndicatorParamsFragment() {
        super(2);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indicator_params, container, false);
    }

    /**
     * Releases the adapter, then writes the indicator back. An existing indicator is updated in
     * place; for a new one, a failed update deletes it, while a successful one logs an analytics
     * event with the indicator name and adds it.
     */
    private void saveIndicator() {
        TerminalHistory history = TerminalInstance.getInstance();
        if (history == null)
            return;

        paramsAdapter.release();
        if (chartId != -1 && indicatorIndex != -1) {
            history.historyIndicatorUpdate(chartId, indicatorIndex, indicator);
        } else {
            if (!history.historyIndicatorUpdate(indicator)) {
                history.historyIndicatorDelete();
            } else {
                String indicatorName = new IndicatorParamsNavDirections(getArguments()).getIndicatorName();
                FintezaEvents.addIndicator(indicatorName);
                history.historyIndicatorAdd(false);
            }
        }
    }

    /**
     * Maps the indicator's English display name to the parameter provider that builds its rows;
     * several names share one provider type (Bears Power, Bulls Power and Commodity Channel Index
     * all use IntCodec). An empty or unknown name returns null.
     */
    private IndicatorParamsAdapter.ParamsProvider createIndicatorModule(String indicator) {

        if (TextUtils.isEmpty(indicator))
            return null;

        FragmentActivity activity = getActivity();
        if ("Moving Average".equals(indicator))
            return new MovingAverageAdapter(activity);
        else if ("Bollinger Bands".equals(indicator))
            return new BollingerBandsAdapter(activity);
        else if ("Average Directional Movement Index".equals(indicator))
            return new IntCodec(activity);
        else if ("Envelopes".equals(indicator))
            return new EnvelopesAdapter(activity);
        else if ("Standard Deviation".equals(indicator))
            return new MovingAverageAdapter(activity);
        else if ("Ichimoku Kinko Hyo".equals(indicator))
            return new IchimokuAdapter(activity);
        else if ("Average True Range".equals(indicator))
            return new IntegerDataAdapter(activity);
        else if ("Bears Power".equals(indicator))
            return new IntCodec(activity);
        else if ("Bulls Power".equals(indicator))
            return new IntCodec(activity);
        else if ("Commodity Channel Index".equals(indicator))
            return new IntCodec(activity);
        else if ("DeMarker".equals(indicator))
            return new IntegerDataAdapter(activity);
        else if ("Force Index".equals(indicator))
            return new ForceIndexAdapter(activity);
        else if ("Momentum".equals(indicator))
            return new PeriodBufferCodec(activity);
        else if ("Moving Average of Oscillator".equals(indicator))
            return new MacdPagerAdapter(activity);
        else if ("Relative Strength Index".equals(indicator))
            return new TitleSpinnerAdapter(activity);
        else if ("Relative Vigor Index".equals(indicator))
            return new IndicatorStyleAdapter(activity);
        else if ("Williams' Percent Range".equals(indicator))
            return new IntegerDataAdapter(activity);
        else if ("Accumulation/Distribution".equals(indicator))
            return new EmptyBufferCodec(activity);
        else if ("Money Flow Index".equals(indicator))
            return new IntegerDataAdapter(activity);
        else if ("On Balance Volume".equals(indicator))
            return new OnBalanceVolumeAdapter(activity);
        else if ("Volumes".equals(indicator))
            return new IndicatorUpDownGraphAdapter(activity);
        else if ("Accelerator Oscillator".equals(indicator))
            return new IndicatorUpDownGraphAdapter(activity);
        else if ("Awesome Oscillator".equals(indicator))
            return new IndicatorUpDownGraphAdapter(activity);
        else if ("Gator Oscillator".equals(indicator))
            return new AlligatorSettings(activity);
        else if ("Alligator".equals(indicator))
            return new IndicatorSettingsView(activity);
        else if ("Market Facilitation Index".equals(indicator))
            return new MfiStyle(activity);
        else if ("Parabolic SAR".equals(indicator))
            return new StepSettings(activity);
        else if ("Fractals".equals(indicator))
            return new IndicatorGraphAdapter(activity);
        else if ("MACD".equals(indicator))
            return new MacdPagerAdapter(activity);
        else if ("Stochastic Oscillator".equals(indicator))
            return new StochasticAdapter(activity);
        else
            return null;
    }

    /**
     * Each adapter item is added as a header view, and the list gets an empty ArrayAdapter, so the
     * ListView shows only the parameter rows.
     */
    private void setupParamsList() {
        View view = getView();
        if (view == null)
            return;

        ListView lv = view.findViewById(R.id.params_list);
        for (int i = 0; i < paramsAdapter.getCount(); i++)
            lv.addHeaderView(paramsAdapter.getView(i, null, null));

        lv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1));
        Button btnReset = view.findViewById(R.id.reset);
        if (btnReset != null) {
            btnReset.setOnClickListener(this);
        }

        Handler handler = new Handler();
        // A zero delay still posts the redraw to the message queue, so it runs after the current
        // pass rather than inside onViewCreated.
        handler.postDelayed(lv::invalidateViews, 0L);
    }

    /**
     * Passes the display name, chart id and the live IndicatorInfo to the levels screen, so level
     * edits there change the same object this screen later saves.
     */
    private void openLevelsScreen(IndicatorInfo info) {
        IndicatorParamsNavDirections directions = new IndicatorParamsNavDirections(getArguments());
        String indicatorName = directions.getIndicatorName();
        DialogArguments args = new IndicatorArgs(indicatorName, directions.getChartId(), info);

        NavHostFragment.findNavController(this).navigate(R.id.nav_indicator_levels, args.getArgs());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done saves only when an adapter was built, then pops back to the chart windows screen,
        // keeping that screen on the stack; the item is still handed on to the base class.
        if (item.getItemId() == R.id.menu_done) {
            if (paramsAdapter != null)
                saveIndicator();
            NavHostFragment.findNavController(this).popBackStack(R.id.nav_chart_windows, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The edited indicator is serialized so changes survive recreation; onViewCreated reads
        // this key before reloading from the history.
        outState.putSerializable("STATE_INDICATOR_INFO", indicator);
    }

    @Override
    public void onResume() {
        super.onResume();

        IndicatorParamsNavDirections args = new IndicatorParamsNavDirections(getArguments());
        String indicatorName = args.getIndicatorName();
        setTitle(getString(R.string.params) + ": " + indicatorName);

        updateMenu();

        if (toolbar != null)
            toolbar.addMenuProvider(menuProvider);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.reset)
            return;

        TerminalHistory history = TerminalInstance.getInstance();
        if (history == null || getArguments() == null)
            return;

        boolean success = false;
        // Same position rule as saving: -1 in either index selects the position-free history
        // calls, and the info is read only after defaults are set.
        if (chartId == -1 || indicatorIndex == -1) {
            if (history.historyIndicatorSettingsDefault() && history.historyIndicatorInfo(indicator))
                success = true;
        } else {
            if (history.historyIndicatorSettingsDefault(chartId, indicatorIndex) && history.historyIndicatorInfo(chartId, indicatorIndex, indicator))
                success = true;
        }

        // The adapter redraws its rows from defaults only when both history calls succeed.
        if (success)
            paramsAdapter.resetToDefaults();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Released on every pause as well as before saving.
        if (paramsAdapter != null)
            paramsAdapter.release();

        if (toolbar != null)
            toolbar.removeMenuProvider(menuProvider);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.setSaveEnabled(false);
        super.onViewCreated(view, savedInstanceState);

        // Without a terminal instance nothing is loaded, and paramsAdapter stays null, which the
        // Done and pause handlers check for.
        TerminalHistory history = TerminalInstance.getInstance();
        if (history == null)
            return;

        IndicatorParamsNavDirections args = new IndicatorParamsNavDirections(getArguments());
        chartId = args.getChartId();
        indicatorIndex = args.getIndicatorIndex();

        IndicatorParamsAdapter.ParamsProvider fragment = createIndicatorModule(args.getIndicatorName());
        // Restored state wins; otherwise the "modified" argument flag makes the history load run
        // only on the first creation. Setting it to true means a later view rebuild of this
        // fragment, such as returning from the levels screen, keeps the edited indicator instead
        // of reloading it.
        if (savedInstanceState != null && savedInstanceState.containsKey("STATE_INDICATOR_INFO")) {
            indicator = (IndicatorInfo) savedInstanceState.get("STATE_INDICATOR_INFO");
        } else {
            Bundle arguments = getArguments();
            if (arguments == null || !arguments.getBoolean("modified", false)) {
                if (arguments != null)
                    arguments.putBoolean("modified", true);

                indicator = new IndicatorInfo();
                boolean ret;
                if (chartId == -1 || indicatorIndex == -1) {
                    ret = history.historyIndicatorInfo(indicator);
                } else {
                    ret = history.historyIndicatorInfo(chartId, indicatorIndex, indicator);
                }
                // If the load fails or no provider matches the name, the navigator handles it and
                // no adapter is built.
                if (!ret || fragment == null) {
                    navigator.handleEvent(this);
                    return;
                }
            }
        }

        paramsAdapter = new IndicatorParamsAdapter(requireContext(), indicator, fragment, getParentFragmentManager());
        // The adapter's info-changed callback opens the levels editor for this indicator.
        paramsAdapter.setOnInfoChangedListener(this::openLevelsScreen);

        setupParamsList();

        toolbar = ToolbarFinder.findToolbar(this);
    }

    @Override
    protected boolean exitSelectionMode() {
        // Invalidating makes the toolbar rebuild its items when selection mode ends.
        if (toolbar != null)
            toolbar.invalidateMenu();
        return super.exitSelectionMode();
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        // Adds only the Done item, shown as an action with its text; unlike the levels screen, no
        // base class items are added.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_done, 0, R.string.button_done);
        if (item != null)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

}
