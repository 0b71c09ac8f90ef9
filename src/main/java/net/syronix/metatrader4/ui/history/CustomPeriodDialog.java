/*
 * Builds an AlertDialog holding two DatePickers in a scrolling column and reports the result
 * through the Callback set by setCallback. Dates are read and written in UTC: calendar turns
 * seconds into a UTC date for a picker, and seconds turns a picked date back into the first or
 * last second of that UTC day. OK reports the pair, while Cancel, back and touches outside report
 * onCancel.
 */
package net.syronix.metatrader4.ui.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import net.syronix.metatrader4.R;

/**
 * Asks for the first and last day of a custom history period. The arguments "from" and "to" (in
 * seconds) seed the two dates; the range reported covers the first day's start to the last day's
 * end.
 */
public class CustomPeriodDialog extends DialogFragment {

    public interface Callback {
        void onCancel();

        void onPeriodSelected(long from, long to);
    }

    private Callback callback;
    private DatePicker fromPicker;
    private DatePicker toPicker;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Seconds are multiplied by 1000 into the milliseconds Calendar expects; the UTC zone keeps
     * the shown day independent of the device's time zone.
     */
    private static Calendar calendar(long seconds) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }

    private static DatePicker picker(android.content.Context context, long seconds) {
        final DatePicker picker = new DatePicker(context);
        final Calendar calendar = calendar(seconds);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    private static long seconds(DatePicker picker, boolean endOfDay) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear resets the hour, minute, second and millisecond fields, so only the picked date
        // remains and start falls on UTC midnight.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        final long start = calendar.getTimeInMillis() / 1000;
        // The last second of a day is 86399 seconds after its start; a day beginning at 86400 ends
        // at 172799.
        return endOfDay ? start + 86400 - 1 : start;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final long now = System.currentTimeMillis() / 1000;
        // Without arguments, or without the key, each date defaults to the current time.
        final long from = args == null ? now : args.getLong("from", now);
        final long to = args == null ? now : args.getLong("to", now);

        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView fromTitle = new TextView(getActivity());
        fromTitle.setText(R.string.from);
        layout.addView(fromTitle);
        // The pickers are kept in fields so the OK handler reads the dates shown when it is
        // pressed.
        fromPicker = picker(getActivity(), from);
        layout.addView(fromPicker);
        final TextView toTitle = new TextView(getActivity());
        toTitle.setText(R.string.to);
        layout.addView(toTitle);
        toPicker = picker(getActivity(), to);
        layout.addView(toPicker);

        // Wrapped in a scroll view so both pickers stay reachable when they do not fit the
        // dialog's height.
        final android.widget.ScrollView scroll = new android.widget.ScrollView(getActivity());
        scroll.addView(layout);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.custom_period)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onPeriodSelected(seconds(fromPicker, false), seconds(toPicker, true));
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancel();
        }
    }
}
