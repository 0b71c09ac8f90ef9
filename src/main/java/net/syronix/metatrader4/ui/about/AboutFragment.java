/*
 * Shows the About screen as a list. The header shows the terminal build number. Four menu rows
 * follow, whose clicks open the store page, promotional links, or the contact page. The header's
 * logo reacts to being held: ACTION_DOWN schedules a VibrateTask on the fragment's Timer, and
 * ACTION_UP cancels it. If the logo is held 3 seconds, the task vibrates and resets the stored
 * labels timestamp before requesting a labels load. A single pending task is tracked in
 * vibrateTask, and it is cancelled when the view is destroyed.
 */
package net.syronix.metatrader4.ui.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNative;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.ui.common.ToolbarFragment;

import unnamed.ApiManager;
import unnamed.DisplayUtils;
import unnamed.PromoLinks;
import unnamed.TradaysLauncher;

public class AboutFragment extends ToolbarFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {
    /**
     * List position p shows menuLabels[p-1], because position 0 is the header. So the adapter has
     * length+1 = 5 rows, and click positions 1 to 4 map to these entries in order.
     */
    private static final int[] menuLabels = {
            R.string.rate,
            R.string.try_mt5,
            R.string.try_economic_calendar,
            R.string.contact_developer
    };

    /**
     * Every scheduled VibrateTask runs on this Timer's background thread, not the main thread.
     */
    private final Timer timer = new Timer();
    /**
     * The pending long-press task, or null. It is set and cleared from both the main thread
     * (onTouch) and the timer thread (VibrateTask.run).
     */
    private AboutFragment.VibrateTask vibrateTask = null;

    private class AboutAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createRow(position, parent);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return menuLabels.length + 1;
        }

        private View createRow(int listPosition, ViewGroup parent) {
            // Create a new view into the list.
            Context context = parent.getContext();

            // Example: listPosition 0 gives -1, the header. Position 1 gives 0, the rating layout.
            // Position 3 gives 2, which is menuLabels[2], the economic calendar row.
            int menuPosition = listPosition - 1;
            boolean isHeader = menuPosition < 0;
            if (isHeader) {
                return createHeader(context);
            }
            // The first menu entry uses its own rating layout, so its label from menuLabels is
            // never set here.
            if (menuPosition == 0) {
                return View.inflate(context, R.layout.record_about_rating, null);
            }

            View rowView = View.inflate(context, R.layout.record_about_row, null);

            TextView row1TextView = (TextView) rowView.findViewById(R.id.title);
            int menuLabelRes = menuLabels[menuPosition];

            boolean isAdsMenu = menuLabelRes == R.string.try_mt5
                    || menuLabelRes == R.string.try_economic_calendar;

            if (isAdsMenu) {
                // Two spaces and a trailing placeholder character are appended; the ImageSpan
                // below draws the ads icon over that last character.
                String labelText = getString(menuLabelRes).toString() + "  *";

                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(labelText);

                ImageSpan adsIconSpan =
                        new ImageSpan(context, R.drawable.ic_ads_shield, ImageSpan.ALIGN_BASELINE);

                // The span covers [length-1, length), that is, only the trailing placeholder, so
                // the label text keeps its normal style.
                spanBuilder.setSpan(adsIconSpan,
                        labelText.length() - 1,
                        labelText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                row1TextView.setText(spanBuilder);
            } else {
                row1TextView.setText(menuLabelRes);
            }

            return rowView;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A pending long-press is cancelled so it cannot vibrate or touch settings after the view
        // is gone. purge then drops cancelled tasks from the timer's queue.
        TimerTask task = vibrateTask;
        if (task != null) {
            task.cancel();
        }

        timer.purge();
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleRes(R.string.menu_about);
        showNavigation();

        // Phones are locked to portrait while this screen is shown; tablets keep their current
        // orientation.
        if (!DisplayUtils.isTablet()) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions are offset by the header at 0, which falls through with no action.
        switch (position) {
            case 1: // Rate the application
                openMarketPage();
                break;

            case 2: // Try MetaTrader 5
                PromoLinks.openMetaTrader5(getActivity());
                break;

            case 3: // Try Economic Calendar
                TradaysLauncher.open(getActivity());
                break;

            case 4: // Contact developer
                openContactDeveloper();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean processed = false;
        // ACTION_MASK strips the pointer-index bits, so multi-touch variants compare equal to the
        // plain DOWN and UP codes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only one task can be pending at a time. A second down while one is waiting is
                // not consumed.
                if (vibrateTask == null) {
                    vibrateTask = new AboutFragment.VibrateTask();
                    // 3 * 1000 ms: the logo must stay pressed for 3 seconds before the task fires.
                    timer.schedule(vibrateTask, 3 * 1000);
                    processed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger before 3 seconds cancels the task. After the task has fired
                // it has already nulled the field, so the up event is not consumed.
                TimerTask task = vibrateTask;
                if (task != null) {
                    task.cancel();
                    vibrateTask = null;
                    processed = true;
                }
                break;
        }
        return processed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.content_list);
        if (listView != null) {
            listView.setAdapter(new AboutFragment.AboutAdapter());
            listView.setOnItemClickListener(this);
        }
    }

    private View createHeader(Context context) {
        View header = View.inflate(context, R.layout.record_about_header, null);

        TextView buildTextView = (TextView) header.findViewById(R.id.build);
        if (buildTextView != null) {
            // The build stays 0, shown as "Build: 0", when no terminal instance exists.
            // Locale.ENGLISH keeps the digits ASCII on every device locale.
            int terminalBuild = 0;
            TerminalNative terminal = TerminalInstance.getInstance();
            if (terminal != null) {
                terminalBuild = terminal.getBuildVersion();
            }
            buildTextView.setText(String.format(Locale.ENGLISH, "Build: %1$d", terminalBuild));
        }

        View logo = header.findViewById(R.id.logo);
        if (logo != null) {
            logo.setOnTouchListener(this);
        }

        return header;
    }

    private void openMarketPage() {
        final String appPackageName = getActivity().getPackageName();
        // With no package name there is nothing to build a store link from, so the method does
        // nothing.
        if (appPackageName == null || appPackageName.length() == 0) {
            return;
        }

        String marketUrl = "market://details?id=" + appPackageName;
        // Without an app that handles market: links, startActivity throws
        // ActivityNotFoundException. That is caught, so the click only writes a journal entry.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException exception) {
            Journal.add("Android", "Unable to open market application");
        }
    }

    private void openContactDeveloper() {
        int contactDevId = R.id.nav_contact_dev;
        // Navigation goes through the inherited presenter and targets the main content container.
        presenter.sendCommand(R.id.content, contactDevId, null);
    }

    private class VibrateTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer thread. getActivity returns null once the fragment is
            // detached, and then the task does nothing, not even clearing vibrateTask.
            Context context = getActivity();
            if (context == null) {
                return;
            }

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }

            // Start without a delay
            // Each element then alternates between vibrate, sleep, vibrate, sleep...
            vibrator.vibrate(new long[]{0, 100, 100, 100, 100, 200}, -1);

            // The stored labels timestamp is zeroed before the labels load is requested.
            Settings.putLong("Labels.LastUpdateTime", 0);
            ApiManager.loadLabels(true, true);
            // Clearing the field lets the next ACTION_DOWN schedule a new task, while ACTION_UP
            // finds nothing to cancel.
            vibrateTask = null;
        }
    }
}
