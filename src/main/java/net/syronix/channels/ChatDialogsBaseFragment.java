/*
 * Shows a list of chat dialogs and push groups, with the actions around it. onCreateView inflates
 * the subclass layout. onViewCreated then runs a fixed setup: read the type argument, bind the
 * views and adapter, create and observe the view model, register an activation callback, reset the
 * sharer, and let the subclass add listeners. The view model's dialog LiveData switches the
 * loading and empty views and fills the adapter. Row clicks, chat clicks and swipes lead to
 * navigation, confirm dialogs or a mute toggle. The remaining helpers build menus, sign-in and
 * logout flows, server choice and profile sharing for subclasses. Fields without initializers must
 * be set before onViewCreated, because setup dereferences them.
 */
package net.syronix.channels;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import unnamed.ActivityCallbacks;
import unnamed.ActivityTracker;
import unnamed.Hasher;
import unnamed.CallbackDefaults;
import unnamed.ChatRepository;
import unnamed.ChatSearchPanel;
import unnamed.ChatTitles;
import unnamed.ClickListener;
import unnamed.ConnectionBridge;
import unnamed.ContactList;
import unnamed.DialogOpenEvent;
import unnamed.TintedIconFactory;
import unnamed.IdProvider;
import unnamed.ItemSelectionListener;
import unnamed.LoginState;
import unnamed.MessagingLocaleMapper;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import unnamed.ActionSheet;
import unnamed.PlayServicesStatusDialog;
import unnamed.PushNotifier;
import unnamed.Resource;
import unnamed.ResultHelper;
import unnamed.ScreenProperties;
import unnamed.ServerSelector;
import unnamed.DialogSyncer;
import unnamed.Provider;
import unnamed.SignInHandler;
import unnamed.SwipeActionListener;
import unnamed.SwipeActionsConfig;
import unnamed.UserProfileFragment;

public abstract class ChatDialogsBaseFragment extends BaseHiltFragment {
    IdProvider settings;
    ServerSelector serverSelector;
    Hasher analytics;
    PushNotifier sharer;
    LoginState loginState;
    ContactList dialogStore;
    ActivityTracker listenerHub;
    MessagingLocaleMapper languageResolver;
    ConnectionBridge navigator;
    PlayServicesStatusDialog appSettings;
    /**
     * Subclasses provide this. onLogoutConfirmed calls it without a null check.
     */
    protected ChatSearchPanel searchPanel;
    protected final ScreenProperties deviceInfo = new ScreenProperties();
    NotificationsBase notifications;
    ChatRepository accountManager;
    SignInHandler signInHandler;
    Provider<DialogSyncer> profileShareProvider;

