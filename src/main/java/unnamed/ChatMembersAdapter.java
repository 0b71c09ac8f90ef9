/*
 * Lists a chat's members by position straight from ChatRepository, with no copy held: getItemCount
 * asks for the member count on each call, and onBindViewHolder fetches each member as it is bound.
 * An optional header view takes position 0 and moves the members down by one. setHeaderView and
 * setDialogId announce a full data change because both alter the count. A tap reports the member's
 * index, not the adapter position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.ChatUser;
import net.syronix.channels.R;

/**
 * The members of a chat, read by position from the chat store, under an optional header view
 * (the chat's properties form). Tapping a member reports its member position.
 */
public class ChatMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEMBER = 1;

    private final Context context;
    private final ChatRepository repository;
    private View headerView;
    private long dialogId;
    private ItemSelectionListener listener;

    public ChatMembersAdapter(Context context, ChatRepository repository) {
        this.context = context;
        this.repository = repository;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setItemSelectionListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    public void setDialogId(long dialogId) {
        this.dialogId = dialogId;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A dialog id of 0 means no chat, so only the header is counted, if there is one; a
        // negative count from the repository is treated as 0.
        int members = dialogId != 0 ? repository.getDialogUsersCount(dialogId) : 0;
        return headerCount() + Math.max(members, 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_MEMBER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.chat_member_item, parent, false);
        return new MemberHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are not bound here; their content belongs to the header view itself.
        if (!(holder instanceof MemberHolder)) {
            return;
        }
        // With a header and three members, positions 1 to 3 map to members 0 to 2; without a
        // header the two numbers are equal.
        final int memberPosition = position - headerCount();
        int[] role = new int[1];
        ChatUser user = repository.getDialogUser(dialogId, memberPosition, role);
        MemberHolder row = (MemberHolder) holder;
        // A missing user clears the name and login, so a recycled row shows no stale text; its
        // avatar is not reloaded.
        row.nameView.setText(user != null ? InitialsFormatter.displayName(user) : null);
        row.loginView.setText(user != null ? user.login : null);
        if (user != null) {
            ChatRequestFactory.buildUserRequest(user).into(row.avatarView).load();
        }
        // The listener is read at click time, so one set after binding still gets the tap.
        row.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemSelected(memberPosition);
        });
    }

    private static class MemberHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final TextView loginView;

        MemberHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nameView = view.findViewById(R.id.name);
            loginView = view.findViewById(R.id.login);
        }
    }
}
