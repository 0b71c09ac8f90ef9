/*
 * Backs a spinner with two entries: type 0 (good till cancelled) and type 1 (a specified time).
 * The closed view shows the entry's title, or the formatted expirationTime for type 1 once that
 * time is non-zero. It also shows an "expiration:" hint and a change control wired to
 * changeClickListener. Each setter updates state and calls notifyDataSetChanged so the spinner
 * rebinds. The Context is dereferenced without a null check, so views must only be built while it
 * is still reachable.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.syronix.metatrader4.R;

public class ExpirationSpinnerAdapter extends BaseAdapter {
    // 0 = good till cancelled, 1 = specified time
    private static final int[] types = {
            0,
            1,
    };

    /**
     * Held weakly so that the adapter alone does not keep the Context reachable.
     */
    private final WeakReference<Context> contextRef;
    /**
     * 0 means no time has been chosen yet, and getView then shows plain titles for both entries.
     */
    private long expirationTime = 0;
    private boolean expirationChangeable = false;
    private View.OnClickListener changeClickListener = null;

    public ExpirationSpinnerAdapter(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Maps a type flag to its localized title; any other flag gives an empty string.
     */
    private String flagTitle(int flag) {
        Context context = contextRef.get();
        switch (flag) {
            case 0:
                return context.getString(R.string.time_flag_gtc);
            case 1:
                return context.getString(R.string.time_flag_specified);
        }
        return "";
    }

    public void setChangeClickListener(View.OnClickListener listener) {
        // Notifies only when a different listener instance is set, which avoids needless
        // rebinding.
        if (changeClickListener != listener) {
            changeClickListener = listener;
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies on every call, even when the time is unchanged.
     */
    public void setExpirationTime(long time) {
        expirationTime = time;
        notifyDataSetChanged();
    }

    public void setExpirationChangeable(boolean changeable) {
        if (expirationChangeable != changeable) {
            expirationChangeable = changeable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
        }

        // getItem returns the int boxed as an Integer. A position outside 0..1 throws when types
        // is indexed.
        int selectedType = (Integer)getItem(position);

        TextView tvValue = (TextView)convertView.findViewById(R.id.param_title);
        if (tvValue != null) {
            tvValue.setText(flagTitle(selectedType));
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the type value, so ids are 0 and 1.
        return types[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = contextRef.get();

        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_expiration_type_spinner, parent, false);
        }

        int selectedType = (Integer)getItem(position);

        TextView tvTitle = (TextView)convertView.findViewById(R.id.param_title);
        if (tvTitle != null) {
            // Example: with time 0, both entries show their titles. With a time set, entry 1 shows
            // the formatted time and entry 0 still shows the good-till-cancelled title.
            if (expirationTime == 0) {
                tvTitle.setText(flagTitle(selectedType));
            } else if (selectedType == 1) {
                tvTitle.setText(ClipboardUtils.formatTime(expirationTime));
            } else {
                tvTitle.setText(flagTitle(selectedType));
            }
        }

        View vChange = convertView.findViewById(R.id.expiration_time_change);
        if (vChange != null) {
            // The control is hidden unless the expiration is changeable. The listener is attached
            // either way, and a null listener clears any earlier one.
            vChange.setVisibility(expirationChangeable ? View.VISIBLE : View.GONE);
            vChange.setOnClickListener(changeClickListener);
        }

        TextView tvHint = (TextView)convertView.findViewById(R.id.param_hint);
        if (tvHint != null) {
            // The hint is the "expiration" string followed by a colon.
            tvHint.setText(context.getResources().getString(R.string.expiration) + ":");
        }

        return convertView;
    }
}
