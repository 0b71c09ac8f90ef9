/*
 * Shows the detail sheet for one symbol. onStart reads the "symbol_id" argument and, after a short
 * delay, starts SymbolInfoLoadTask. That task shows the progress view, fetches the record from the
 * terminal instance on a background thread, and passes it to showSymbolInfo on the UI thread.
 * showSymbolInfo rebuilds the table of label and value rows through addInfoLine. BadTokenException
 * is swallowed at each UI step, so a window that has already gone away does not crash the load.
 */
package net.syronix.metatrader4.ui.symbols;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalSymbols;
import net.syronix.metatrader4.types.SymbolInfo;

import unnamed.PageController;
import unnamed.ClipboardUtils;

public class SymbolInfoFragment extends SymbolInfoFragmentBase {
    /**
     * Used only in onStart, when no usable symbol id was passed.
     */
    PageController presenter3;

    /**
     * Adds nothing if the layout, inflater, label or value is null. An empty value still adds the
     * row but hides its value view, leaving only the label.
     */
    private void addInfoLine(ViewGroup layout, LayoutInflater inf, String label, CharSequence value) {
        if (layout != null && inf != null && label != null && value != null) {
            View line = inf.inflate(R.layout.record_symbol_info_line, layout, false);
            TextView title = line.findViewById(R.id.title);
            if (title != null) {
                title.setText(label);
            }
            TextView spread = line.findViewById(R.id.value);
            if (spread != null) {
                if (TextUtils.isEmpty(value)) {
                    spread.setVisibility(View.GONE);
                } else {
                    spread.setVisibility(View.VISIBLE);
                    spread.setText(value);
                }
            }
            // Rows fill the table width and wrap their height.
            layout.addView(line, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns without changes once the fragment has lost its view. If only the activity is
     * missing, the title and subtitle are already set but the table is left as it was.
     */
    private void showSymbolInfo(SymbolInfo record) {
        View view = getView();
        if (view == null) {
            return;
        }
        setTitle(record.symbol);
        setSubtitle(record.description);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Rebuilds the options menu now that a record is loaded.
        activity.invalidateOptionsMenu();
        View loadingProgress = view.findViewById(R.id.progress);
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        ViewGroup dataView = (ViewGroup) view.findViewById(R.id.info);
        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old rows are cleared first, so a repeat load replaces the table instead of appending to
        // it.
        dataView.removeAllViews();
        
        // A sortOrder above zero is printed as the spread number; zero or below shows the floating
        // string. For example, 15 gives "15".
        if (record.sortOrder > 0) {
            addInfoLine(dataView, inf, activity.getString(R.string.spread), String.valueOf(record.sortOrder));
        } else {
            addInfoLine(dataView, inf, activity.getString(R.string.spread), getString(R.string.floating));
        }
        addInfoLine(dataView, inf, activity.getString(R.string.digits), String.valueOf(record.precision));
        addInfoLine(dataView, inf, activity.getString(R.string.stops_levels), String.valueOf(record.digits));
        addInfoLine(dataView, inf, activity.getString(R.string.contract_size), String.valueOf(record.freezeLevel));

        // stopsLevel codes 0 to 2 pick a fixed label; any other value stays "n/a".
        String calculationMode = "n/a";
        switch (record.stopsLevel) {
            case 0: calculationMode = "Forex"; break;
            case 1: calculationMode = "CFD"; break;
            case 2: calculationMode = "Futures"; break;
        }
        addInfoLine(dataView, inf, activity.getString(R.string.calc_mode), calculationMode);

        // The tick rows are added only when at least one of volumeMin and volumeMax is nonzero.
        // volumeMax fills the tick size row and volumeMin fills the tick value row, both at the
        // record's precision.
        if (record.volumeMin != 0 || record.volumeMax != 0) {
            addInfoLine(dataView, inf, activity.getString(R.string.tick_size), ClipboardUtils.formatPrice(record.volumeMax, record.precision));
            addInfoLine(dataView, inf, activity.getString(R.string.tick_value), ClipboardUtils.formatPrice(record.volumeMin, record.precision));
        }

        // calcMode codes 0 to 4 map to margin mode labels; other values stay "n/a".
        String marginModeStr = "n/a";
        switch (record.calcMode) {
            case 0: marginModeStr = "Forex"; break;
            case 1: marginModeStr = "Contract"; break;
            case 2: marginModeStr = "Futures"; break;
            case 3: marginModeStr = "Contract Index"; break;
            case 4: marginModeStr = "Contract Leverage"; break;
        }
        addInfoLine(dataView, inf, activity.getString(R.string.margin_mode), marginModeStr);

        // These two rows appear only for positive amounts, but the hedged row below is always
        // added, using marginInitial with 2 decimals.
        if (record.marginHedged > 0) {
            addInfoLine(dataView, inf, activity.getString(R.string.margin_initial), ClipboardUtils.formatPrice(record.marginHedged, 2));
        }
        if (record.marginMaintenance > 0) {
            addInfoLine(dataView, inf, activity.getString(R.string.margin_maintenance), ClipboardUtils.formatPrice(record.marginMaintenance, 2));
        }
        addInfoLine(dataView, inf, activity.getString(R.string.margin_hedged), ClipboardUtils.formatPrice(record.marginInitial, 2));

        // When the record is not visible, the table stops after the margin rows and the GTC and
        // swap rows are left out.
        if (!record.visible) {
            return;
        }

        String swapOvernight = record.hasSwap ? activity.getString(R.string.yes) : activity.getString(R.string.no);
        addInfoLine(dataView, inf, activity.getString(R.string.pending_gtc), swapOvernight);

        // The swap rows appear only when tradeAllowed is set. tradeMode 1 and 3 show a currency
        // code, 0 and 2 a localized word, and anything else "n/a".
        if (record.tradeAllowed) {

            String swapMode = "n/a";
            switch (record.tradeMode) {
                case 0:
                    swapMode = getString(R.string.swapmode_points);
                    break;

                case 1:
                    swapMode = record.currencyBase;
                    break;

                case 2:
                    swapMode = getString(R.string.swapmode_interest);
                    break;

                case 3:
                    swapMode = record.currencyProfit;
                    break;
            }
            addInfoLine(dataView, inf, activity.getString(R.string.swapmode), swapMode);

            // Long and short swap are formatted to 6 decimals.
            addInfoLine(dataView, inf, activity.getString(R.string.swap_long),
                    ClipboardUtils.formatDecimal(record.tickValue, 6, true));
            addInfoLine(dataView, inf, activity.getString(R.string.swap_short),
                    ClipboardUtils.formatDecimal(record.contractSize, 6, true));
        }
    }

    /**
     * Fetches one symbol's details off the UI thread and renders them when done. Each
     * loadSymbolInfo call creates a new instance, because an AsyncTask can run only once.
     */
    private class SymbolInfoLoadTask extends AsyncTask<Integer, Void, SymbolInfo> {
        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param args The parameters of the task.
         * @return A result, defined by the subclass of this task.
         */
        @Override
        protected SymbolInfo doInBackground(final Integer... args) {
            // Yields null when there is no terminal instance or when not exactly one id was
            // passed.
            SymbolInfo record = null;
            final TerminalSymbols base = TerminalInstance.getInstance();
            if (base != null && args.length == 1) {
                record = base.symbolsInfo(args[0]);
            }
            return record;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work and makes the spinner visible.
            try {
                showProgress();
            } catch (WindowManager.BadTokenException ignore) {
            }
        }

        @Override
        protected void onPostExecute(final SymbolInfo info) {
            // A null result does nothing, so the progress view set visible by onPreExecute stays
            // on screen.
            if (info != null) {
                try {
                    showSymbolInfo(info);
                } catch (WindowManager.BadTokenException ignore) {
                }
            }
        }
    }

    private void loadSymbolInfoSafely(final int id) {
        try {
            loadSymbolInfo(id);
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    private void showProgress() {
        final View view = getView();
        if (view == null) return;
        final View loadingProgress = view.findViewById(R.id.progress);
        if (loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
    }

    public void loadSymbolInfo(int id) {
        // A detached fragment starts no load.
        if (isDetached()) return;
        SymbolInfoLoadTask task = new SymbolInfoLoadTask();
        task.execute(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_symbol_info, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideNavigation();
        Bundle args = getArguments();
        if (args != null) {
            // -1 marks a missing id; any other value, including 0, is loaded.
            int id = args.getInt("symbol_id", -1);
            if (id != -1) {
                // Handler() binds to the current thread's looper, here the main thread during
                // onStart, so the load starts 300 ms later on the UI thread.
                new Handler().postDelayed(() -> loadSymbolInfoSafely(id), 300);
                return;
            }
        }
        // Reached when there are no arguments or no symbol id.
        presenter3.handleEvent(this);
    }
}
