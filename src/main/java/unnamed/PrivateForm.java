package unnamed;

import net.syronix.channels.R;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ChatUsersViewModel;

/**
 * The private-chat page of the create-chat screen: a user search whose results come back through
 * setUsers; a tap on a user opens the private chat with them, reported as chat event 13.
 */
public class PrivateForm {

    private final ChatUsersViewModel usersViewModel;
    private final ArrayAdapter<String> adapter;
    /**
     * users and the adapter rows are filled in the same order, so a list position indexes users.
     */
    private final List<ChatUserItem> users = new ArrayList<>();

    public PrivateForm(Context context, View root, ChatUsersViewModel usersViewModel) {
        this.usersViewModel = usersViewModel;
        // The adapter holds only display names; the users themselves stay in users.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = root.findViewById(R.id.users_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openChat(position));
        EditText searchInput = root.findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke with 3 or more characters sends a
                // search.
                search(s.toString());
            }
        });
    }

    public void setUsers(List<ChatUserItem> items) {
        // Both lists are cleared together; null leaves them empty.
        users.clear();
        adapter.clear();
        if (items != null) {
            users.addAll(items);
            for (ChatUserItem user : items) {
                adapter.add(InitialsFormatter.displayName(user));
            }
        }
    }

    /**
     * The query is trimmed; fewer than 3 characters clears the list and sends no search.
     */
    private void search(String query) {
        query = query.trim();
        // "abc" searches; "  ab  " trims to 2 characters and clears the list instead.
        if (query.length() >= 3) {
            usersViewModel.search(query);
        } else {
            setUsers(null);
        }
    }

    /**
     * Users without a login cannot be written to.
     */
    private void openChat(int position) {
        // The position comes from the list view and matches the order set in setUsers.
        ChatUserItem user = users.get(position);
        if (user.login != null) {
            usersViewModel.openUserChat(user);
        }
    }
}
