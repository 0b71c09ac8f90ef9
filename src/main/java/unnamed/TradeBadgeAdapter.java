/*
 * List adapter for chat users that shows three row kinds, chosen by each item's view type. Type 1
 * is a badge row with a sort-mode title and count, type 3 is a plain count row, and any other type
 * is a user row with a name and avatar. The SelectableListAdapter hooks supply layouts, holders
 * and diff checks. Click listeners are stored on the adapter and read by holders only at click
 * time, so they can be set after rows are bound.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class TradeBadgeAdapter extends SelectableListAdapter<ChatUserItem, TradeBadgeAdapter.UserViewHolder> {
    private final ChatRepository imageLoader;
    private ItemListener<ChatUserItem> userClickListener;
    private ItemListener<ChatUserItem.ChatUserSortMode> badgeClickListener;

    public TradeBadgeAdapter(ChatRepository imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Must stay in step with createViewHolder; types other than 1 and 3, such as 0 or 2, use
        // the user layout.
        switch (viewType) {
            case 1:
                return R.layout.badge_item;
            case 3:
                return R.layout.count_item;
            default:
                return R.layout.user_item;
        }
    }

    @Override
    protected boolean areContentsTheSame(ChatUserItem oldItem, ChatUserItem newItem) {
        // Compares every shown field; Arrays.equals also treats two null data arrays as equal.
        return Objects.equals(oldItem.avatar, newItem.avatar)
                && Objects.equals(oldItem.login, newItem.login)
                && Objects.equals(oldItem.name, newItem.name)
                && Objects.equals(oldItem.getSortMode(), newItem.getSortMode())
                && Objects.equals(oldItem.getCount(), newItem.getCount())
                && Arrays.equals(oldItem.getData(), newItem.getData());
    }

    @Override
    protected boolean areItemsTheSame(ChatUserItem oldItem, ChatUserItem newItem) {
        // Returning false means no old and new item are ever matched as the same entry.
        return false;
    }

    @Override
    protected void bindViewHolder(UserViewHolder holder, ChatUserItem item) {
        holder.bind(item);
    }

    @Override
    protected UserViewHolder createViewHolder(View view, int viewType) {
        // Badge and count holders look up the label view that their layouts provide.
        if (viewType == 1) {
            return new BadgeViewHolder(view);
        }
        if (viewType == 3) {
            return new CountViewHolder(view);
        }
        return new UserViewHolder(view);

    }

    public TradeBadgeAdapter setOnBadgeClickListener(ItemListener<ChatUserItem.ChatUserSortMode> listener) {
        this.badgeClickListener = listener;
        return this;
    }

    public TradeBadgeAdapter setOnUserClickListener(ItemListener<ChatUserItem> listener) {
        this.userClickListener = listener;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the item itself, so one list can mix badges, counts and users.
        return getItem(position).getViewType();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView nameView;
        private ImageView avatarView;

        public UserViewHolder(View view) {
            super(view);
            // Subclasses inherit these lookups but override bind, so only user rows use them.
            nameView = view.findViewById(R.id.name);
            avatarView = view.findViewById(R.id.avatar);
        }

        private void onUserClick(ChatUserItem item, View view) {
            // The listener is read at click time; while it is null, user clicks do nothing.
            if (userClickListener != null) {
                userClickListener.onItem(item);
            }
        }

        public void bind(ChatUserItem item) {
            String name = item.name;
            nameView.setText(name);

            // Builds an image request from the item and targets the avatar view with it.
            ChatRequestFactory.buildUserRequest(item)
                    .target(avatarView)
                    .execute();

            // A new lambda on each bind replaces the old listener and captures the current item,
            // so recycled rows report the item they now show.
            itemView.setOnClickListener(view -> onUserClick(item, view));
        }
    }

    public class BadgeViewHolder extends UserViewHolder {
        private TextView label;

        public BadgeViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
        }

        /**
         * Because it is private, this does not override UserViewHolder's method; the lambda in
         * this class's bind calls this one, so badge clicks report the item's sort mode.
         */
        private void onUserClick(ChatUserItem item, View view) {
            if (badgeClickListener != null) {
                badgeClickListener.onItem(item.getSortMode());
            }
        }

        @Override
        public void bind(ChatUserItem item) {
            int count = item.getCount();
            int titleRes = InitialsFormatter.getTitleRes(item.getSortMode());

            Resources resources = itemView.getResources();
            // With a count of 12, this gives the localized sort-mode title followed by " (12)",
            // using default-locale digits.
            String title = String.format(Locale.getDefault(), "%s (%d)",
                    resources.getString(titleRes),
                    count
            );

            label.setText(title);
            itemView.setOnClickListener(view -> onUserClick(item, view));
        }
    }

    public class CountViewHolder extends UserViewHolder {
        private TextView label;

        public CountViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
        }

        /**
         * Neither this nor the parent bind sets a click listener, so count rows ignore taps.
         */
        @Override
        public void bind(ChatUserItem item) {
            int count = item.getCount();
            // The count is passed to the format resource as a string.
            String title = itemView.getContext().getString(R.string.count_format, String.valueOf(count));
            label.setText(title);
        }
    }
}
