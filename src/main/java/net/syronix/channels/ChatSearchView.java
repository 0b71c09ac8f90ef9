/*
 * A ListView that shows chat users delivered by search events and marks a chosen subset with a
 * check in place of the avatar. While attached to a window it listens on publisher channel 1020
 * and handles only events whose id equals this view's id. Those events either replace the
 * adapter's list and pass it to an optional, weakly held DataListener, or just redraw the rows.
 * The selection is kept as a set of user ids, so it survives list replacement and is matched by id
 * alone.
 */
package net.syronix.channels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AvatarFactory;
import unnamed.ChatRepository;
import unnamed.HighlightDrawable;
import unnamed.InitialsFormatter;
import unnamed.PublisherListener;

public class ChatSearchView extends ListView {
    /**
     * Read each time an unselected row is bound, so a later setMql5Chat affects only rows drawn
     * after it.
     */
    private ChatRepository mql5Chat;
    private ChatUserAdapter adapter;
    private final PublisherListener publisherListener =
            (type, id, obj) -> {
                // Events for other views on the same channel are dropped, so this view needs an id
                // equal to the one the result was published with.
                if (id != getId()) {
                    return;
                }
                switch (type) {
                    // Types 7 and 19 both carry a user list and take the same path.
                    case 7:
                        deliverResult(obj);
                        break;

                    case 19:
                        deliverResult(obj);
                        break;

                    // Type 0 carries no list; it only redraws the rows from the data already held.
                    case 0:
                        this.adapter.notifyDataSetChanged();
                        break;
                }
            };

    public interface DataListener {
        void onDataReceived(List<ChatUser> data);
    }

    /**
     * Held weakly so this view does not keep the listener alive; the caller must keep its own
     * reference, or callbacks stop without notice once it is collected.
     */
    private WeakReference<DataListener> dataListenerRef;

    public ChatSearchView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        adapter = new ChatUserAdapter(context);
        setAdapter(adapter);
    }

    public ChatSearchView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        adapter = new ChatUserAdapter(context);
        setAdapter(adapter);
    }

    /**
     * The cast is unchecked, so a ClassCastException is thrown only when obj is not a List,
     * leaving the adapter and listener untouched. A null obj passes the cast, empties the adapter
     * and reaches the listener as null.
     */
    private void deliverResult(Object obj) {
        DataListener listener = (dataListenerRef == null) ? null : dataListenerRef.get();

        try {
            @SuppressWarnings("unchecked")
            List<ChatUser> chats = (List<ChatUser>) obj;
            adapter.setUsers(chats);
            if (listener != null) {
                listener.onDataReceived(chats);
            }
        } catch (ClassCastException ignored) {
        }
    }

    /**
     * Replaces the whole selection, so users missing from the list become unselected; a null list
     * throws.
     */
    public void setSelectedUsers(List<ChatUser> users){
        adapter.updateSelectedIds(users);
    }

    public ChatUser getUser(int position) {
        return (ChatUser) adapter.getItem(position);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Publisher.subscribe(1020, publisherListener);
        // Subscribing on attach and unsubscribing on detach means results published while detached
        // are missed; this refresh redraws from what the adapter already holds.
        deferNotifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Publisher.unsubscribe(1020, publisherListener);
    }

    public void setMql5Chat(ChatRepository mql5Chat) {
        this.mql5Chat = mql5Chat;
    }

    public void setOnDataListener(DataListener listener) {
        dataListenerRef = new WeakReference<>(listener);
    }

    private class ChatUserAdapter extends BaseAdapter {
        /**
         * Holds the caller's list itself rather than a copy, so later changes to that list appear
         * after the next notify.
         */
        private List<ChatUser> users = new ArrayList<>();
        /**
         * Ids of the selected users, compared by value; duplicate users in the input collapse to
         * one entry.
         */
        private HashSet<Long> selectedIds = new HashSet<>();

        @NonNull
        private final Context context;

        public ChatUserAdapter(@NonNull Context context) {
            super();
            this.context = context;
        }

        void updateSelectedIds(List<ChatUser> users){
            selectedIds.clear();
            int len = users.size();
            for (int i = 0; i < len; ++i) {
                ChatUser user = users.get(i);
                selectedIds.add(user.id);
            }
            notifyDataSetChanged();
        }

        public void setUsers(List<ChatUser> users) {
            // A null list is swapped for an empty one, so getCount and getItem never see null.
            if (users == null) {
                this.users = new ArrayList<>();
            } else {
                this.users = users;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null, which getView treats as a row to leave unbound.
            return (position < 0 || position >= users.size()) ? null : users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row is reused; otherwise a new one is inflated without attaching it to
            // the parent.
            if (view == null) {
                view = inflater.inflate(R.layout.chat_search_item, parent, false);
            }

            ChatUser user = (ChatUser) getItem(position);

            ImageView avatarView = view.findViewById(R.id.avatar);
            ImageView checkView = view.findViewById(R.id.check);
            TextView titleView = view.findViewById(R.id.title);
            TextView loginView = view.findViewById(R.id.login);

            // A row with no user keeps whatever it showed before it was recycled.
            if (user == null) {
                return view;
            }

            if (titleView != null) {
                titleView.setText(InitialsFormatter.displayName(user));
            }

            if (loginView != null) {
                loginView.setText(user.login);
            }

            // Selection styling needs both image views; if either is missing, the avatar, check
            // and background stay as they were.
            if (avatarView != null && checkView != null) {
                // For example, with selectedIds {5}, user 5 shows the check on the selected
                // background, while user 6 gets a generated avatar and a gray highlight.
                if(selectedIds.contains(user.id)){
                    avatarView.setVisibility(View.GONE);
                    checkView.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.color.selected_background);
                }
                else{
                    Drawable avatar = AvatarFactory.createAvatar(context,mql5Chat, user);
                    avatarView.setImageDrawable(avatar);
                    avatarView.setVisibility(View.VISIBLE);
                    checkView.setVisibility(View.GONE);
                    view.setBackgroundDrawable(new HighlightDrawable(Color.GRAY));
                }
            }

            return view;
        }
    }
}
