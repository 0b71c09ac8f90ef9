/*
 * Shows the dialog list screen and switches among a login panel, an old-client panel and the
 * content area according to state events from the view model. setUpListeners refreshes the options
 * menu, finds the views and wires the buttons, subscribes to events and requests the current
 * state, and on tablets fills the right pane with an empty chat screen. onEvent turns each
 * ChannelEvent into toolbar, menu, panel or list updates or into navigation. Menu items and
 * buttons open login, sign-up, new chat, account settings, the profile sheet, a status dialog or a
 * cache-clearing reload.
 */
package net.syronix.channels;

import android.Manifest;
import android.os.Build;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.AccountSettingsArgs;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.ChatRepository;
import unnamed.DialogManager;
import unnamed.LoginManager;
import unnamed.ChatFileStore;
import unnamed.PlayServicesStatusDialog;
import unnamed.MessagingLocaleMapper;
import unnamed.ChatSearchPanel;
import unnamed.Provider;
import unnamed.Listener;
import unnamed.ServerSelector;
import unnamed.DialogSyncer;

public class ChatDialogsFragmentMt5
        extends HiltMt5FragmentBase {

    ChatRepository mql5Chat;
    PlayServicesStatusDialog   actionHandler;
    MessagingLocaleMapper settingsStore;
    Provider<DialogSyncer> dataSource;
    ServerSelector    bundleHelper;
    LoginManager        userManager;
    DialogManager dialogManager;
    ChatFileStore permissionManager;

    // UI elements
    private View contentView;
    private View loginView;
    private View oldClientView;
    private ImageView avatarView;
    private TextView nameView;

    /**
     * Registered in a field initializer, since the Activity Result API requires registration
     * before the fragment is started; the grant result is discarded.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            ChatDialogsFragmentMt5::ignoreResult);

    // Init dialogs manager
    private void initDialogsAdapter() {
        // This search panel shows an empty state and only searches; picking a result opens that
        // dialog.
        searchPanel = new ChatSearchPanel(requireActivity(), requireContext(), rootView,
               mql5Chat, notifications,
               dialogManager, dialogStore)
               .showEmptyState()
               .withSearchOnly()
               .setSelectionListener(new Listener<Pair<Object, Long>>() {
                    @Override
                    public void onItemClick(Pair<Object, Long> data) {
                        ChatDialogsFragmentMt5.this.openDialog(data.first, data.second);
                    }
               });
    }

    private void onEvent(ChannelEvent event) {
        switch (event.type) {
            // All three state events refresh the toolbar, its menu and the visible panel.
            case STATE_REGISTERED:
            case STATE_UNREGISTERED:
            case STATE_OLD_CLIENT:
                // Toolbar first, then the options menu, then panel visibility for the state that
                // arrived.
                updateToolbar();
                refreshOptionsMenu();
                updateState(event.type);
                break;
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
            case UPDATE_UNREAD_PUSH_DIALOG:
                // The payload is cast to PushDialogItem; the view model sends this type only with
                // such a payload.
                notifyPushDialogChanged((PushDialogItem) event.payload,
                        DialogAdapter.ChangePayload.UNREAD_MARK);
                break;
            case UPDATE_TOOLBAR:
                updateToolbar();
                break;
            case STATE_NEED_LOGIN:
                // Opened with both flags false, while the login and sign-up buttons pass true as
                // the second flag.
                openLogin(false, false);
                break;
            case UNSUBSCRIBE_ERROR:
                showUnsubscribeError(event.payload);
                break;
            case UNSUBSCRIBE_SUCCESS:
                onUnsubscribed();
                break;
            case SUBSCRIBE_SUCCESS:
                viewModel.requestState(true);
                break;
            default:
                break;
        }
    }

    private void onLoginClick(View ignoredV) {
        openLogin(false, true);
    }

    private void onSignUpClick(View ignoredV) {
        openLogin(true, true);
    }

    private void onNewChatClick(View ignoredV) {
        openNewChat();
    }

    private void onSettingsClick(View ignoredV) {
        showProfileSheet();
    }


    /**
     * The permission result is not used; the launcher only raises the system request.
     */
    private static void ignoreResult(Boolean ignore) {
    }

    private void openNewChat() {
        navigator.navigate(R.id.content, R.id.nav_chat_create, null);
    }

    private void openAccountSettings() {
        if (deviceInfo.isTablet()) {
            navigator.navigate(R.id.content_dialog, R.id.nav_account_settings, new AccountSettingsArgs().toBundle());
        } else {
            navigator.navigate(R.id.content, R.id.nav_account_settings, null);
        }
    }

    private void requestNotificationPermission() {
        // Requests POST_NOTIFICATIONS only on API 33 (TIRAMISU) and above, where it is a runtime
        // permission, and only when the permission is not already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !permissionManager.hasNotificationPermission()) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private void toggleNotifications() {
        // Reads visibility again after setShown, so shown reflects the panel's actual state after
        // the toggle.
        searchPanel.setShown(!searchPanel.isContentVisible());
        boolean shown = searchPanel.isContentVisible();
        if (shown && !viewModel.isAccountActive()) {
            // When the panel opens for an inactive account, the filter switches to its second tab
            // (index 1).
            searchPanel.getFilter().getTabAt(1).select();
        }
    }

    private void updateState(ChannelEvent.EventType state) {
        // Each state hides the other two panels; when registered, contentView is visible only on
        // tablets, and the avatar and name are filled from the view model.
        switch (state) {
            case STATE_OLD_CLIENT:
                hideViews(contentView, loginView);
                showView(oldClientView);
                break;
            case STATE_UNREGISTERED:
                hideViews(contentView, oldClientView);
                showView(loginView);
                break;
            case STATE_REGISTERED:
                hideViews(loginView, oldClientView);
                setViewVisible(contentView, deviceInfo.isTablet());
                showViews(avatarView, nameView);
                nameView.setText(viewModel.getTitle());
                avatarView.setImageDrawable(viewModel.createUserIcon(requireContext()));
                break;
        }
    }

    private void updateToolbar() {
        setSubtitle(null);
        // On phones the title is the user's name when a user id is known and the chats string
        // otherwise; the subtitle is cleared on every device.
        if (!deviceInfo.isTablet()) {
            if (viewModel.hasUser()) {
                setTitle(viewModel.getTitle());
            } else {
                setTitleRes(R.string.chats);
            }
        }
    }

    private void setUpViewModel() {
        viewModel.getEvents().observe(getViewLifecycleOwner(), this::onEvent);
        viewModel.postState();
    }

    private void findViews() {
        // The search panel is created before the view lookups, so it exists before setUpViewModel
        // delivers the first state event.
        initDialogsAdapter();
        loginView = findView(R.id.chat_login_view);
        contentView = findView(R.id.chat_content_view);
        oldClientView = findView(R.id.chat_old_client_view);
        avatarView = (ImageView) findView(R.id.user_avatar);
        nameView = (TextView) findView(R.id.user_name);
        findView(R.id.login_button)
                .setOnClickListener(this::onLoginClick);
        findView(R.id.sign_up_button)
                .setOnClickListener(this::onSignUpClick);
        // Clicking the content view opens a new chat.
        findView(R.id.chat_content_view)
                .setOnClickListener(this::onNewChatClick);
        findView(R.id.user_settings_button)
                .setOnClickListener(this::onSettingsClick);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_dialogs_mt5;
    }

    @Override
    protected void setUpListeners() {
        // Order: menu refresh, then views, then event observation; updateState uses the views that
        // findViews assigns.
        refreshOptionsMenu();
        findViews();
        setUpViewModel();

        if (deviceInfo.isTablet()) {
            navigator.navigate(R.id.content_right, R.id.nav_chat_empty, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The logout item opens account settings only for an active account; otherwise no later
        // branch matches it and nothing happens.
        if (id == R.id.menu_item_logout &&
            viewModel.isAccountActive()) {
            openAccountSettings();
        } else if (id == R.id.menu_item_search) {
            toggleNotifications();
        } else if (id == R.id.menu_item_help) {
            actionHandler.showStatusDialog(requireActivity());
            requestNotificationPermission();
        } else if (id == R.id.menu_item_add) {
            openNewChat();
        } else if (id == R.id.menu_item_reset) {
            viewModel.requestState(true);
        } else if (id == R.id.menu_item_server) {
            showLogoutDialog();
        } else if (id == R.id.menu_server_log) {
            showServerChooser();
        }
        // Returns true for every item, including ones that matched no branch.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar is refreshed on every start as well as on state events.
        updateToolbar();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        addMenuItems(menu);
    }
}
