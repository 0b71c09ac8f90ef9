/*
 * Holds the banned-user list in LiveData. loadUsers publishes the repository's full banned list.
 * filterUsers publishes users whose name or login contains the filter, ignoring case. unbanUser
 * asks the repository to unban, and its callback reapplies the last filter.
 */
package net.syronix.channels;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactList;
import androidx.lifecycle.MutableLiveData;

@SuppressWarnings("NullableProblems")
public class ChatBannedUsersViewModel extends ViewModel {
    private final MutableLiveData<List<ChatUser>> usersLiveData = new MutableLiveData<>();

    private final ContactList repository;
    private String filter;

    public ChatBannedUsersViewModel(ContactList repository) {
        this.repository = repository;
    }

    private boolean matches(String string, String filter) {
        // An empty or null field never matches. Otherwise both sides are lowercased, so filter
        // "AN" matches login "trader_an".
        return !TextUtils.isEmpty(string)
                && string.toLowerCase().contains(filter.toLowerCase());
    }

    private void reapplyFilter() {
        filterUsers(filter);
    }

    public LiveData<List<ChatUser>> getUsers() {
        return usersLiveData;
    }

    public void loadUsers() {
        List<ChatUser> bannedUsers = repository.getBannedUsers();
        usersLiveData.setValue(bannedUsers);
    }

    public void filterUsers(String filter) {
        this.filter = filter;
        // A null or empty filter publishes the unfiltered list, so clearing the search restores
        // everyone.
        if (TextUtils.isEmpty(filter)) {
            loadUsers();
            return;
        }

        List<ChatUser> filteredUsers = new ArrayList<>();
        for (ChatUser user : repository.getBannedUsers()) {
            if (matches(user.name, filter) || matches(user.login, filter))
                filteredUsers.add(user);
        }

        usersLiveData.setValue(filteredUsers);
    }

    public void unbanUser(ChatUser user) {
        repository.setBanned(user, false, this::reapplyFilter);
    }
}
