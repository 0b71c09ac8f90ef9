package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;

/**
 * The items of the phone drawer and of the tablet side menu. An item's id is the navigation
 * destination it opens, or one of drawer_item_tradays_app / drawer_item_traders_community for the
 * two outside pages. One item can be selected (highlighted); the chat item shows the unread count.
 */
public class DrawerAdapter extends BaseAdapter {
    /**
     * itemId is both the destination and the adapter's item id.
     */
    public static class Item {
        public final int itemId;
        public final int titleRes;
        public final int iconRes;

        Item(int itemId, int titleRes, int iconRes) {
            this.itemId = itemId;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    private final Context context;
    private final DrawerCallback callback;
    private final UnreadCounter unreadCounter;
    private final List<Item> items = new ArrayList<>();
    /**
     * This is a position in items, not a destination id; -1 means none. Adding or reordering items
     * shifts what a stored position points at.
     */
    private int selected = -1;

    public DrawerAdapter(Context context, DrawerCallback callback, UnreadCounter unreadCounter) {
        this.context = context;
        this.callback = callback;
        this.unreadCounter = unreadCounter;
        // The list is fixed at construction. Both layouts then get the two outside pages, and only
        // the phone ends with About.
        if (DisplayUtils.isTablet()) {
            // The tablet keeps trade, history and journal in its bottom tabs, settings and about
            // in the list footer.
            items.add(new Item(R.id.nav_tablet_quotes, R.string.tab_quotes, R.drawable.ic_drawer_quotes));
            items.add(new Item(R.id.nav_tablet_accounts, R.string.drawer_accounts, R.drawable.ic_drawer_accounts));
            items.add(new Item(R.id.nav_tablet_mailbox, R.string.menu_mail, R.drawable.ic_drawer_mail));
            items.add(new Item(R.id.nav_tablet_news, R.string.menu_news, R.drawable.ic_drawer_news));
            // This is the only item whose row shows the unread count. The phone list has no such
            // item, so the phone drawer never shows a count.
            items.add(new Item(R.id.nav_chat_dialogs_mt5, R.string.drawer_chat, R.drawable.ic_drawer_chat));
        } else {
            // The phone has quotes, chart, trade, history, news and chat in its bottom bar.
            items.add(new Item(R.id.nav_mailbox, R.string.menu_mail, R.drawable.ic_drawer_mail));
            items.add(new Item(R.id.nav_journal, R.string.menu_journal, R.drawable.ic_drawer_journal));
            items.add(new Item(R.id.nav_settings, R.string.menu_settings, R.drawable.ic_drawer_settings));
        }
        items.add(new Item(R.id.drawer_item_tradays_app, R.string.drawer_tradays, R.drawable.ic_drawer_tradays));
        items.add(new Item(R.id.drawer_item_traders_community, R.string.drawer_traders_community, R.drawable.ic_drawer_community));
        if (!DisplayUtils.isTablet()) {
            items.add(new Item(R.id.nav_about, R.string.menu_about, R.drawable.ic_drawer_about));
        }
    }

    public void selectPosition(int position) {
        // A position outside the list clears the selection instead of failing later in getView.
        selected = position >= 0 && position < items.size() ? position : -1;
    }

    /** Selects the item of a destination; null or a destination without an item selects none. */
    public void setSelectedId(Integer destinationId) {
        selected = -1;
        if (destinationId == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).itemId == destinationId) {
                selected = i;
                return;
            }
        }
    }

    public void clearSelection() {
        selected = -1;
    }

    /** The destination of the selected item, 0 when none is selected. */
    public int getSelectedDestination() {
        // With nothing selected this is getIdAt(-1), which gives 0.
        return getIdAt(selected);
    }

    /** The id of the item at a position, 0 outside the list. */
    public int getIdAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position).itemId : 0;
    }

    /** The connection state changed: the header account and the counts are shown again. */
    public void refreshState(int state) {
        if (callback != null) {
            callback.applyState(state);
        }
        // Redraws the rows, so the unread count is read again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A list click therefore reports the destination id, not the row position.
        return getIdAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. The activated state, texts, icon and counter visibility are set on
        // every call, so nothing is left over from another row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.drawer_record, parent, false);
        Item item = items.get(position);
        view.setActivated(position == selected);

        TextView name = view.findViewById(R.id.drawer_name);
        if (name != null) {
            name.setText(item.titleRes);
        }
        ImageView icon = view.findViewById(R.id.drawer_icon);
        if (icon != null) {
            icon.setImageResource(item.iconRes);
        }
        TextView numeric = view.findViewById(R.id.numeric_indicator);
        if (numeric != null) {
            // Every other item gets 0, so its counter is hidden.
            long unread = item.itemId == R.id.nav_chat_dialogs_mt5 && unreadCounter != null
                    ? unreadCounter.getUnreadCount() : 0;
            numeric.setText(String.valueOf(unread));
            numeric.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
