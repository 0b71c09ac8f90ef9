/*
 * Holds the member list of one dialog for an editing screen and posts each change or failure as a
 * ChatUsersState. It keeps two lists: a snapshot of the loaded members and a working copy that the
 * screen adds to and removes from. Between onStart and onStop it listens on publisher channel
 * 1020, turning search results, invite, create and access errors, and dialog updates into states
 * or reloads. The dialog id and sort mode come from chained setters and are read each time an
 * event or call uses them. saveChanges compares the two lists by id and hands the differences to
 * the chat repository.
 */
package net.syronix.channels;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import unnamed.ChatRepository;
import unnamed.ChatChannelRepository;
import unnamed.ChatUserItem;
import unnamed.EventLiveData;
import unnamed.InitialsFormatter;
import unnamed.PublisherListener;
import androidx.lifecycle.LifecycleOwner;

public class ChatUsersViewModel extends ViewModel implements androidx.lifecycle.DefaultLifecycleObserver {
    private ChatRepository chatManager;
    private ChatChannelRepository usersRepository;
    private long dialogId;
    private ChatUserItem.ChatUserSortMode userSorter;
    /**
     * Snapshot taken when users are loaded or set, and compared against currentUsers to find
     * edits.
     */
    private List<ChatUserItem> originalUsers = new ArrayList<>();
    /**
     * Working copy changed by addUser and removeUser; getUsers and the posted states hand out this
     * same list object.
     */
    private List<ChatUserItem> currentUsers = new ArrayList<>();
    private final EventLiveData<ChatUsersState> state = new EventLiveData<>();

    public ChatUsersViewModel(ChatRepository manager, ChatChannelRepository ucRepository) {
        chatManager = manager;
        usersRepository = ucRepository;
    }

    private final PublisherListener publisherListener = (type, id, obj) -> {
        onChatEvent(type, id,obj);
    };

    @SuppressWarnings("unchecked")
    private void onChatEvent(int type, int id, Object obj) {
        switch (type) {
            case 7:
                searchUsers((List<ChatUser>) obj);
                break;

            case 16:
                // Negative ids signal failure. Id -9 with a ChatUser puts that user's name in the
                // message and picks group or channel wording from the dialog type; any other
                // negative id maps to the banned state.
                if (id < 0) {
                    if (id == -9 && obj instanceof ChatUser) {
                        ChatUser user = (ChatUser) obj;
                        ChatDialog dialog = chatManager.getDialogById(dialogId);
                        if (dialog == null) {
                            return;
                        }
                        if (dialog.isGroup()) {
                            state.post(ChatUsersState.withData(ChatUsersState.Action.INVITE_TO_GROUP_FAIL, user.name));
                        } else {
                            state.post(ChatUsersState.withData(ChatUsersState.Action.INVITE_TO_CHANNEL_FAIL, user.name));
                        }
                    } else {
                        state.post(ChatUsersState.of(ChatUsersState.Action.INVITE_FAIL_BANNED));
                    }
                }
                break;

            case 13:
                // Only ids -14 and -9 produce a state; other results of type 13 are ignored here.
                if (id == -14 || id == -9) {
                    state.post(ChatUsersState.of(ChatUsersState.Action.CREATE_CHAT_BANNED));
                }
                break;

            case 14:
                refreshDialog();
                break;

            case 38:
                if (id < 0) {
                    state.post(ChatUsersState.of(ChatUsersState.Action.ACCESS_SET_BANNED));
                } else {
                    refreshDialog();
                }
                // Returning here has the same effect as break.
                return;

            default:
                // Type 37 triggers a reload only when its payload is this dialog's id as a Long;
                // any other unlisted type is ignored.
                if (obj instanceof Long && ((Long) obj) == dialogId && type == 37) {
                    loadUsers();
                }
                break;
        }
    }

    private void applyLoadedUsers(List<ChatUserItem> items) {
        // Two separate lists, so edits to currentUsers never change the snapshot; the items
        // themselves are shared.
        currentUsers = new ArrayList<>(items);
        originalUsers = new ArrayList<>(items);
        state.post(ChatUsersState.withData(ChatUsersState.Action.USERS_LOADED, currentUsers));
    }

    private void loadUsers() {
        // The result comes back through applyLoadedUsers, which replaces both lists and posts
        // USERS_LOADED.
        usersRepository.requestChannels(dialogId,this::applyLoadedUsers);
    }

