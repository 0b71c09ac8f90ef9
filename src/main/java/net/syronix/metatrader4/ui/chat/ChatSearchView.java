/*
 * A list view that shows chat users found by a search and marks the ones already selected. It
 * listens on publisher channel 4001 only while attached to a window, and accepts an event only
 * when its request id equals this view's id; searches must therefore be started with getId() as
 * the request id. Event types 19 and 7 replace the rows with the payload list and pass it to an
 * optional, weakly held SearchResultsListener, while type 0 just redraws. The selection is a set
 * of ids given through setSelectedUsers, kept apart from the result list, so the marks survive a
 * new search.
 */
package net.syronix.metatrader4.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.syronix.common.ui.MQListView;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.types.ChatUser;

import unnamed.PublisherCallback;

/**
 * List of users found by the chat users search.
 */
public class ChatSearchView extends MQListView {

    /**
     * Held weakly so that this view does not keep its listener alive; a listener that has been
     * collected is skipped.
     */
    private WeakReference<SearchResultsListener> dataListener;
    private final UsersAdapter usersAdapter;

    public ChatSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        usersAdapter = new UsersAdapter(context);
        setAdapter(usersAdapter);
    }

    public ChatSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        usersAdapter = new UsersAdapter(context);
        setAdapter(usersAdapter);
    }

    /**
     * Interface to communicate with parent fragment.
     */
    interface SearchResultsListener {
        /**
         * Notify about search results.
         */
        void onResults(List<ChatUser> results);
    }

    /**
     * Shows the search results and passes them to the listener.
     */
    private void setSearchResults(final Object result) {

        // The field is read once, so the null check and get() use the same reference.
        final WeakReference<SearchResultsListener> dataListener = this.dataListener;
        final SearchResultsListener listener = dataListener == null ? null : dataListener.get();

        try {
            // A null payload casts without error and clears the rows. A payload that is not a List
            // throws here; the error is only logged and the rows stay as they were.
            final List<ChatUser> list = (List<ChatUser>)result;
            usersAdapter.setUsers(list);
            if (listener != null) {
                listener.onResults(list);
            }
        }
        catch (ClassCastException e) {
            Journal.add("Chat", "users search error");
        }
    }

    /**
     * Returns the number of elements in the list.
     *
     * @return The number of elements in the list.
     */
    @Override
    public int getCount() {
        // Counts the search rows held by this view's own adapter.
        return usersAdapter.getCount();
    }

    public void setSelectedUsers(List<ChatUser> users) {
        usersAdapter.setSelectedIds(users);
    }

    public ChatUser getUser(int index) {
        final Object item = usersAdapter.getItem(index);
        // An index out of range yields null from the adapter, so callers must check the result.
        return (ChatUser)item;
    }

    /**
     * Handle publisher messages.
     */
    private final PublisherCallback publisherListener = new PublisherCallback() {
        @Override
        public void onEvent(final int type, final int data_request_id, final Object data) {

            // Events for other request ids are ignored. ChatGroupConstructor, for example,
            // searches with content_list_groups, which is the id of this view in its layout.
            if (data_request_id != getId()) {
                return;
            }

            switch (type) {
                case 19:
                    setSearchResults(data);
                    break;
                case 0:
                    usersAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    setSearchResults(data);
                    break;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Publisher.subscribe(
            (short) 4001,
            publisherListener
        );
        // Rows are refreshed on attach, since events sent while the view was detached were never
        // received.
        deferNotifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Publisher.unsubscribe(
            (short) 4001,
            publisherListener
        );
    }

    public void setOnDataListener(SearchResultsListener listener) {
        // Each call wraps the listener in a new WeakReference; passing null in effect removes the
        // listener.
        dataListener = new WeakReference<>(listener);
    }

    private static class UsersAdapter extends BaseAdapter {

        private List<ChatUser> users = new ArrayList<>();
        /**
         * Holds ids rather than ChatUser objects, so a user found again in a later search still
         * shows as selected.
         */
        private HashSet<Long> selectedIds = new HashSet<>();
        private final Context context;

        public UsersAdapter(Context context) {
            this.context = context;
        }

        void setSelectedIds(List<ChatUser> users) {
            // The set is rebuilt from scratch on each call; users must not be null.
            selectedIds.clear();
            for (int i = 0; i < users.size(); i++) {
                selectedIds.add(users.get(i).id);
            }
            notifyDataSetChanged();
        }

        public void setUsers(List<ChatUser> users) {
            if (users == null) {
                this.users = new ArrayList<>();
            }
            else {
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
            // Positions out of range return null rather than throwing.
            if (position >= 0 && position < users.size()) {
                return users.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled convertView is reused as it is; otherwise the row layout is inflated.
            final LayoutInflater  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ChatUser        user = (ChatUser) getItem(position);
            final View            message_view    = convertView != null ?
                                                    convertView :
                                                    inflater.inflate(
                                                        R.layout.record_chat_search_item,
                                                        parent,
                                                        false
                                                    );
            final ImageView avatar      = (ImageView) message_view.findViewById(R.id.icon);
            final ImageView avatar_check = (ImageView) message_view.findViewById(R.id.icon_check);
            final TextView  text        = (TextView)  message_view.findViewById(R.id.name);
            final TextView  subtitle    = (TextView)  message_view.findViewById(R.id.login);

            // A null user leaves the row as inflated or as it was last bound.
            if (user == null) {
                return message_view;
            }

            //  bind data fields
            bind_data: {
                //  item headline
                if (text != null) {
                    text.setText(user.displayText());
                }
                //  subtitle
                if (subtitle != null) {
                    subtitle.setText(user.login);
                }
                //  icon image
                if (avatar != null && avatar_check != null) {
                    final boolean selected = selectedIds.contains(user.id);
                    if (selected) {
                        avatar.setVisibility(View.GONE);
                        avatar_check.setVisibility(View.VISIBLE);
                        // The unselected branch clears this background on reused rows.
                        message_view.setBackgroundResource(R.color.chat_selected);
                    }
                    else {
                        // The avatar is set again on every bind, since a recycled row may still
                        // show another user's picture or the check icon.
                        message_view.setBackgroundResource(0);
                        avatar.setImageDrawable(ChatDialogsAdapter.getUserAvatar(context, user));
                        avatar.setVisibility(View.VISIBLE);
                        avatar_check.setVisibility(View.GONE);
                    }
                }
            }

            return message_view;
        }

    }

}
