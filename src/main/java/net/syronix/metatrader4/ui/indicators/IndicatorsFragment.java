package net.syronix.metatrader4.ui.indicators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import javax.inject.Inject;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalHistory;
import net.syronix.metatrader4.terminal.TerminalInstance;

import unnamed.IndicatorParamsNavDirections;
import unnamed.IndicatorsNavDirections;
import unnamed.PageController;

/**
 * The indicators that can be added to a chart window; picking one has the terminal create it for
 * the window given by the arguments and opens its parameters screen as a new indicator (index -1).
 */
public class IndicatorsFragment extends IndicatorsFragmentBase {

    /** The names IndicatorParamsFragment knows, in the usual trend / oscillator / volume / Bill Williams order. */
    private static final String[] INDICATORS = {
            "Average Directional Movement Index", "Bollinger Bands", "Envelopes", "Ichimoku Kinko Hyo",
            "Moving Average", "Parabolic SAR", "Standard Deviation",
            "Average True Range", "Bears Power", "Bulls Power", "Commodity Channel Index", "DeMarker",
            "Force Index", "MACD", "Momentum", "Moving Average of Oscillator", "Relative Strength Index",
            "Relative Vigor Index", "Stochastic Oscillator", "Williams' Percent Range",
            "Accumulation/Distribution", "Money Flow Index", "On Balance Volume", "Volumes",
            "Accelerator Oscillator", "Alligator", "Awesome Oscillator", "Fractals", "Gator Oscillator",
            "Market Facilitation Index"};

    /**
     * Filled by inject() in IndicatorsFragmentBase on attach, before onResume reads it.
     */
    @Inject
    PageController navigator;

    public IndicatorsFragment() {
        super(2);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indicators, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView list = view.findViewById(R.id.indicators_list);
        // A layout without the list shows nothing, and no click handler is set.
        if (list == null)
            return;
        // List positions match INDICATORS indices, so the click handler looks the name up by
        // position.
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, INDICATORS));
        list.setOnItemClickListener(this::onIndicatorClicked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back after returning from the parameters screen.
        setTitle(getString(R.string.indicators));

        // Without a terminal there is no chart to add to; the page goes back to the navigator.
        if (TerminalInstance.getInstance() == null)
            navigator.handleEvent(this);
    }

    private void onIndicatorClicked(AdapterView<?> parent, View view, int position, long id) {
        // The chart window comes from the navigation arguments that opened this screen.
        int window = new IndicatorsNavDirections(getArguments()).getWindow();
        // The terminal takes the new indicator in hand; its parameters screen edits it and adds it.
        TerminalHistory history = TerminalInstance.getInstance();
        // With no terminal, or when the terminal refuses to create the indicator, the screen stays
        // as it is.
        if (history == null || !history.historyIndicatorCreate(window, INDICATORS[position]))
            return;
        // The same name and window go to the parameters screen, which must find the indicator the
        // terminal just created.
        IndicatorParamsNavDirections directions = new IndicatorParamsNavDirections(INDICATORS[position], window, -1);
        NavHostFragment.findNavController(this).navigate(R.id.nav_indicator_params, directions.getArgs());
    }
}