    private void searchUsers(List<ChatUser> users){
        // Search results are converted with the sort mode current at event time, not the one in
        // effect when the search started.
        List<ChatUserItem> searchUserItems = usersRepository.convertUsers(users,userSorter);
        state.post(ChatUsersState.withData(ChatUsersState.Action.SEARCH_USERS_LOADED, searchUserItems));
    }

    private void addUsersToDialog(List<ChatUserItem> invitedUsers) {
        ChatDialog dialog = chatManager.getDialogById(dialogId);
        if (dialog == null) {
            return;
        }

        for (ChatUserItem invitedUser : invitedUsers) {
            chatManager.isUserInDialog(dialog, invitedUser);
        }
    }

    private void setUserRoles(List<ChatUserItem> usersWithNewRights) {
        ChatDialog dialog = chatManager.getDialogById(dialogId);
        if (dialog == null) {
            return;
        }

        for (ChatUserItem userWithNewRights : usersWithNewRights) {
            // roleRank turns each item into the rights value passed with it to setUserFlags.
            int rights = InitialsFormatter.roleRank(userWithNewRights);
            chatManager.setUserFlags(dialogId, userWithNewRights, rights);
        }
    }

    public void refreshDialog() {
        ChatDialog dialog = chatManager.getDialogById(dialogId);
        // A missing dialog, or one still pre-subscribed, makes this a no-op.
        if (dialog == null || dialog.isPreSubscribe()) {
            return;
        }

        // All three conditions must hold: not private, admin permission, and not closed. LOADING
        // is posted before the repository call.
        boolean canRemoveDialog =
                    !dialog.isPrivate() &&
                    dialog.hasPermissionAdmin() &&
                    !dialog.isClosed();
        if (canRemoveDialog) {
            state.post(ChatUsersState.of(ChatUsersState.Action.LOADING));
            chatManager.removeDialog(dialogId);
        }
    }