    private RecyclerView recyclerView;
    protected DialogAdapter adapter;
    private View loadingView, emptyView;
    /**
     * Stays -1 when no arguments or no "ChatDialogsType" key are supplied. It is passed to the
     * view model as its position.
     */
    protected int chatDialogsType = -1;
    protected View rootView;
    protected ChatDialogViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in a field because findViews, setUpRecyclerView and the swipe handler's postDelayed
        // all use it after this method returns.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * The returned layout must contain the loading view, the empty view and the recycler view ids
     * that findViews looks up, or setup fails on a null view.
     */
    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the activation callback that registerBackHandler added for this view. The
        // null check covers a field that was never set.
        ActivityTracker tracker = listenerHub;
        if (tracker != null) {
            tracker.unregisterCallback();
        }
    }

    private void setUpFragment() {
        // Order matters: the type must be read before setUpViewModel passes it to withPosition,
        // and the views and adapter must exist before the observer can update them.
        readArguments();
        findViews();
        setUpViewModel();
        registerBackHandler();
        shareCurrentChat();
        // Runs last, so subclass listeners can rely on the views, adapter and view model all being
        // ready.
        setUpListeners();
    }

    protected abstract void setUpListeners();

    protected void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            chatDialogsType = arguments.getInt("ChatDialogsType", -1);
        }
    }

    private void registerBackHandler() {
        listenerHub.registerCallback(new ActivityCallbacks.Callback() {
            @Override
            public void onDeactivated() {
                CallbackDefaults.defaultOnDeactivated(this);
            }

            @Override
            public void onActivated() {
                // Each time the tracked activity becomes active again, the dialog state is
                // re-requested with the same false argument that setup uses.
                viewModel.requestState(false);
            }
        });
    }

    private void shareCurrentChat() {
        sharer.resetAndDismiss(getActivity());
    }

    private void setUpViewModel() {
        // Scoped to the fragment, not its view, so the same view model survives view recreation.
        // It is added as an observer of the fragment lifecycle.
        viewModel = new ViewModelProvider(this).get(ChatDialogViewModel.class);
        getLifecycle().addObserver(viewModel);
        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so a recreated view does not get duplicate callbacks.
        viewModel.getDialogs().observe(getViewLifecycleOwner(), this::onDialogsChanged);
        viewModel.withPosition(chatDialogsType).requestState(false);
    }

    private void findViews() {
        loadingView = rootView.findViewById(R.id.loading_communities_view);
        emptyView = rootView.findViewById(R.id.empty_community_view);
        setUpRecyclerView();
    }

    private void setUpRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.chat_dialogs_recycler_view);
        // The adapter gets the same repository, notifications and dialog store this fragment uses,
        // so its rows match later notify* lookups.
        adapter = new DialogAdapter(accountManager, notifications, dialogStore);
        adapter.setItemClickListener(new ItemSelectionListener<Object>() {
            @Override
            public void onItemClick(Object item) {
                ChatDialogsBaseFragment.this.openChatScreen(item);
            }

            @Override
            public void onChatClick(Object item) {
                ChatDialogsBaseFragment.this.onChatClick(item);
            }
        });
        adapter.setSwipeAndActions(new SwipeActionsConfig(false, true, true), new SwipeActionListener<Object>() {
            @Override
            public void onLeftAction(Object item) {
                SwipeActionListener.super.onLeftAction(item);
            }

            @Override
            public void onRightAction(Object item) {
                // Defers the mute toggle by 250 ms through the root view's message queue, so it
                // runs on the main thread after that delay.
                rootView.postDelayed(() -> toggle(item), 250);
            }

            private void toggle(Object item) {
                viewModel.toggleMute(item);
            }

            @Override
            public void onCenterAction(Object item) {
                onChatClick(item);
            }
        });
        recyclerView.setAdapter(adapter);
        // With no item animator, updateAt payload changes redraw rows in place without change
        // animations.
        recyclerView.setItemAnimator(null);
    }

    private void onDialogsChanged(Resource result) {
        // The loading view is shown only for LOADING. Success and error both hide it.
        setViewVisible(loadingView, result.getStatus() == Resource.Status2.LOADING);
        // On SUCCESS the data must be a List: an empty list shows the empty view, and either way
        // it replaces the adapter items. On ERROR the empty view is hidden and the previous items
        // stay.
        if (result.getStatus() == Resource.Status2.SUCCESS) {
            setViewVisible(emptyView, ((List) result.getData()).isEmpty());
            adapter.setItems((List) result.getData());
        } else if (result.getStatus() == Resource.Status2.ERROR) {
            hideView(emptyView);
        }
    }

    /**
     * This chat runs inside the trading app, whose panels hold the chat screens.
     */
    private static boolean isMt5() {
        return true;
    }

    public void openChatScreen(Object item) {
        // Opening from a row click passes no message id, so the chat opens without scrolling to a
        // message.
        openDialog(item, null);
    }

    protected void openSignInScreen() {
        // Because isMt5 returns true, the navigation host used here is always R.id.content.
        navigator.navigate(
                isMt5() ? R.id.content : R.id.nav_host_default,
                R.id.action_global_sign_in, null);
    }

    protected void openAuthScreen() {
        if (isMt5()) {
            navigator.navigate(R.id.content, R.id.action_global_auth, null);
        }
    }

    protected void openLogin(boolean mql5, boolean track) {
        if (track) {
            // The event label depends on mql5. handleSignIn runs whether or not the click is
            // logged.
            analytics.log(mql5 ? "Chats Register Click" : "Chats Signin Click");
        }
        signInHandler.handleSignIn(mql5);
    }

    protected void openAppStore() {
        final String appPackageName = requireActivity().getPackageName();
        // Tries a store link built from this app's package name. If nothing handles it, the same
        // intent is retried with a web page. A second failure is swallowed, so the tap does
        // nothing instead of crashing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            requireActivity().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent.setData(Uri.parse("https://www.trading-app.example/ru/mobile-trading/android"));
            try {
                requireActivity().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    protected void openProfile() {
        Configuration config = requireActivity().getResources().getConfiguration();
        // The device locale is converted by languageResolver before it goes into the profile URL,
        // together with the current user's login.
        Locale locale = config.locale;
        String locMapped = languageResolver.localeName(locale);
        String url = "https://www.traders-hub.example/" + locMapped + "/users/" + accountManager.getCurrentUserLogin();
        // A builder taken from the provider gets the URL and tracking parameters and is shared
        // from the activity.
        DialogSyncer builder = profileShareProvider.get();
        builder
                .setUrl(url)
                .setText("")
                .setSource("mt5android")
                .setMedium("chat")
                .setCampaign("profile")
                .share(requireActivity());
    }

    /**
     * Here i is the index the user picked in the servers array of showServerChooser; for example,
     * the second entry gives 1. The filter is reset after the selection changes.
     */
    private void onServerSelected(DialogInterface dialogInterface, int i) {
        serverSelector.select(i);
        accountManager.resetFilter();
        dialogInterface.dismiss();
    }

    private void onLogoutConfirmed(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Hides search and clears the loaded dialogs before logging the event and moving to the
        // auth screen.
        searchPanel.setShown(false);
        viewModel.resetDialogs();
        analytics.log("MQL5 Logout");
        if (isMt5()) {
            navigator.navigate(R.id.content, R.id.action_global_auth, null);
        }
    }

    public void onChatClick(Object item) {
        // The two checks are independent. An item of neither type gets no options.
        if (item instanceof ChatDialog) showDialogOptions(((ChatDialog) item));
        if (item instanceof PushDialogItem) showPushItemOptions(((PushDialogItem) item));
    }

    protected void showUnsubscribeError(Object item) {
        ActionSheet sheet = new ActionSheet().setIconAndColor(R.drawable.ic_comment, R.color.black_pure);
        // Only a ChatDialog has a name to show; any other item is shown as "??".
        String name = item instanceof ChatDialog ? ((ChatDialog) item).name : "??";
        sheet.setTitle(getString(R.string.format_group_type, name))
                .setAction(getString(R.string.close), view -> sheet.dismiss());
        sheet.show(getParentFragmentManager(), null);
    }

    private void showDialogOptions(ChatDialog item) {
        // Pre-subscribed dialogs get no options at all.
        if (item.isPreSubscribe()) return;
        String positiveText;
        String action;
        // For example, totalUsers 3 on a non-private dialog gives the leave text, while a private
        // dialog or one with at most 1 user gives the delete text. For groups and channels the
        // same flag picks the message.
        boolean hasUnread = item.totalUsers > 1;
        positiveText = hasUnread && !item.isPrivate() ? getString(R.string.leave_chat)
                : getString(R.string.delete);
        if (item.isGroup()) {
            action = getString(hasUnread ? R.string.delete_or_leave_message
                    : R.string.delete_message, ChatTitles.getDialogName(item));
        } else if (item.isChannel()) {
            action = getString(hasUnread ? R.string.delete_or_leave_message
                    : R.string.delete_channel, ChatTitles.getDialogName(item));
        } else {
            action = getString(R.string.delete_chat, ChatTitles.getDialogName(item));
        }
        // The confirm action leaves or deletes the chat (the chat server decides by the user's
        // role) and logs an analytics event.
        showConfirmDialog(action, positiveText, () -> logDialogOpen(item));
    }

    private void showPushItemOptions(PushDialogItem item) {
        String positiveText = getString(R.string.delete);
        String action = getString(R.string.delete_chat, item.getTitle());
        // Confirming deletes every notification in the item's group.
        showConfirmDialog(action, positiveText, () -> deletePushGroup(item));
    }

    private void logDialogOpen(ChatDialog item) {
        // The event is posted only when the repository's checkDialog accepts the dialog. It
        // carries the dialog type.
        if (accountManager.checkDialog(item)) {
            DialogOpenEvent event = new DialogOpenEvent().withType(item.type);
            analytics.post(event);
        }
    }

    private void deletePushGroup(PushDialogItem item) {
        notifications.deleteAllInGroup(item.getGroup());
    }

    protected void notifyUserChanged(long userOrChatId, DialogAdapter.ChangePayload payload) {
        // A position of -1 means the user's row is not in the adapter, so nothing is updated. The
        // two methods below follow the same rule.
        int position = adapter.findPositionByUser(userOrChatId);
        if (position != -1) adapter.updateAt(position, payload);
    }

    protected void notifyDialogChanged(long chatId, DialogAdapter.ChangePayload payload) {
        int position = adapter.findPositionById(chatId);
        if (position != -1) adapter.updateAt(position, payload);
    }

    protected void notifyPushDialogChanged(PushDialogItem item, DialogAdapter.ChangePayload payload) {
        int position = adapter.findPushPosition(item);
        if (position != -1) adapter.updateAt(position, payload);
    }

    public void openDialog(Object item, Long forwardId) {
        Bundle bundle = new Bundle();
        Integer chatScreenId = null;
        // A ChatDialog goes to the chat screen with its id and an optional message to scroll to. A
        // push item goes to the push chat screen with its group. Any other type leaves
        // chatScreenId null, and no navigation happens.
        if (item instanceof ChatDialog) {
            chatScreenId = R.id.action_global_v5_chat;
            bundle.putLong("chat_id", ((ChatDialog) item).id);
            if (forwardId != null) bundle.putLong("scroll_to_message_id", forwardId);
        } else if (item instanceof PushDialogItem) {
            chatScreenId = R.id.action_global_v5_push_chat;
            bundle.putString("PUSH_GROUP", ((PushDialogItem) item).getGroup());
        }
        if (chatScreenId != null) {
            int currentScreen = isMt5() ?
                    R.id.content : R.id.nav_host_default;
            NavDestination receiver = navigator.getEntry(currentScreen);
            NavOptions navOptions = null;
            // If the host returns a destination, the back stack is popped down to it, keeping it,
            // before the chat opens. Otherwise navigation uses no options.
            if (receiver != null) navOptions = new NavOptions.Builder()
                    .setPopUpTo(receiver.getId(), false).build();
            navigator.navigateWithOptions(currentScreen, chatScreenId, bundle, navOptions);
        }
    }

    protected void showProfileSheet() {
        UserProfileFragment sheet = new UserProfileFragment()
                .setOnPrimaryListener(this::openProfile)
                .setOnTertiaryListener(this::openSignInScreen)
                .setOnSecondaryListener(this::resetViewModel);
        sheet.show(getChildFragmentManager(), sheet.getTag());
    }

    protected void onUnsubscribed() {
        // Re-publishes the view model state after an unsubscribe.
        viewModel.postState();
    }

    private void resetViewModel() {
        viewModel.resetDialogs();
    }

    protected void showLogoutDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        // The prompt includes the current login. Confirming runs onLogoutConfirmed, while cancel
        // only closes the dialog.
        alertDialog.setMessage(getString(R.string.format_logout,
                accountManager.getCurrentUserLogin()));
        alertDialog.setPositiveButton(R.string.logout, this::onLogoutConfirmed);
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    protected void showServerChooser() {
        // Index 0 is "auto", and the others are fixed hosts. The stored selection is the checked
        // index, so it must be -1 or fall in 0 to 4.
        final String[] servers = { "auto", "msg1.traders-hub.example:443", "msg2.traders-hub.example:443",
                "msg3.traders-hub.example:443", "msg4.traders-hub.example:443" };
        int selected = serverSelector.selected();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setSingleChoiceItems(servers, selected, this::onServerSelected);
        builder.show();
    }

    protected void showConfirmDialog(String message, String positiveText, ClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setMessage(message);
        // The listener may be null, and then the positive button only closes the dialog.
        alertDialog.setPositiveButton(positiveText, (dlg, which) -> {
            if (listener != null) listener.onClick();
        });
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    public void addMenuItems(Menu menu) {
        // Help is always added as an action-bar item, before search.
        MenuItem item = menu.add(0, R.id.menu_item_help, 0, R.string.help);
        item.setIcon(new TintedIconFactory(requireContext()).create(R.drawable.ic_menu_help));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addSearchItem(menu);
        // The create item and the next item are added only while the account is active.
        if (viewModel.isAccountActive()) {
            addCreateMenuItem(menu);
            menu.add(0, R.id.menu_item_logout, 0, R.string.format_log_in_as);
        }
        // This item appears only when the dialog store holds at least one dialog.
        if (!dialogStore.getAll().isEmpty()) {
            menu.add(0, R.id.menu_item_reset, 0, R.string.delete_all_chats);
        }
        // Shown when the account is active or the client counts as old.
        if (viewModel.isAccountActive() || viewModel.isOldClient()) {
            menu.add(0, R.id.menu_item_server, 0, R.string.logout);
        }
        // Extra entry shown only when this particular dialog is known locally
        if (accountManager.getDialogById(131729415060816386L) != null) {
            menu.add(0, R.id.menu_server_log, 0, "Access point");
        }
    }

    public void addSearchItem(Menu menu) {
        MenuItem item = menu.add(0, R.id.menu_item_search, 0, R.string.search);
        item.setIcon(new TintedIconFactory(requireContext()).create(R.drawable.ic_menu_search));
        // Search is always added, as an action-bar item with its text.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    private void addCreateMenuItem(Menu menu) {
        MenuItem item = menu.add(0, R.id.menu_item_add, 0, requireContext().getString(R.string.create_group));
        item.setIcon(new TintedIconFactory(requireContext()).create(R.drawable.ic_add));
        // When the account is active the create item is visible, but it stays disabled until
        // loginState reports a logged-in user.
        item.setEnabled(loginState.isLoggedIn());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
}
