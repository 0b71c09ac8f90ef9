/*
 * Popup showing a list of PickerItems separated by vertical dividers. Choosing an item forwards it
 * to the listener, if one is set, and then dismisses the popup. The adapter exists only once
 * onCreateView has run.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemPickerView extends BasePopup {

    private static final int layoutId = R.layout.item_picker;
    private PickerAdapter adapter;
    private ItemSelectionListener<PickerItem> listener;

    public ItemPickerView(Activity activity) {
        super(activity);
    }

    @Override
    protected View onCreateView() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(layoutId, null, false);
        RecyclerView itemListView = view.findViewById(R.id.item_list);
        itemListView.addItemDecoration(new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL));

        adapter = new PickerAdapter();
        adapter.setOnItemSelectedListener(new ItemSelectionListener<PickerItem>() {
            @Override
            public void onItemSelected(final PickerItem item) {
                if (listener != null)
                    listener.onItemSelected(item);
                // Dismissal happens even when no listener is set.
                dismiss();
            }
        });
        itemListView.setAdapter(adapter);

        return view;
    }

    /**
     * The adapter is created in onCreateView, so this must run after it; otherwise adapter is null
     * and the call throws.
     */
    public ItemPickerView setItems(List<PickerItem> items) {
        adapter.setItems(items);
        return this;
    }

    /**
     * The listener is read at selection time, so it may be set before or after the view is
     * created.
     */
    public ItemPickerView setListener(ItemSelectionListener<PickerItem> listener) {
        this.listener = listener;
        return this;
    }
}
