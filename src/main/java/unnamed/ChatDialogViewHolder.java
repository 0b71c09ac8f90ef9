/*
 * Fills one chat-list row from a ChatDialog and keeps it current. bind always sets the title, but
 * sets each other view only when the layout has it, so a layout without a time, muted or state
 * view still binds. The last dialog bound is kept, so that refresh can tell whether an update
 * belongs to this row.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatDialogStateView;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.R;

/**
 * A row of the chat_dialog_item layout in a ChatDialogAdapter list: the chat's avatar, name,
 * subtitle, time, muted mark and unread state. The uuid keys the row's update subscription.
 */
public class ChatDialogViewHolder extends RecyclerView.ViewHolder {
    /**
     * A fresh random value per holder, not per chat, so it stays the same when the row is rebound
     * to another dialog.
     */
    public final UUID uuid = UUID.randomUUID();
    private final ChatRepository repository;
    private final NotificationsBase notifications;
    private final TextView titleView;
    private final ImageView iconView;
    private final View markView;
    private final TextView subtitleView;
    private final ChatDialogStateView stateView;
    private final TextView timeView;
    private ChatDialog dialog;

    public ChatDialogViewHolder(View view, ChatRepository repository, NotificationsBase notifications) {
        super(view);
        this.repository = repository;
        this.notifications = notifications;
        titleView = view.findViewById(R.id.title);
        iconView = view.findViewById(R.id.icon);
        markView = view.findViewById(R.id.muted);
        subtitleView = view.findViewById(R.id.subtitle);
        stateView = view.findViewById(R.id.state);
        timeView = view.findViewById(R.id.time);
    }

    public void bind(ChatDialog dialog) {
        // A null dialog changes nothing, and the dialog bound before stays the one refresh
        // compares against.
        if (dialog == null) {
            return;
        }
        this.dialog = dialog;
        Context context = itemView.getContext();
        titleView.setText(ChatTitles.getDialogName(dialog));
        if (markView != null) {
            markView.setVisibility(dialog.isMuted() ? View.VISIBLE : View.GONE);
        }
        if (subtitleView != null) {
            subtitleView.setText(ChatTitles.getSubtitle(repository, dialog, context));
        }
        if (iconView != null) {
            LetterAvatarDrawable avatar = AvatarFactory.create(context, repository, dialog);
            // Every type except 1 gets a rounded-rectangle avatar; type 1 keeps the drawable's
            // default shape.
            if (dialog.type != 1) {
                avatar.setRoundRect();
            }
            iconView.setImageDrawable(avatar);
        }
        if (timeView != null) {
            // Only a positive time is shown, as a date without the time of day; a time of 0 clears
            // the text.
            timeView.setText(dialog.time > 0 ? DateUtils.formatDateTime(context, dialog.time, DateUtils.FORMAT_SHOW_DATE) : null);
        }
        if (stateView != null) {
            stateView.bind(dialog, repository.getCurrentUserId(), true);
        }
    }

    /**
     * Redraws the row with the chat's latest state; a missing chat keeps the row as it is.
     */
    public void refresh(ChatDialog updated) {
        // Rebinds when nothing was bound yet or the ids match: a row showing chat 7 ignores an
        // update for chat 9, so an update for another chat does not overwrite it.
        if (updated != null && (dialog == null || dialog.id == updated.id)) {
            bind(updated);
        }
    }
}
