/*
 * A screen that lists writable chat dialogs as targets for sharing text, sharing a file URI, or
 * forwarding an existing message, and opens the chosen chat with that payload. Fragment arguments
 * are read once in onViewCreated and decide both the title and what a tap does. A forward message
 * id other than -1 selects forwarding; otherwise text or the file is passed on. Navigation pops
 * back to the session's root destination first and uses the right-hand pane on tablets.
 */
package net.syronix.channels;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.IdProvider;
import unnamed.ContactList;
import unnamed.ChatRepository;
import unnamed.ChatLogger;
import unnamed.Listener;
import androidx.navigation.NavOptions;
import unnamed.ConnectionBridge;
import unnamed.ScreenProperties;
import unnamed.ToolbarPanel;

public class ChatShareContentFragment extends ChatShareContentFragmentBase {
    ContactList dialogRepository;
    ChatRepository chatManager;
    ChatLogger fragmentRouter;

    /**
     * -1 means no forward; the same value is the default when the argument is absent.
     */
    private long forwardMessageId = -1;
    private String shareText;
    private Uri shareFileUri;
    /**
     * Default title, swapped for the forward title when a forward id is present.
     */
    private int titleResId = R.string.share_to;

    NotificationsBase notifications;
    IdProvider session;
    ConnectionBridge navigator;
    ScreenProperties screenConfig;
    private DialogAdapter shareAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_content, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // In standalone mode the title is set only through the toolbar built in setupShareButton,
        // and only on non-tablet screens.
        if (!session.isStandalone()) {
            setTitleRes(titleResId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be read first, because the toolbar uses titleResId and the click handler
        // checks forwardMessageId. The adapter must exist before loadShareTargets fills it.
        readShareArguments();
        setupShareButton();
        setupRecycler();
        loadShareTargets();
    }

    private void readShareArguments() {
        Bundle args = getArguments();
        if (args != null) {
            forwardMessageId = args.getLong("forward_message_id", -1);
            shareText = args.getString("share_text");
            shareFileUri = args.getParcelable("share_file_uri");
            // For example, arguments with forward_message_id 42 give the forward title, while
            // arguments without it keep -1 and the share title.
            titleResId = forwardMessageId != -1 ? R.string.forward_to : R.string.share_to;
        }
    }

    private void setupShareButton() {
        if (session.isStandalone() && !screenConfig.isTablet()) {
            new ToolbarPanel(getActivity(), getContext(), getView())
                    .setTitleResource(titleResId)
                    .setLeftIcon(R.drawable.ic_back)
                    .setLeftListener(this::navigateBack);
        }
    }

    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) findView(R.id.dialogs_list);
        shareAdapter = new DialogAdapter(chatManager, notifications, dialogRepository)
                .disableStatus()
                .setItemClickListener(new Listener<Object>() {
                    @Override
                    public void onItemLongClick(Object arg) {
                        Listener.super.onItemLongClick(arg);
                    }

                    @Override
                    public void onItemClick(Object arg) {
                        // Only ChatDialog items react to a tap; the branch is fixed by the forward
                        // id read at view creation.
                        if (arg instanceof ChatDialog) {
                            if (forwardMessageId != -1) {
                                forwardMessageTo((ChatDialog) arg);
                            } else {
                                shareContentTo((ChatDialog) arg);
                            }
                        }
                    }
                });
        recycler.setAdapter(shareAdapter);
    }

    private void navigateBack() {
        navigator.clear();
    }

    /**
     * Called only from onViewCreated, so the list shows the dialogs present when the view was
     * created.
     */
    private void loadShareTargets() {
        List<Object> dialogs = new ArrayList<>();
        int count = chatManager.getDialogsCount();
        for (int i = 0; i < count; i++) {
            ChatDialog dialog = chatManager.getDialogAt(i);
            // A dialog qualifies only if it exists, grants write permission, is not the system
            // user and is not closed.
            if (dialog != null && dialog.hasPermissionWriter() && !dialog.isMql5SystemUser() && !dialog.isClosed()) {
                dialogs.add(dialog);
            }
        }
        shareAdapter.setItems(dialogs);
    }

    private void forwardMessageTo(ChatDialog item) {
        // If the message is no longer known, the tap does nothing.
        ChatMessage message = chatManager.getMessageById(forwardMessageId);
        if (message == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putLong("chat_id", item.id);
        args.putLong("forward_message_id", forwardMessageId);

        NavOptions.Builder options = new NavOptions.Builder();
        // Passing false keeps the root destination itself on the back stack, so going back from
        // the chat returns to root.
        options.setPopUpTo(session.getRootDestination(), false);

        // Tablets open the chat in the right-hand pane, and other screens in the main content
        // container.
        int controller = screenConfig.isTablet() ?
                R.id.content_right :
                R.id.content;
        navigator.navigateWithOptions(controller, R.id.nav_chat_messages, args, options.build());
    }

    private void shareContentTo(ChatDialog item) {
        Bundle args = new Bundle();
        args.putLong("chat_id", item.id);

        // Text takes precedence over a file when both are present; with neither, the tap does
        // nothing.
        if (!TextUtils.isEmpty(shareText)) {
            args.putString("share_text", shareText);
        } else if (shareFileUri != null) {
            args.putParcelable("share_file_uri", shareFileUri);
        } else {
            return;
        }

        NavOptions.Builder options = new NavOptions.Builder();
        options.setPopUpTo(session.getRootDestination(), false);

        int controller = screenConfig.isTablet() ?
                R.id.content_right :
                R.id.content;
        navigator.navigateWithOptions(controller, R.id.nav_chat_messages, args, options.build());
    }
}