    /**
     * Only members of view type 2 count; role headers are left out. The result is every original
     * member that was not removed, followed by current members not already present, judged by equals.
     */
    public List<ChatUserItem> getAddedUsers() {
        List<ChatUserItem> addMembers = new ArrayList<>();

        // added members
        for (ChatUserItem member: currentUsers) {
            if (member.getViewType() != 2) {
                continue;
            }
            boolean exists = false;
            for (ChatUser oldMember: originalUsers) {
                if (member.id == oldMember.id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                addMembers.add(member);
            }
        }

        // removed members
        List<ChatUserItem> removedOldMembers = new ArrayList<>();
        // An old member counts as removed when no current member has its id.
        for (ChatUserItem oldMember: originalUsers) {
            if (oldMember.getViewType() != 2) {
                continue;
            }
            boolean exists = false;
            for (ChatUser member: currentUsers) {
                if (oldMember.id == member.id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                removedOldMembers.add(oldMember);
            }
        }

        // changed members roles
        List<ChatUserItem> changedMembers = new ArrayList<>();
        for (ChatUserItem oldMember: originalUsers) {
            if (oldMember.getViewType() != 2 || removedOldMembers.contains(oldMember)) {
                continue;
            }
            changedMembers.add(oldMember);
        }
        for (ChatUserItem member: currentUsers) {
            if (member.getViewType() != 2 || changedMembers.contains(member)) {
                continue;
            }
            changedMembers.add(member);
        }
        return changedMembers;
    }

    public void removeUser(ChatUserItem user) {
        // Only the first item with a matching id is removed. A missing id leaves the list
        // unchanged but still posts USERS_CHANGED.
        ListIterator<ChatUserItem> li = currentUsers.listIterator();
        while (li.hasNext()) {
            ChatUser chatUser = li.next();
            if (chatUser.id == user.id) {
                li.remove();
                break;
            }
        }
        state.post(ChatUsersState.withData(ChatUsersState.Action.USERS_CHANGED, currentUsers));
    }

    public void saveChanges() {
        List<ChatUserItem> addMembers = new ArrayList<>();

        // added members
        for (ChatUserItem member: currentUsers) {
            // Header rows, whose view type is not 2, are skipped in both passes. Members are
            // matched by id only, so a role change on a kept member lands in neither list.
            if (member.getViewType() != 2) {
                continue;
            }
            boolean exists = false;
            for (ChatUserItem oldMember: originalUsers) {
                if (member.id == oldMember.id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                addMembers.add(member);
            }
        }

        // removed members
        List<ChatUserItem> removedOldMembers = new ArrayList<>();
        for (ChatUserItem oldMember: originalUsers) {
            if (oldMember.getViewType() != 2) {
                continue;
            }
            boolean exists = false;
            for (ChatUserItem member: currentUsers) {
                if (oldMember.id == member.id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                removedOldMembers.add(oldMember);
            }
        }

        // removedOldMembers goes to addUsersToDialog and addMembers to setUserRoles; both return
        // early when the dialog is unknown.
        addUsersToDialog(removedOldMembers);
        setUserRoles(addMembers);
    }

    public void search(String searchingSequence) {
        // Nothing is returned here; a later type 7 event carrying a user list becomes
        // SEARCH_USERS_LOADED.
        usersRepository.searchChats(searchingSequence);
    }

    public ChatUsersViewModel setDialogId(long dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public ChatUsersViewModel setUserSorter(ChatUserItem.ChatUserSortMode userSorter) {
        this.userSorter = userSorter;
        return this;
    }

    public ChatUsersViewModel setUsers(List<ChatUserItem> items) {
        // Copies the items the same way as applyLoadedUsers, for callers that already hold them.
        originalUsers = new ArrayList<>(items);
        currentUsers = new ArrayList<>(items);
        state.post(ChatUsersState.withData(ChatUsersState.Action.USERS_LOADED, currentUsers));
        return this;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(viewTagData);
        // Paired with onStart, so events that arrive while stopped are missed.
        Publisher.unsubscribe(1020, publisherListener);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(viewTagData);
        Publisher.subscribe(1020, publisherListener);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(viewTagData);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onDestroy(viewTagData);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onResume(viewTagData);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(viewTagData);
    }

    public void addUser(ChatUserItem user) {
        // No duplicate check is made; containsUser tells whether the id is already present.
        currentUsers.add(user);
        state.post(ChatUsersState.withData(ChatUsersState.Action.USERS_CHANGED, currentUsers));
    }

    public boolean canModerateUser(ChatUserItem user) {
        ChatDialog dialog = chatManager.getDialogById(dialogId);
        // Moderation requires moderator permission on an open dialog and is never allowed on the
        // current user.
        if (dialog == null ||
                !dialog.hasPermissionModerator() ||
                dialog.isClosed() ||
                user.id == chatManager.getCurrentUserId()) {
            return false;
        }

        // A target holding the admin or moderate bit needs the dialog to grant admin. For example,
        // a target with permissions[0] = 2 in a dialog where the current user is only a moderator
        // gives false, while a target with 1 (write only) gives true.
        if ((user.getPermissions()[0] & ChatUser.CHAT_PERMISSION_FLAG_ADMIN) != 0 && !dialog.hasPermissionAdmin()) {
            return false;
        }
        if ((user.getPermissions()[0] & ChatUser.CHAT_PERMISSION_FLAG_MODERATE) != 0 && !dialog.hasPermissionAdmin()) {
            return false;
        }
        return true;
    }

    public boolean containsUser(ChatUserItem user) {
        for (ChatUser currentUser: currentUsers) {
            if (user.id == currentUser.id) {
                return true;
            }
        }
        return false;
    }

    public void openUserChat(ChatUserItem user) {
        chatManager.removeUser(user);
    }

    public void sortUsers(List<ChatUserItem> source, ChatUserItem.ChatUserSortMode sortMode) {
        // Sorts the given list and the snapshot with the same mode, so later id comparisons see
        // both in the same order.
        usersRepository.updateChannels(source,sortMode);
        usersRepository.updateChannels(originalUsers, sortMode);
    }

    public List<ChatUserItem> getUsers() {
        // Returns the live working list, not a copy.
        return currentUsers;
    }

    /**
     * For example, names A, B and C give "A, B, C". An empty list gives an empty string, and a
     * null name appears as "null".
     */
    public String joinUserNames(@NonNull List<ChatUserItem> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            ChatUser provider = items.get(i);
            boolean addComma = i != 0;
            if (addComma) {
                sb.append(", ").append(provider.name);
            } else {
                sb.append(provider.name);
            }
        }
        return sb.toString();
    }

    public LiveData<ChatUsersState> getState() {
        return state;
    }
}
