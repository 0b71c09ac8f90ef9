package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.Publisher;

public class ChatDialogAdapter extends SelectableListAdapter<ChatDialog, ChatDialogViewHolder> {
    private final ChatRepository repository;
    private final NotificationsBase notifications;
    private final Map<UUID, PublisherListener> subscriptions = new HashMap();
    private ItemSelectionListener<ChatDialog> listener;

    public ChatDialogAdapter(ChatRepository sessionManager, NotificationsBase notificationsBase) {
        repository = sessionManager;
        notifications = notificationsBase;
    }

    private boolean namesEqual(String first, String second) {
        // A null first name yields false, so two dialogs that both have null names are reported as
        // changed content.
        return (first != null) && first.equals(second);
    }

    private void onItemClicked(ChatDialog chatDialog, View view) {
        // Copies the field so that the same reference is both checked and invoked.
        ItemSelectionListener<ChatDialog> listener = this.listener;
        if (listener != null) {
            listener.onItemSelected(chatDialog);
        }
    }

    private void onPublished(ChatDialogViewHolder holder, int i, int code, Object arg) {
        // Only event kind 1 carrying a Long is handled, and the Long is used as the dialog id to
        // look up. All other events are ignored.
        if (i == 1 && (arg instanceof Long)) {
            holder.refresh(repository.getDialogById((Long) arg));
        }
    }

    private void unsubscribe(UUID uuid) {
        // The guard makes a repeated detach for the same uuid do nothing.
        if (subscriptions.containsKey(uuid)) {
            Publisher.unsubscribe(1020, subscriptions.get(uuid));
            subscriptions.remove(uuid);
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return net.syronix.channels.R.layout.chat_dialog_item;
    }

    @Override
    protected boolean areContentsTheSame(ChatDialog chatDialog, ChatDialog chatDialog2) {
        return namesEqual(chatDialog.name, chatDialog2.name);
    }

    @Override
    protected boolean areItemsTheSame(ChatDialog chatDialog, ChatDialog chatDialog2) {
        return chatDialog.id == chatDialog2.id;
    }

    @Override
    protected void bindViewHolder(ChatDialogViewHolder holder, ChatDialog chatDialog) {
        // The click lambda captures this dialog, so rebinding the holder replaces it with the new
        // item.
        holder.itemView.setOnClickListener(view -> onItemClicked(chatDialog, view));
        holder.bind(chatDialog);
    }

    @Override
    protected ChatDialogViewHolder createViewHolder(View view, int viewType) {
        return new ChatDialogViewHolder(view, repository, notifications);
    }

    // Listens for dialog updates while the holder is attached
    @Override
    public void onViewAttachedToWindow(ChatDialogViewHolder holder) {
        PublisherListener listener = (i, i2, obj) -> onPublished(holder, i, i2, obj);
        subscriptions.put(holder.uuid, listener);
        Publisher.subscribe(1020, listener);
    }

    @Override
    public void onViewDetachedFromWindow(ChatDialogViewHolder holder) {
        unsubscribe(holder.uuid);
    }

    public void setClickListener(ItemSelectionListener<ChatDialog> listener) {
        this.listener = listener;
    }

    // Drops every remaining update subscription
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Iterates over a copy of the keys because unsubscribe removes entries from the map, which
        // would break a live iterator over the HashMap.
        Iterator iterator = new ArrayList<>(subscriptions.keySet()).iterator();
        while (iterator.hasNext()) {
            UUID uuid = (UUID) iterator.next();
            unsubscribe(uuid);
        }
    }
}
