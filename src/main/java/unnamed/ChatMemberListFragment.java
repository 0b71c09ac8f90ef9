package unnamed;

import net.syronix.channels.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.syronix.channels.ChatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of one chat (argument "chat_id"), by name, as the chat engine lists them.
 */
public class ChatMemberListFragment extends ChatMemberListFragmentBase {
    /**
     * Left non-private and filled in from outside. Only chatRepository and navigator are read
     * here.
     */
    ChatRepository chatRepository;
    TabletLayoutStatus screenConfig;
    Hasher eventBus;
    ContactList contactList;
    PageNavigator navigator;

    private long chatId;
    private ArrayAdapter<String> adapter;

    public ChatMemberListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_member_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments give chat id 0.
        chatId = args == null ? 0 : args.getLong("chat_id");

        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = view.findViewById(R.id.member_list);
        list.setAdapter(adapter);

        View back = view.findViewById(R.id.back_button);
        // A layout without a back button simply has no back action.
        if (back != null)
            back.setOnClickListener(v -> navigator.clear());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Members are reloaded on every resume, so changes made elsewhere show on return.
        loadMembers();
    }

    /** Reads the members again from the engine: a name, or the login when the name is empty. */
    private void loadMembers() {
        List<String> names = new ArrayList<>();
        int count = chatRepository.getDialogUsersCount(chatId);
        // A one-slot out parameter the repository fills with the member's role. It is reused on
        // every turn and never read here.
        int[] role = new int[1];
        for (int i = 0; i < count; i++) {
            ChatUser user = chatRepository.getDialogUser(chatId, i, role);
            if (user != null)
                names.add(TextUtils.isEmpty(user.name) ? user.login : user.name);
        }
        // Clearing first makes each load replace the list rather than append to it.
        adapter.clear();
        adapter.addAll(names);
    }
}
