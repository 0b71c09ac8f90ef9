/*
 * Shows the dialog list with a toolbar panel and a search panel, and reacts to the view model's
 * events. setUpListeners builds the toolbar panel, then the search panel, then observes events and
 * requests the current state. Focus and text changes in the toolbar control whether the search
 * panel is shown and what it searches, and picking a result opens that dialog. onEvent maps each
 * ChannelEvent to a row update, unsubscribe feedback, a cache-clearing reload, or navigation to
 * onboarding for an unregistered user.
 */
package net.syronix.channels;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import unnamed.ToolbarPanel;
import unnamed.DialogManager;
import unnamed.ChatSearchPanel;
import unnamed.Listener;

public class ChatDialogsFragmentChannels
        extends HiltChannelsFragmentBase {

    DialogManager dialogManager;

    /**
     * Toolbar panel whose left icon, focus, text and right-button callbacks are set in
     * initDialogList.
     */
    private ToolbarPanel  listAdapter;

    // Init dialogs manager
    private void initDialogs() {
        // Selecting a result passes the Pair's object and Long straight to openDialog.
        searchPanel = new ChatSearchPanel(requireActivity(), requireContext(), rootView,
                               accountManager, notifications,
                               dialogManager, dialogStore)
                .setSelectionListener(new Listener<Pair<Object, Long>>() {
                    @Override
                    public void onItemClick(Pair<Object, Long> data) {
                        ChatDialogsFragmentChannels.this.openDialog(data.first, data.second);
                    }
                });
    }


    // Create adapter and handle user actions
    private void initDialogList() {
        listAdapter = new ToolbarPanel(requireActivity(), requireContext(), rootView)
                .setLeftDrawable(viewModel.createUserIcon(requireContext()))
                .setLeftListener(this::showProfileSheet)
                .setFocusListener(this::onSearchChanged)
                .setTextListener(this::onQueryChanged)
                .setRightListener(this::openSettings);
        // The toolbar panel is shown explicitly only on tablets.
        if (deviceInfo.isTablet()) {
            listAdapter.show();
        }
    }

    /**
     * Uses searchPanel, so initDialogs must run before the toolbar panel reports focus or text
     * changes.
     */
    private void onSearchChanged(Boolean active) {
        searchPanel.setShown(active);
    }

    private void onQueryChanged(String query) {
        searchPanel.search(query);
    }

    private void onEvent(ChannelEvent event) {
        switch (event.type) {
            // The payload is cast to Long without a check; the view model sends a long user id
            // with this type.
            case UPDATE_DIALOG_USER:
                notifyUserChanged((Long) event.payload,
                        DialogAdapter.ChangePayload.USER);
                break;
            case UPDATE_DIALOG_AVATAR:
                notifyDialogChanged((Long) event.payload,
                        DialogAdapter.ChangePayload.ICON);
                break;
            case UPDATE_UNREAD_DIALOG:
                notifyDialogChanged((Long) event.payload,
                        DialogAdapter.ChangePayload.UNREAD_MARK);
                break;
            case UNSUBSCRIBE_ERROR:
                showUnsubscribeError(event.payload);
                break;
            case UNSUBSCRIBE_SUCCESS:
                onUnsubscribed();
                break;
            // A confirmed subscribe clears the dialog cache and reloads.
            case SUBSCRIBE_SUCCESS:
                viewModel.requestState(true);
                break;
            case STATE_UNREGISTERED:
                // An unregistered user is sent to onboarding.
                openOnboarding();
                break;
            // Events not listed, such as STATE_REGISTERED and UPDATE_TOOLBAR, are ignored here.
            default:
                break;
        }
    }

    private void openSettings() {
        Bundle args = new Bundle();
        args.putString("TITLE", getString(R.string.settings));

        // Tablets open settings in the dialog container with a TITLE argument; phones open them in
        // the main content area with no arguments.
        if (deviceInfo.isTablet()) {
            navigator.navigate(R.id.content_dialog, R.id.nav_settings, args);
        } else {
            navigator.navigate(R.id.content, R.id.nav_settings, null);
        }
    }

    private void openOnboarding() {
        // Pops up to and including the dialog list, so going back after onboarding does not return
        // to it.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.nav_chat_dialogs, true)
                .build();
        NavDeepLinkRequest request = NavDeepLinkRequest.Builder
                .fromUri(Uri.parse("app://net.syronix.channels/onboarding"))
                .build();
        Navigation.findNavController(rootView).navigate(request, navOptions);
    }

    private void setUpViewModel() {
        viewModel.getEvents().observe(getViewLifecycleOwner(), this::onEvent);
        // Requests a state event right after observing, so the screen reacts at once instead of
        // waiting for a publisher notification.
        viewModel.postState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_dialogs_channels;
    }

    @Override
    protected void setUpListeners() {
        // Order matters: the toolbar panel first, then searchPanel, then observation of events
        // whose handlers use both.
        initDialogList();
        initDialogs();
        setUpViewModel();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // If the type is still -1 after the base class has read the arguments, it defaults to 3.
        if (chatDialogsType == -1) {
            chatDialogsType = 3;
        }

    }
}
