/*
 * Shows and edits the properties of one chat dialog (name, description, links, public and limited
 * flags, language, mute, avatar, invite link) and lists its members under a header form. On start,
 * loadDialog reads the dialog id, builds a PropertiesState snapshot and pushes it into the form,
 * and the Publisher subscriptions and menu provider are attached. Field edits flow through
 * watchers and click handlers into refreshSaveButton, which compares the live form against
 * savedState to show or hide the save button. saveChanges sends the edits to chatManager, and the
 * resulting Publisher events reload the form. onStop copies the form back into initialState so
 * edits survive a stop and restart.
 */
package net.syronix.channels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import unnamed.Hasher;
import unnamed.ActionSheet;
import unnamed.TabletLayoutStatus;
import unnamed.ChatLogger;
import unnamed.ChatMembersAdapter;
import unnamed.RoundedBackground;
import unnamed.PickerItem;
import unnamed.DialogOpenEvent;
import unnamed.ChatMessageFragment;
import unnamed.ChatPropertiesTextWatcher;
import unnamed.ChatPropertiesLinksWatcher;
import unnamed.ChatRepository;
import unnamed.ChatTitles;
import unnamed.ClickListener;
import unnamed.ConnectionBridge;
import unnamed.ContactList;
import unnamed.DisplayUtils;
import unnamed.MenuRegistrar;
import unnamed.FileChooserUtils;
import unnamed.InviteLinkTextWatcher;
import unnamed.ItemPickerView;
import unnamed.ItemSelectionListener;
import unnamed.LetterAvatarDrawable;
import unnamed.LocaleProvider;
import unnamed.LoginState;
import androidx.core.view.MenuProvider;
import unnamed.MenuHelper;
import unnamed.ChatPropertiesWatcher;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import unnamed.PopupPresenter;
import unnamed.PublisherListener;
import unnamed.RequiredTextUtils;
import unnamed.TextSetter;
import unnamed.TintedIconFactory;
import unnamed.ToolbarFinder;
import unnamed.ViewAnimator;
import unnamed.ViewModelFactories;
import unnamed.ViewUtils;
import unnamed.LanguageCodeHelper;

public class ChatPropertiesFragment extends ChatPropertiesFragmentBase implements View.OnClickListener
{
  /**
   * Offset by one from the request id base; both avatar pickers use it, so onActivityResult can
   * recognise their results.
   */
  public static final int AVATAR_REQUEST_CODE = R.id.request_base + 1;

  /**
   * Needs a leading ASCII letter and then 4 to 63 letters, digits or underscores, so 5 to 64
   * characters in all: "ab_12" matches, while "abcd" (too short) and "1abcd" (starts with a digit)
   * fail.
   */
  private static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,63}$");

  private TextInput nameInput;
  private TextView nameView;
  private EditText descriptionInput;
  private TextView descriptionView;
  private EditText linksInput;
  private EditText inviteLinkInput;
  private LinearLayout inviteLinkLayout;
  private TextView inviteLinkHint;
  private TextView linksView;
  /**
   * Null until bindViews finds the view, so the isXChecked helpers treat a missing checkbox as
   * unchecked.
   */
  private MaterialCheckedView limitedCheck = null;
  private MaterialCheckedView publicCheck = null;
  private MaterialCheckedView mutedCheck = null;
  private ValueField languageField;
  /**
   * Null means no language has been chosen; setLocale falls back to localeHelper's locale for
   * display only.
   */
  private Locale locale = null;
  /**
   * Avatar currently shown in the form; saveChanges uploads it and hasChanges compares it with
   * savedState.
   */
  private Bitmap avatar = null;
  private View inviteView;
  private ImageView avatarView;
  private ProgressBar progressBar;
  private TextView infoView;
  private TextView typeView;
  private Toolbar toolbar;
  private ChatPropertiesViewModel viewModel;

  private ChatMembersAdapter membersAdapter;
  /**
   * Zero until loadDialog reads "chat_id" from the arguments; after that it is never re-read.
   */
  private long dialogId;
  /**
   * Baseline for hasChanges, built once from initialState and then never replaced, so the save
   * button measures every edit made since the fragment first loaded.
   */
  private ChatPropertiesFragment.PropertiesState savedState;
  /**
   * Working snapshot applied to the form by loadDialog. onStop rebuilds it from the current form,
   * and setAvatar and setLocale keep its avatar and locale up to date, so a restart restores the
   * edits instead of the stored dialog values.
   */
  private ChatPropertiesFragment.PropertiesState initialState = null;
  private Button saveButton;
  private View loadingOverlay;

  /**
   * Subscribed to topic 1030 between onStart and onStop; each event re-registers the menu with the
   * activity so the toolbar item matches the dialog's current state.
   */
  private final PublisherListener refreshListener = new PublisherListener() {
    @Override
    public void onEvent(int eventId, int notificationId, Object data)
    {
      new MenuRegistrar().register(getActivity(), ChatPropertiesFragment.this);
    }
  };

  /**
   * Subscribed to topic 1020. Every event first hides the loading overlay, then branches on
   * eventId; the checks for events 13 and 14 sit outside the first if-else chain, so they run
   * whatever that chain did.
   */
  private final PublisherListener chatUpdateListener = new PublisherListener() {
    @Override
    public void onEvent(int eventId, int notificationId, Object data)
    {
      ChatPropertiesFragment.this.setLoading(false);
      if (eventId == 0 || eventId == 2) {
        ChatPropertiesFragment.this.reloadDialog();
      } else if (eventId == 1) {
        // Event 1 only reloads when its payload is this dialog's id boxed as a Long; ids of other
        // dialogs are ignored.
        if (data instanceof Long && (long)data == ChatPropertiesFragment.this.dialogId)
          ChatPropertiesFragment.this.reloadDialog();
        // Notification 30 also clears navigation, whatever the payload.
        if (notificationId == 30) {
          ChatPropertiesFragment.this.setLoading(false);
          ChatPropertiesFragment.this.navigator.clear();
        }
      } else if (eventId == 26) {
        ChatPropertiesFragment.this.updateMutedState();
      } else if (eventId == 16 && notificationId == -9 && data instanceof ChatUser) {
        ChatUser user = (ChatUser)data;
        ChatDialog chat = ChatPropertiesFragment.this.chatManager.getDialogById(ChatPropertiesFragment.this.dialogId);
        if (chat == null)
          return;
        int chatType = chat.type;
        if (chatType == 1)
          return;
        String toast = chatType == 2 ? ChatPropertiesFragment.this.getString(R.string.group_blocked_format, user.name)
                     : ChatPropertiesFragment.this.getString(R.string.channel_blocked_format, user.name);
        Toast.makeText(ChatPropertiesFragment.this.getContext(), toast, Toast.LENGTH_LONG).show();
      }

      // A ChatDialog payload opens that chat; any other payload only shows a toast.
      if (eventId == 13) {
        if (!(data instanceof ChatDialog))
          Toast.makeText(ChatPropertiesFragment.this.getContext(), R.string.chat_not_found, Toast.LENGTH_SHORT).show();
        else
          ChatPropertiesFragment.this.navigateToChatDetails((ChatDialog)data);
      }

      if (eventId == 14) {
        // A negative notification id shows the error sheet with the payload; zero or above leaves
        // the screen and reopens the dialogs list.
        if (notificationId < 0)
          ChatPropertiesFragment.this.showErrorDialog(data);
        else
          ChatPropertiesFragment.this.goBackAndRefresh();
      }
    }
  };

  /**
   * Subscribed to topic 1041; only event -13 produces feedback, and every other event is ignored.
   */
  private final PublisherListener errorListener = new PublisherListener() {
    @Override
    public void onEvent(int eventId, int notificationId, Object data)
    {
      if (eventId == -13)
        Toast.makeText(ChatPropertiesFragment.this.getContext(), R.string.error_toast, Toast.LENGTH_SHORT).show();
    }
  };

  ChatRepository chatManager;
  PopupPresenter popupManager;
  ConnectionBridge navigator;
  TabletLayoutStatus authChecker;
  Hasher actionSender;
  LocaleProvider localeHelper;
  LocaleChangeListener localePicker;
  LoginState featureChecker;
  ChatLogger logger;
  ContactList userRoleHelper;

  /**
   * Attached to the toolbar in onStart and removed in onStop. Selection and creation go back to
   * the fragment, and prepare and close go to MenuHelper.
   */
  private final MenuProvider menuProvider = new MenuProvider() {
    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
      return ChatPropertiesFragment.this.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareMenu(Menu menu)
    {
      MenuHelper.onPrepareMenu(this, menu);
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater)
    {
      ChatPropertiesFragment.this.addMenuItems(menu, inflater);
    }

    @Override
    public void onMenuClosed(Menu menu)
    {
      MenuHelper.onMenuClosed(this, menu);
    }
  };

  /**
   * Adds one always-visible action item, but only when the dialog exists and is not pre-subscribe;
   * otherwise the menu stays empty and showOverflowMenu cannot be opened.
   */
  @Override
  public void addMenuItems(Menu menu, MenuInflater inflater)
  {
    ChatDialog chatDialog = chatManager.getDialogById(dialogId);
    if (chatDialog == null || chatDialog.isPreSubscribe())
      return;
    MenuItem item = menu.add(0, R.id.menu_action_id, 0, R.string.menu_action_title);
    item.setIcon(new TintedIconFactory(getContext()).create(R.drawable.menu_icon));
    item.setEnabled(true);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  private boolean isPublicChecked()
  {
    return publicCheck != null && publicCheck.isChecked();
  }

  /**
   * Runs as the completion callback of setUserBlocked. It re-reads the blocked state from
   * userRoleHelper to set or clear the icon beside the name, then runs the optional follow-up
   * action.
   */
  private void updateTitleVisibility(ChatUser user, ClickListener listener)
  {
    setLoading(false);
    boolean blocked = userRoleHelper.isBlocked(user);
    TextSetter.bindDrawableRes(nameView, blocked ? R.drawable.blocked_icon : 0);
    if (listener != null)
      listener.onClick();
  }

  private void onNameTextChanged(String text)
  {
    refreshSaveButton();
  }

  private void onDescriptionTextChanged(String text)
  {
    refreshSaveButton();
  }

  private void onLinksTextChanged(String text)
  {
    refreshSaveButton();
  }

  private void onLimitedClicked(View view)
  {
    refreshSaveButton();
  }

  /**
   * Unlike the other handlers, this one goes through updateLinkVisibility, which updates the type
   * label and invite-link row before refreshing the save button.
   */
  private void onPublicClicked(View view)
  {
    updateLinkVisibility(publicCheck.isChecked());
  }

  private void onMutedClicked(View view)
  {
    refreshSaveButton();
  }

  /**
   * Editing the link hides any earlier invalid-link hint before the save button is re-evaluated.
   */
  private void onInviteLinkTextChanged(String text)
  {
    hideInviteHint();
    refreshSaveButton();
  }

  /**
   * Does nothing when the field is empty; otherwise it opens a web page whose path ends with the
   * invite-link text.
   */
  private void onCopyInviteLinkClicked(View view)
  {
    if (!TextUtils.isEmpty(inviteLinkInput.getText()))
      ViewUtils.openWebLink(
          getContext(), "https://www.community.example/en/channels/" + inviteLinkInput.getText().toString());
  }

  /**
   * Static bridges so the text watcher classes, which only hold a reference to the fragment, can
   * reach its private handlers.
   */
  public static void onDescriptionChange(ChatPropertiesFragment fragment, String description)
  {
    fragment.onDescriptionTextChanged(description);
  }

  public static void onInviteLinkChange(ChatPropertiesFragment fragment, String link)
  {
    fragment.onInviteLinkTextChanged(link);
  }

  public static void onNameChange(ChatPropertiesFragment fragment, String name)
  {
    fragment.onNameTextChanged(name);
  }

  public static void onLinksChange(ChatPropertiesFragment fragment, String links)
  {
    fragment.onLinksTextChanged(links);
  }

  /**
   * Handles the avatar pickers. The decoded bitmap goes into the shared view model and the avatar
   * edit destination is opened. The bitmap observer set in onViewCreated then updates the avatar
   * shown here.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK)
      return;
    if (requestCode == AVATAR_REQUEST_CODE && data != null) {
      try {
        Uri fileUri = data.getData();
        // A null bitmap is only logged; the current avatar and view model stay untouched.
        Bitmap bitmap = ChatRepository.decodeBitmapFromUri(getActivity(), fileUri);
        if (bitmap == null) {
          logger.log("Chat", "unable to read avatar image from \"" + fileUri + "\"");
        } else {
          viewModel.setBitmap(bitmap);
          Bundle args = new Bundle();
          // The edit destination receives the view model class and the same back stack id, so it
          // can reach the same view model instance scoped to that back stack entry.
          args.putSerializable("VIEW_MODEL_CLASS", ChatPropertiesViewModel.class);
          args.putInt("NAV_BACK_STACK", R.id.nav_back_stack);
          navigateTo(R.id.avatar_edit_destination, args);
        }
      } catch (OutOfMemoryError error) {
        logger.log("Chat", "unable to process avatar image: out of memory");
        System.gc();
        FragmentActivity activity = getActivity();
        if (activity != null) {
          Toast toast = Toast.makeText(activity, R.string.avatar_error, Toast.LENGTH_LONG);
          if (toast != null)
            toast.show();
        }
      }
    }
  }

  /**
   * Observer of the view model bitmap; it redraws the avatar using the current name text for the
   * initial and keeps the avatar field and initialState in step through setAvatar.
   */
  private void onAvatarLoaded(Bitmap bitmap)
  {
    setAvatar(bitmap, getNameText(), false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    // Only the outer layout is inflated here; the form header is inflated and bound separately in
    // onViewCreated.
    return inflater.inflate(R.layout.chat_properties_layout, parent, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.menu_action_id) {
      showOverflowMenu();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private void onInviteClicked(View view)
  {
    showMembersPopup();
  }

  private void onBanUserConfirmed(ChatUser user, DialogInterface dialog, int whichButton)
  {
    removeUser(user, true);
    dialog.dismiss();
  }

  /**
   * loadDialog must run first, since it sets dialogId, which the later calls all read.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    loadDialog();
    // Calls chatManager.removeDialog with the current id before the event subscriptions are added.
    chatManager.removeDialog(dialogId);
    Publisher.subscribe(1041, errorListener);
    Publisher.subscribe(1020, chatUpdateListener);
    Publisher.subscribe(1030, refreshListener);
    updateFormFromDialog();
    updateMutedState();
    // The toolbar is only known after onViewCreated; both toolbar calls are skipped when
    // ToolbarFinder found none.
    new MenuRegistrar().register(getActivity(), this);
    if (toolbar != null)
      toolbar.addMenuProvider(menuProvider);
    if (toolbar != null)
      toolbar.invalidateMenu();
  }

  @Override
  public void onClick(View view)
  {
    if (view == null)
      return;
    int id = view.getId();
    if (id == R.id.avatar_view)
      showAvatarOptions();
    else if (id == R.id.back_button)
      goBack();
    else if (id == R.id.language_field)
      showLanguagePicker(locale);
    else if (id == R.id.save_button)
      saveChanges();
  }

  /**
   * The form is snapshotted into initialState before unsubscribing, so the next onStart restores
   * these values through loadDialog.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    initialState = new ChatPropertiesFragment.PropertiesState(getNameText(), getDescriptionText(), getLinksText(),
                     isLimitedChecked(), isPublicChecked(), locale, isMutedChecked(), avatar);
    Publisher.unsubscribe(1030, refreshListener);
    Publisher.unsubscribe(1020, chatUpdateListener);
    Publisher.unsubscribe(1041, errorListener);
    if (toolbar != null)
      toolbar.removeMenuProvider(menuProvider);
  }

  /**
   * The view model comes from the back stack entry of R.id.nav_back_stack, so it outlives this
   * view and is shared with the avatar edit screen that onActivityResult opens.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    NavBackStackEntry backStackEntry = NavHostFragment.findNavController(this).getBackStackEntry(R.id.nav_back_stack);
    ViewModelProvider.Factory factory = ViewModelFactories.create(requireContext(), backStackEntry);
    viewModel = new ViewModelProvider(backStackEntry, factory).get(ChatPropertiesViewModel.class);
    LayoutInflater inflater = LayoutInflater.from(view.getContext());
    // The form is inflated as a separate header view and handed to the members adapter, so it
    // scrolls above the member rows; bindViews must run before the adapter takes it.
    View head = inflater.inflate(R.layout.chat_properties_content, (ViewGroup)view, false);
    bindViews(head);
    RecyclerView chatView = (RecyclerView)view.findViewById(R.id.members_list);
    chatView.addItemDecoration(new DividerItemDecoration(view.getContext(), LinearLayoutManager.VERTICAL));
    membersAdapter = new ChatMembersAdapter(getContext(), chatManager);
    membersAdapter.setHeaderView(head);
    membersAdapter.setItemSelectionListener(new ItemSelectionListener() {
      @Override
      public void onItemAction(Object item)
      {
        ItemSelectionListener.super.onItemAction(item);
      }

      @Override
      public void onItemSelected(Object item)
      {
        // The adapter passes the row position as an Integer, which is unboxed for showMemberMenu.
        onItemSelected((Integer)item);
      }

      public void onItemSelected(Integer position)
      {
        ChatPropertiesFragment.this.showMemberMenu(position);
      }
    });
    chatView.setAdapter(membersAdapter);
    loadingOverlay = view.findViewById(R.id.loading_overlay);
    saveButton = view.findViewById(R.id.save_button);
    saveButton.setOnClickListener(this);
    viewModel.getBitmapLiveData().observe(getViewLifecycleOwner(), bitmap -> onAvatarLoaded(bitmap));
    // The toolbar is looked up last; onStart reads this field to attach the menu provider.
    toolbar = ToolbarFinder.findToolbar(this);
  }

  /**
   * Shows the loading overlay and then dispatches on the picked item's string id. Open and close
   * finish when chatManager's events arrive, the ban and profile paths hide the overlay
   * themselves, and an unmatched id leaves the overlay showing.
   */
  private void onMenuAction(PickerItem menuItem, ChatDialog dialog)
  {
    setLoading(true);
    if (menuItem.getId() == R.string.open_chat) {
      chatManager.updateDialogSilently(dialogId);
    } else if (menuItem.getId() == R.string.close_chat) {
      chatManager.updateDialog(dialogId);
    } else if (menuItem.getId() == R.string.leave_system_chat ||
               menuItem.getId() == R.string.unsubscribe_chat ||
               menuItem.getId() == R.string.leave_chat) {
      // Dialogs of type 1 leave without posting the open event; every type then goes through
      // checkDialog.
      if (dialog.type != 1)
        actionSender.post(new DialogOpenEvent().withType(dialog.type));
      chatManager.checkDialog(dialog);
    } else if (menuItem.getId() == R.string.ban_user ||
               menuItem.getId() == R.string.unban_user) {
      ChatUser user = chatManager.getUserById(dialog.titleUser);
      // Banning first asks for confirmation; unbanning calls removeUser with block false straight
      // away.
      if (menuItem.getId() == R.string.ban_user)
        showKickDialog(user, dialog);
      else
        removeUser(user, false);
    } else if (menuItem.getId() == R.string.show_profile) {
      showUserInfo(chatManager.getUserById(dialog.titleUser));
    }
  }

  /**
   * Returns from this screen and then opens the dialogs list in the main content area.
   */
  private void goBackAndRefresh()
  {
    goBack();
    navigator.navigate(R.id.content, R.id.nav_chat_dialogs_mt5, null);
  }

  /**
   * Called from chatUpdateListener. It rebinds the adapter to the id, re-derives visibility and
   * titles from the dialog, and refreshes the menu; form values are not re-applied.
   */
  private void reloadDialog()
  {
    membersAdapter.setDialogId(dialogId);
    updateFormFromDialog();
    new MenuRegistrar().register(getActivity(), this);
  }

  private String getDescriptionText()
  {
    if (descriptionInput == null)
      return "";
    return descriptionInput.getText().toString().trim();
  }

  private String getLinksText()
  {
    return linksInput == null ? "" : linksInput.getText().toString().trim();
  }

  /**
   * Builds the overflow menu from dialog type and rights. Type 1 offers ban or unban and profile
   * (unless the dialog's system-user check is true) plus leave. Admins of other types get open or
   * close plus leave. Others get unsubscribe for channels (type 3) or leave otherwise. A missing
   * dialog yields an empty list.
   */
  private List<PickerItem> buildMenuItems()
  {
    List<PickerItem> items = new ArrayList<>();
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog == null)
      return items;
    ChatUser user = chatManager.getUserById(dialog.titleUser);
    boolean isSystemChat = dialog.type == 1;
    boolean hasAdminPermissions = dialog.hasPermissionAdmin();
    boolean isClosed = dialog.isClosed();
    boolean isChannel = dialog.type == 3;
    boolean isBlocked = userRoleHelper.isBlocked(user);
    // The label flips with the title user's current blocked state, and onMenuAction uses the same
    // id to choose between the ban dialog and the unban call.
    int banResId = isBlocked ? R.string.unban_user : R.string.ban_user;
    if (isSystemChat) {
      if (!dialog.isMql5SystemUser()) {
        items.add(new PickerItem(banResId, R.color.menu_item_color));
        items.add(new PickerItem(R.string.show_profile, R.color.menu_item_color));
      }
      items.add(new PickerItem(R.string.leave_system_chat, R.color.menu_item_color));
    } else {
      if (hasAdminPermissions) {
        if (isClosed)
          items.add(new PickerItem(R.string.open_chat));
        else
          items.add(new PickerItem(R.string.close_chat));
        items.add(new PickerItem(R.string.leave_chat, R.color.menu_item_color));
      } else {
        if (isChannel)
          items.add(new PickerItem(R.string.unsubscribe_chat, R.color.menu_item_color));
        else
          items.add(new PickerItem(R.string.leave_chat, R.color.menu_item_color));
      }
    }
    return items;
  }

  /**
   * When authChecker is active the current screen is dismissed and the chat opens in the right
   * pane. Otherwise the back stack is popped to the dialogs list, which is kept, and the chat
   * opens in the main content area.
   */
  private void navigateToChatDetails(ChatDialog dialog)
  {
    Bundle args = new Bundle();
    args.putLong("chat_id", dialog.id);
    NavOptions.Builder options = new NavOptions.Builder();
    if (authChecker.isActive())
      dismiss();
    else
      options.setPopUpTo(R.id.nav_chat_dialogs_mt5, false);
    navigator.navigateWithOptions(
      authChecker.isActive() ? R.id.content_right : R.id.content,
      R.id.nav_chat_messages, args, options.build());
  }

  private String getNameText()
  {
    return nameInput == null ? "" : nameInput.getText().toString().trim();
  }

  /**
   * The invite-link row is only touched for channels (type 3) that the user administers and that
   * are open. For those it follows the public flag; for other dialogs it keeps whatever visibility
   * loadDialog gave it.
   */
  private void updateLinkVisibility(boolean isPublic)
  {
    if (typeView != null) {
      CharSequence text = RequiredTextUtils.requiredLabel(getResources(), "", isPublic);
      typeView.setText(text);
    }
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (inviteLinkLayout != null && dialog != null &&
        dialog.type == 3 && dialog.hasPermissionAdmin() && !dialog.isClosed()) {
      inviteLinkLayout.setVisibility(isPublic ? View.VISIBLE : View.GONE);
    }
    refreshSaveButton();
  }

  /**
   * Builds the starting snapshot from the stored dialog; the language code becomes a Locale, and
   * the avatar comes from chatManager's getDialogAvatar with its flag set to true.
   */
  private ChatPropertiesFragment.PropertiesState createState(ChatDialog dialog)
  {
    Locale dialogLocale = LanguageCodeHelper.getLocale(dialog.language);
    Bitmap avatar = chatManager.getDialogAvatar(dialog, true);
    return new ChatPropertiesFragment.PropertiesState(dialog.name, dialog.description, dialog.links,
        dialog.isLimited(), dialog.isPublic(), dialogLocale, dialog.isMuted(), avatar);
  }

  /**
   * Shows a role picker for the member at a list position. getDialogUser fills permissions[0] with
   * that member's role bits.
   */
  private void showMemberMenu(int position)
  {
    Context context = getActivity();
    int[] permissions = new int[1];
    ChatUser user = chatManager.getDialogUser(dialogId, position, permissions);
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    // When there is no dialog, no moderator right or a closed dialog, no picker is shown; this
    // branch only calls chatManager.removeUser, for a member other than the current user in a
    // dialog not of type 1.
    if (dialog == null || !dialog.hasPermissionModerator() || dialog.isClosed()) {
      if (user != null && user.id != chatManager.getCurrentUserId() &&
          dialog != null && dialog.type != 1)
        chatManager.removeUser(user);
      return;
    }
    // Moderators cannot edit themselves. A member with bit 4 set needs an admin to edit them; for
    // example a member with bits 7 returns here for a non-admin moderator.
    if (user == null || user.id == chatManager.getCurrentUserId() || context == null ||
        !dialog.hasPermissionModerator() ||
        ((permissions[0] & 4) != 0 && !dialog.hasPermissionAdmin()))
      return;
    // Bit 2 likewise needs an admin, so a non-admin moderator cannot edit a member holding 3
    // either and returns here.
    if ((permissions[0] & 2) != 0 && !dialog.hasPermissionAdmin())
      return;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Maps the exact role bits to the preselected row: 7 selects full access (0), 3 moderator (1),
    // 1 editor (2), and any other value, such as 0 or 5, selects none (3).
    int selection = 3;
    switch (permissions[0]) {
      case 1:
        selection = 2;
        break;
      case 3:
        selection = 1;
        break;
      case 7:
        selection = 0;
        break;
      }
    CharSequence[] items = new CharSequence[5];
    items[0] = context.getString(R.string.role_full_access);
    items[1] = context.getString(R.string.role_moderator);
    items[2] = context.getString(R.string.role_editor);
    items[3] = context.getString(R.string.role_none);
    items[4] = context.getString(R.string.remove_user);
    builder.setTitle(R.string.role_dialog_title)
        .setSingleChoiceItems(items, selection,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
              if (which == 4) {
                // Удаляем пользователя из списка
                ChatPropertiesFragment.this.chatManager.isUserInDialog(dialog, user);
                dialogInterface.dismiss();
                return;
              }
              // Rows 0 to 3 map back to bits 7, 3, 1 and 0. Granting full access (row 0) needs
              // admin rights; without them the dialog closes with no change.
              if (which == 0 && !dialog.hasPermissionAdmin()) {
                // ChatDialog: Попытка добавить пользователя с полными привилегиями без прав админа
                dialogInterface.dismiss();
                return;
              }
              int role = 0;
              switch (which) {
                case 0: role = 7; break;
                case 1: role = 3; break;
                case 2: role = 1; break;
                case 3: role = 0; break;
                default: return;
              }
              dialogInterface.dismiss();
              ChatPropertiesFragment.this.chatManager.setUserRole(dialog, user, role);
            }
          })
        .setNegativeButton(R.string.cancel, null);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Both block and unblock go through setUserBlocked with no follow-up action.
   */
  private void removeUser(ChatUser user, boolean block)
  {
    setUserBlocked(user, block, null);
  }

  /**
   * Hides the loading overlay left by onMenuAction. Both buttons block the user: the positive one
   * only blocks, while the negative one also leaves the chat once blocking completes.
   */
  private void showKickDialog(final ChatUser user, final ChatDialog dialog)
  {
    setLoading(false);
    new AlertDialog.Builder(requireContext(), R.style.dialog_theme)
        .setMessage(getString(R.string.ban_confirm_message, user.name))
        .setPositiveButton(R.string.ban_user, (d, w) -> onBanUserConfirmed(user, d, w))
        .setNegativeButton(R.string.decline,
                           (d, w) -> onRemoveUserConfirmed(user, dialog, d, w))
        .show();
  }

  /**
   * A missing user leaves nothing to show, but the overlay is hidden first either way.
   */
  private void showUserInfo(ChatUser user)
  {
    setLoading(false);
    if (user == null)
      return;
    ChatMessageFragment fragment = new ChatMessageFragment().setRecipient(user);
    fragment.show(getChildFragmentManager(), fragment.getTag());
  }

  public boolean isMutedChecked()
  {
    return mutedCheck != null && mutedCheck.isChecked();
  }

  /**
   * Anchors the item picker to the toolbar action view, looked up in the activity first and then
   * in this view's root. The dialog captured here is the one passed to onMenuAction later.
   */
  private void showOverflowMenu()
  {
    Activity activity = getActivity();
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (activity == null || dialog == null)
      return;
    List<PickerItem> items = buildMenuItems();
    View anchor = activity.findViewById(R.id.menu_action_id);
    if (anchor == null && getView() != null && getView().getRootView() != null) {
      anchor = getView().getRootView().findViewById(R.id.menu_action_id);
    }
    ItemPickerView picker = new ItemPickerView(activity)
        .setItems(items)
        .setListener(new ItemSelectionListener() {
          @Override
          public void onItemAction(Object item)
          {
            ItemSelectionListener.super.onItemAction(item);
          }

          @Override
          public void onItemSelected(Object item)
          {
            onItemSelected((PickerItem)item);
          }

          public void onItemSelected(PickerItem item)
          {
            ChatPropertiesFragment.this.onMenuAction(item, dialog);
          }
        });
    popupManager.showAt(picker, anchor);
  }

  /**
   * Opens the dialogs list first and then lets chatManager process the dialog.
   */
  private void leaveChat(final ChatDialog dialog)
  {
    navigator.navigate(R.id.content, R.id.nav_chat_dialogs_mt5, null);
    chatManager.checkDialog(dialog);
  }

  /**
   * Runs as the decline button of the ban dialog; leaveChat waits for the block to finish through
   * the completion callback.
   */
  private void onRemoveUserConfirmed(final ChatUser user, final ChatDialog dialog, DialogInterface dialog1, int whichButton)
  {
    setUserBlocked(user, true, () -> leaveChat(dialog));
    dialog1.dismiss();
  }

  private static void dismissDialog(ActionSheet sheet, View view)
  {
    sheet.dismiss();
  }

  /**
   * The flag is passed straight to userRoleHelper.setBlocked; after it completes,
   * updateTitleVisibility refreshes the name icon and then runs the optional listener.
   */
  private void setUserBlocked(ChatUser user, boolean unblock, ClickListener listener)
  {
    userRoleHelper.setBlocked(user, unblock, () -> updateTitleVisibility(user, listener));
  }

  /**
   * Derives which fields are visible and enabled from dialog type and rights; editable means admin
   * on an open dialog. Inputs are shown when editable and read-only views otherwise, and the title
   * is chosen by type.
   */
  private void updateFormFromDialog()
  {
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog == null)
      return;
    boolean editable = dialog.hasPermissionAdmin() && !dialog.isClosed();
    if (nameInput != null) {
      // Type-1 dialogs never get an editable name; the hint text depends on whether the dialog is
      // a group (2), a channel (3) or neither.
      if (editable && dialog.type != 1) {
        nameInput.setEnabled(true);
        nameInput.setVisibility(View.VISIBLE);
        int hintRes = R.string.dialog_name_hint;
        switch (dialog.type) {
        case 2:
          hintRes = R.string.group_name_hint;
          break;
        case 3:
          hintRes = R.string.channel_name_hint;
          break;
        }
        CharSequence name = RequiredTextUtils.requiredLabelRes(getResources(), hintRes, true);
        nameInput.setLeftHint(name);
      } else {
        nameInput.setEnabled(false);
        nameInput.setVisibility(View.GONE);
      }
    }
    if (nameView != null) {
      int visibility = View.VISIBLE;
      String title;
      // Type-1 dialogs always show a computed name. Other types show the stored name only when it
      // is read-only and non-empty, since an editor uses nameInput instead.
      if (dialog.type == 1) {
        title = ChatTitles.getDialogName(dialog);
      } else {
        if (!editable && !TextUtils.isEmpty(dialog.name))
          visibility = View.VISIBLE;
        else
          visibility = View.GONE;
        title = dialog.name;
      }
      nameView.setVisibility(visibility);
      nameView.setText(title);
    }
    if (descriptionInput != null) {
      if (editable && dialog.isDescriptionEnable()) {
        descriptionInput.setEnabled(true);
        descriptionInput.setVisibility(View.VISIBLE);
      } else {
        descriptionInput.setEnabled(false);
        descriptionInput.setVisibility(View.GONE);
      }
    }
    if (descriptionView != null) {
      int visibility = View.VISIBLE;
      // The read-only description is shown only to non-editors and only when there is text.
      if (editable || TextUtils.isEmpty(dialog.description))
        visibility = View.GONE;
      else
        visibility = View.VISIBLE;
      descriptionView.setVisibility(visibility);
      descriptionView.setText(dialog.description);
    }
    if (linksInput != null) {
      if (editable && dialog.isLinksEnable()) {
        linksInput.setEnabled(true);
        linksInput.setVisibility(View.VISIBLE);
      } else {
        linksInput.setEnabled(false);
        linksInput.setVisibility(View.GONE);
      }
    }
    if (linksView != null) {
      int visibility = View.VISIBLE;
      if (editable && !TextUtils.isEmpty(dialog.links))
        visibility = View.GONE;
      else
        visibility = View.VISIBLE;
      linksView.setVisibility(visibility);
      linksView.setText(dialog.links);
    }
    // The public flag, language and info view only apply to groups (2) and channels (3), and only
    // for editors; the limited flag applies to groups alone.
    boolean showLink = dialog.type == 3 || dialog.type == 2;
    if (publicCheck != null) {
      int visibility = View.GONE;
      if (editable && showLink)
        visibility = View.VISIBLE;
      else
        visibility = View.GONE;
      publicCheck.setVisibility(visibility);
    }
    if (languageField != null) {
      int visibility = View.GONE;
      if (editable && showLink)
        visibility = View.VISIBLE;
      else
        visibility = View.GONE;
      languageField.setVisibility(visibility);
    }
    if (limitedCheck != null) {
      if (editable && dialog.type == 2)
        limitedCheck.setVisibility(View.VISIBLE);
      else
        limitedCheck.setVisibility(View.GONE);
    }
    if (infoView != null) {
      if (!editable || !showLink)
        infoView.setVisibility(View.GONE);
      else
        infoView.setVisibility(View.VISIBLE);
    }
    // Channels are titled public or private and groups limited or open; any other type uses the
    // computed dialog name.
    switch (dialog.type) {
    case 3:
      if (dialog.isPublic())
        setTitleRes(R.string.public_channel);
      else
        setTitleRes(R.string.private_channel);
      break;
    case 2:
      if (dialog.isLimited())
        setTitleRes(R.string.limited_group);
      else
        setTitleRes(R.string.open_group);
      break;
    default:
      setTitle(ChatTitles.getDialogName(dialog));
      break;
    }
  }

  /**
   * Mirrors the dialog's stored mute flag into the checkbox; it is hidden for hidden channels
   * (type 3).
   */
  private void updateMutedState()
  {
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog != null && mutedCheck != null) {
      mutedCheck.setChecked(dialog.isMuted());
      mutedCheck.setVisibility(dialog.isHidden() && dialog.type == 3 ? View.GONE : View.VISIBLE);
    }
  }

  private boolean isLimitedChecked()
  {
    return limitedCheck != null && limitedCheck.isChecked();
  }

  private void hideInviteHint()
  {
    ViewAnimator.hideHint(inviteLinkHint);
  }

  /**
   * Looks up every header field and attaches its handler. Text and check changes all end in
   * refreshSaveButton, and most inputs start disabled or hidden until updateFormFromDialog applies
   * the dialog's rights.
   */
  private void bindViews(View root)
  {
    inviteView = root.findViewById(R.id.invite_button);
    nameInput = root.findViewById(R.id.name_input);
    nameView = root.findViewById(R.id.name_view);
    descriptionInput = root.findViewById(R.id.description_input);
    descriptionView = root.findViewById(R.id.description_view);
    linksInput = root.findViewById(R.id.links_input);
    inviteLinkInput = root.findViewById(R.id.invite_link_input);
    inviteLinkLayout = root.findViewById(R.id.invite_link_layout);
    inviteLinkHint = root.findViewById(R.id.invite_link_hint);
    linksView = root.findViewById(R.id.links_view);
    limitedCheck = root.findViewById(R.id.limited_check);
    publicCheck = root.findViewById(R.id.public_check);
    languageField = root.findViewById(R.id.language_field);
    mutedCheck = root.findViewById(R.id.muted_check);
    infoView = root.findViewById(R.id.info_view);
    typeView = root.findViewById(R.id.type_view);
    avatarView = root.findViewById(R.id.avatar_view);
    progressBar = root.findViewById(R.id.progress_bar);
    if (nameInput != null) {
      nameInput.addTextWatcher(new ChatPropertiesTextWatcher(this));
      nameInput.setEnabled(false);
    }
    if (descriptionInput != null) {
      descriptionInput.setEnabled(false);
      descriptionInput.addTextChangedListener(
          new ChatPropertiesWatcher(this));
    }
    // Unlike the other inputs, linksInput is used here without a null check, so the header layout
    // must contain it.
    linksInput.addTextChangedListener(
        new ChatPropertiesLinksWatcher(this));
    if (limitedCheck != null) {
      limitedCheck.setVisibility(View.GONE);
      limitedCheck.setOnClickListener(view -> onLimitedClicked(view));
    }
    if (publicCheck != null) {
      publicCheck.setVisibility(View.GONE);
      publicCheck.setOnClickListener(view -> onPublicClicked(view));
    }
    if (mutedCheck != null) {
      mutedCheck.setOnClickListener(view -> onMutedClicked(view));
    }
    if (languageField != null) {
      languageField.setVisibility(View.GONE);
      languageField.setOnClickListener(this);
    }
    if (linksInput != null) {
      linksInput.setEnabled(false);
    }
    if (infoView != null) {
      infoView.setVisibility(View.GONE);
    }
    if (avatarView != null) {
      avatarView.setOnClickListener(this);
    }
    if (inviteLinkInput != null) {
      inviteLinkInput.addTextChangedListener(new InviteLinkTextWatcher(this));
      View copyButton = root.findViewById(R.id.copy_invite_link_button);
      // Requires the copy button whenever the invite-link input exists.
      copyButton.setOnClickListener(view -> onCopyInviteLinkClicked(view));
    }
  }

  /**
   * When authChecker is active the screen is dismissed as a dialog; otherwise the navigator's
   * stack is cleared.
   */
  private void goBack()
  {
    if (authChecker.isActive())
      dismiss();
    else
      navigator.clear();
  }

  private void navigateTo(int route, Bundle args)
  {
    NavController control = NavHostFragment.findNavController(this);
    control.navigate(route, args);
  }

  /**
   * Shows an action sheet naming the dialog from the payload, or "??" when the payload is not a
   * ChatDialog; its single action dismisses the sheet.
   */
  private void showErrorDialog(Object data)
  {
    String name = "??";
    if (data instanceof ChatDialog) {
      name = ((ChatDialog)data).name;
    }
    final ActionSheet sheet = new ActionSheet()
        .setIconAndColor(R.drawable.sheet_icon, R.color.sheet_icon_color);
    sheet.setMessage(getString(R.string.remove_message, name))
        .setAction(getString(R.string.close_button), (view) -> dismissDialog(sheet, view));
    sheet.show(getParentFragmentManager(), null);
  }

  /**
   * Enabling and visibility are separate: the button appears only when something differs from
   * savedState, and is enabled only when a visible name is not blank.
   */
  private void refreshSaveButton()
  {
    if (saveButton != null) {
      saveButton.setEnabled(isSaveEnabled());
      saveButton.setVisibility(hasChanges() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Clears the avatar but keeps the name, so the drawable falls back to the initial letter.
   */
  private void clearAvatar()
  {
    setAvatar(null, getNameText(), false);
    refreshSaveButton();
  }

  /**
   * Only admins of open dialogs not of type 1 get the menu. Rows 0 and 1 open the image and file
   * pickers with AVATAR_REQUEST_CODE, and row 2 clears the avatar. Returns whether the menu was
   * shown.
   */
  private boolean showAvatarOptions()
  {
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog == null || dialog.type == 1 || !dialog.hasPermissionAdmin() || dialog.isClosed())
      return false;
    Context context = getActivity();
    Resources resources = context == null ? null : context.getResources();
    if (resources == null)
      return false;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        switch (which) {
        default:
          break;
        case 0:
          FileChooserUtils.openImagePicker(ChatPropertiesFragment.this, AVATAR_REQUEST_CODE);
          break;
        case 1:
          FileChooserUtils.openFilePicker(ChatPropertiesFragment.this, AVATAR_REQUEST_CODE);
          break;
        case 2:
          clearAvatar();
          break;
        }
      }
    };
    CharSequence[] items;
    // The remove row appears only when initialState holds an avatar; since setAvatar updates
    // initialState, clearing it hides the row next time.
    if (initialState.getAvatar() == null) {
      items = new CharSequence[2];
      items[0] = resources.getString(R.string.choose_image);
      items[1] = resources.getString(R.string.choose_file);
    } else {
      items = new CharSequence[3];
      items[0] = resources.getString(R.string.choose_image);
      items[1] = resources.getString(R.string.choose_file);
      items[2] = resources.getString(R.string.remove_avatar);
    }
    builder.setItems(items, listener);
    builder.show();
    return true;
  }

  /**
   * The picker is handed the navigation controller and a callback; the chosen locale comes back
   * through setLocale.
   */
  private void showLanguagePicker(Locale currentLocale)
  {
    NavController navigation = NavHostFragment.findNavController(this);
    localePicker.onLocaleChanged(this, navigation, currentLocale, locale -> setLocale(locale));
  }

  /**
   * Stores the raw choice in both the field and initialState, then substitutes localeHelper's
   * locale only for display. When languageField is missing it returns before that substitution and
   * the save-button refresh.
   */
  private void setLocale(Locale locale)
  {
    this.locale = locale;
    if (initialState != null)
      initialState.setLocale(locale);
    if (languageField == null)
      return;
    if (this.locale == null)
      this.locale = localeHelper.getLocale();
    // The language name is shown in English whatever the device locale, for example "French" for
    // French.
    String display = this.locale.getDisplayName(Locale.ENGLISH);
    languageField.setText(display);
    refreshSaveButton();
  }

  private void setLoading(boolean loading)
  {
    if (loading)
      ViewAnimator.fadeIn(loadingOverlay, 50);
    else
      ViewAnimator.fadeOut(loadingOverlay, 50);
  }

  private void showInvalidLinkError()
  {
    ViewAnimator.showHint(inviteLinkHint);
  }

  /**
   * Stores the bitmap in the field and in initialState, then redraws a circular drawable from the
   * first letter of the name and the bitmap. The loading flag swaps the avatar view for the
   * progress bar.
   */
  private void setAvatar(Bitmap bitmap, String name, boolean loading)
  {
    avatar = bitmap;
    if (initialState != null)
      initialState.setAvatar(bitmap);
    if (avatarView != null) {
      // An empty or null name gives an empty initial, so substring never runs on an empty string.
      String initials = TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
      LetterAvatarDrawable drawable = new LetterAvatarDrawable(getContext(), initials, name, bitmap);
      drawable.setCircle();
      avatarView.setImageDrawable(drawable);
      avatarView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }
    if (progressBar != null) {
      progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Collects the current members by index, skipping null entries, so the popup can mark them and
   * refuse to add them again.
   */
  private void showMembersPopup()
  {
    FragmentActivity activity = getActivity();
    View view = getView();
    if (activity == null || view == null)
      return;
    View anchor = getView();
    InviteSearchPopup popup = new InviteSearchPopup(activity);
    int membersCount = chatManager.getDialogUsersCount(dialogId);
    List<ChatUser> users = new ArrayList<>(membersCount);
    for (int i = 0; i < membersCount; i++) {
      ChatUser user = chatManager.getDialogUser(dialogId, i, null);
      if (user != null)
        users.add(user);
    }
    popup.setUsers(users);
    if (anchor != null)
      popupManager.showPopup(popup, anchor, anchor.getWidth() + popup.getWidth(), -anchor.getHeight());
  }

  /**
   * Pushes a snapshot into the form. Setting the texts fires the watchers, which refresh the save
   * button, and the public flag also updates the invite-link row.
   */
  private void applyState(ChatPropertiesFragment.PropertiesState state)
  {
    if (nameInput != null) {
      nameInput.setText(state.getName());
      nameInput.setRightHint(state.getName());
    }
    if (descriptionInput != null)
      descriptionInput.setText(state.getDescription());
    if (nameView != null)
      nameView.setText(state.getName());
    if (descriptionView != null)
      descriptionView.setText(state.getDescription());
    if (linksView != null)
      linksView.setText(state.getLinks());
    if (linksInput != null)
      linksInput.setText(state.getLinks());
    if (publicCheck != null) {
      publicCheck.setChecked(state.isPublic());
      updateLinkVisibility(publicCheck.isChecked());
    }
    if (limitedCheck != null)
      limitedCheck.setChecked(state.isLimited());
    // A bitmap already in the view model, such as one from the avatar editor, is kept; the
    // snapshot only fills an empty view model, and the observer then draws it.
    if (viewModel.getBitmapLiveData().getValue() == null)
      viewModel.setBitmap(state.avatar);
    setLocale(state.locale);
    membersAdapter.notifyDataSetChanged();
    refreshSaveButton();
  }

  /**
   * Resolves the dialog; if it no longer exists the screen closes. initialState and savedState are
   * created only when still null, so a restart keeps the snapshot from onStop and the original
   * baseline.
   */
  private void loadDialog()
  {
    if (dialogId == 0) {
      Bundle arguments = getArguments();
      dialogId = arguments != null ? arguments.getLong("chat_id") : 0;
    }
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog == null) {
      goBack();
      return;
    }
    if (initialState == null)
      initialState = createState(dialog);
    if (savedState == null)
      savedState = new ChatPropertiesFragment.PropertiesState(initialState.name, initialState.description,
          initialState.links, initialState.limited, initialState.publicAccess, initialState.locale,
          initialState.muted, initialState.avatar);
    // Inviting needs a non-type-1 dialog that allows invites and a logged-in user.
    boolean inviteVisible = dialog.type != 1 && dialog.canInviteUser() && featureChecker.isLoggedIn();
    inviteView.setVisibility(inviteVisible ? View.VISIBLE : View.GONE);
    inviteView.setOnClickListener(view -> onInviteClicked(view));
    typeView.setVisibility(View.GONE);
    // The invite-link row is shown only to admins of open channels; updateLinkVisibility may hide
    // it again from the public flag when applyState runs.
    inviteLinkLayout.setVisibility(dialog.type == 3 && dialog.hasPermissionAdmin() && !dialog.isClosed() ? View.VISIBLE : View.GONE);
    if (!TextUtils.isEmpty(dialog.inviteLink))
      inviteLinkInput.setText(dialog.inviteLink);
    ChatUser user = chatManager.getUserById(dialog.titleUser);
    boolean isBlocked = userRoleHelper.isBlocked(user);
    TextSetter.bindDrawableRes(nameView, isBlocked ? R.drawable.blocked_icon : 0);
    applyState(initialState);
  }

  /**
   * The mute flag is sent first and for anyone, since it is a per-user setting. Everything else
   * requires admin rights on an open dialog and is sent as one storeDialog call after validation.
   */
  private void saveChanges()
  {
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog == null)
      return;
    if (mutedCheck != null) {
      if (dialog.isMuted() != mutedCheck.isChecked())
        chatManager.setDialogFlag(dialog, mutedCheck.isChecked());
    }
    if (!dialog.hasPermissionAdmin() || dialog.isClosed())
      return;
    boolean isPublic = dialog.isPublic();
    boolean isLimited = dialog.isLimited();
    String links = linksInput == null ? dialog.links : linksInput.getText().toString();
    boolean isLinkAllowed = dialog.type == 3 || dialog.type == 2;
    // Public and limited are read from the form only for groups and channels; other types keep the
    // dialog's stored values.
    if (publicCheck != null && isLinkAllowed)
      isPublic = publicCheck.isChecked();
    if (limitedCheck != null && isLinkAllowed)
      isLimited = limitedCheck.isChecked();
    String name = getNameText();
    String description = getDescriptionText();
    // The locale is turned into a language name and then into the numeric id that storeDialog
    // expects.
    int language = LanguageCodeHelper.getLanguageId(LanguageCodeHelper.getLanguageName(locale));
    String inviteLink = dialog.inviteLink;
    if (inviteLinkInput != null) {
      // A private dialog sends an empty invite link, clearing any previous one.
      if (isPublic)
        inviteLink = inviteLinkInput.getText().toString();
      else
        inviteLink = "";
    }
    boolean valid = true;
    // Only a non-empty link on a public channel the user administers is checked against
    // NAME_PATTERN; an empty link is always accepted.
    if (inviteLinkInput != null && isPublic && dialog.type == 3 &&
        dialog.hasPermissionAdmin() && !dialog.isClosed() &&
        !TextUtils.isEmpty(inviteLinkInput.getText())) {
      if (!NAME_PATTERN.matcher(inviteLinkInput.getText()).matches())
        valid = false;
    }
    if (valid) {
      setLoading(true);
      hideInviteHint();
      // Both calls are issued without waiting; the overlay shown here is hidden by
      // chatUpdateListener when a result event arrives.
      chatManager.updateAvatar(dialogId, avatar);
      chatManager.storeDialog(dialogId, name, isPublic, isLimited, false, description, links, inviteLink, language);
    } else {
      showInvalidLinkError();
    }
  }

  private boolean isSaveEnabled()
  {
    // A hidden name field never blocks saving; a visible one needs at least one character after
    // trimming.
    return nameInput.getVisibility() == View.GONE || getNameText().length() >= 1;
  }

  /**
   * Builds a snapshot from the live form and compares it with savedState. When the user cannot
   * edit the dialog (type 1, not admin, or closed), only the mute flag counts; for example,
   * toggling mute alone still shows the button.
   */
  private boolean hasChanges()
  {
    ChatDialog dialog = chatManager.getDialogById(dialogId);
    if (dialog == null)
      return false;
    ChatPropertiesFragment.PropertiesState currentState = new ChatPropertiesFragment.PropertiesState(getNameText(),
        getDescriptionText(), getLinksText(), isLimitedChecked(), isPublicChecked(), locale, isMutedChecked(), avatar);
    if (dialog.type == 1 || !dialog.hasPermissionAdmin() || dialog.isClosed())
      return savedState.muted != currentState.muted;
    return !savedState.equals(currentState);
  }

  /**
   * Value snapshot of every editable property. Avatar and locale stay mutable so setAvatar and
   * setLocale can update the working snapshot in place.
   */
  private static class PropertiesState
  {
    private final String name;
    private final String description;
    private final String links;
    private final boolean limited;
    private final boolean publicAccess;
    private final boolean muted;
    private Bitmap avatar;
    private Locale locale;

    PropertiesState(String name, String description, String links, boolean limited, boolean publicAccess, Locale locale, boolean muted, Bitmap bitmap)
    {
      this.name = name;
      this.description = description;
      this.links = links;
      this.limited = limited;
      this.publicAccess = publicAccess;
      this.locale = locale;
      this.muted = muted;
      this.avatar = bitmap;
    }

    public Bitmap getAvatar()
    {
      return avatar;
    }

    public String getDescription()
    {
      return description;
    }

    /**
     * Compares all eight properties. Flags, name and locale must match exactly, and the avatar is
     * compared with Bitmap.equals.
     */
    @Override
    public boolean equals(Object o)
    {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      ChatPropertiesFragment.PropertiesState that = (ChatPropertiesFragment.PropertiesState)o;
      if (limited != that.limited)
        return false;
      if (publicAccess != that.publicAccess)
        return false;
      if (muted != that.muted)
        return false;
      if (!Objects.equals(name, that.name))
        return false;
      // empty and missing texts count as equal
      if ((!TextUtils.isEmpty(description) || !TextUtils.isEmpty(that.description)) && !Objects.equals(description, that.description))
        return false;
      if ((!TextUtils.isEmpty(links) || !TextUtils.isEmpty(that.links)) && !Objects.equals(links, that.links))
        return false;
      if (!Objects.equals(locale, that.locale))
        return false;
      return Objects.equals(avatar, that.avatar);
    }

    public String getLinks()
    {
      return links;
    }

    public String getName()
    {
      return name;
    }

    public boolean isLimited()
    {
      return limited;
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(name, description, links, limited, publicAccess, locale, muted, avatar);
    }

    public boolean isPublic()
    {
      return publicAccess;
    }

    public void setAvatar(Bitmap avatar)
    {
      this.avatar = avatar;
    }

    public void setLocale(Locale locale)
    {
      this.locale = locale;
    }
  }


  /**
   * Popup for searching users to invite. Query text drives chatManager searches, results arrive
   * through onDataReceived, and a click adds the user unless they are already a member.
   */
  private class InviteSearchPopup extends PopupWindow implements SearchView.QueryListener,
                                                                 AdapterView.OnItemClickListener,
                                                                 ChatSearchView.DataListener
  {
    private ChatSearchView searchView;
    private List<ChatUser> users;
    private View emptyView;

    InviteSearchPopup(Context context)
    {
      super(context);
      View view = View.inflate(context, R.layout.invite_search_layout, null);
      setContentView(view);
      setTouchable(true);
      setFocusable(true);
      setOutsideTouchable(true);
      setAnimationStyle(R.style.popup_animation);
      setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      // A raw 300 px width is kept only if resources are unavailable; otherwise it becomes 300 dp
      // below.
      setWidth(300);
      Resources resources = context.getResources();
      if (resources != null) {
        setBackgroundDrawable(
            new RoundedBackground(
                resources, 0,
                DisplayUtils.dpToPx(2.0F), DisplayUtils.dpToPx(5.0F), DisplayUtils.dpToPx(5.0F)));
        setWidth((int)DisplayUtils.dpToPx(300.0F));
      }
      initViews(view, null);
    }

    /**
     * Keeps the member list for the duplicate check in onItemClick and passes it to the results
     * view.
     */
    public void setUsers(List<ChatUser> users)
    {
      this.users = users;
      searchView.setSelectedUsers(users);
    }

    public void initViews(View rootView, Bundle savedInstanceState)
    {
      SearchView sv = rootView.findViewById(R.id.search_view);
      if (sv != null) {
        // Clear query
        sv.setQuery("", true);
        sv.setOnQueryTextListener(this);
      }
      searchView = rootView.findViewById(R.id.search_results);
      emptyView = rootView.findViewById(R.id.empty_view);
      if (searchView != null) {
        searchView.setMql5Chat(chatManager);
        searchView.setOnItemClickListener(this);
        searchView.setOnDataListener(this);
      }
    }

    @Override
    public void onDataReceived(List<ChatUser> data)
    {
      // A null result counts as zero, which swaps the results list for the empty view.
      int count = data == null ? 0 : data.size();
      if (emptyView != null)
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
      if (searchView != null)
        searchView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id)
    {
      ChatUser user = searchView.getUser(position);
      ChatDialog dialog = chatManager.getDialogById(dialogId);
      // Users without a login are ignored, and the popup closes only when addUserToDialog reports
      // success.
      if (user != null && user.login != null && dialog != null) {
        if (users != null) {
          for (int i = 0; i < users.size(); i++) {
            // Matches by id against the members captured when the popup opened, so an existing
            // member is silently skipped.
            if (users.get(i).id == user.id)
              return;
          }
        }
        if (chatManager.addUserToDialog(dialog.id, user))
          this.dismiss();
      }
    }

    /**
     * Trimmed queries of three or more characters start a search and an empty query loads the
     * default list. One or two characters, such as "ab", clear the results and show the empty
     * view. Submitting does nothing, since searching follows typing.
     */
    @Override
    public boolean onQueryTextChange(String query)
    {
      if (query != null)
        query = query.trim();
      if (query != null && query.length() >= 3) {
        chatManager.setUserPrivilege(query, R.id.search_results);
      } else if (TextUtils.isEmpty(query)) {
        chatManager.checkAccess(4, R.id.search_results);
      } else {
        onDataReceived(null);
      }
      return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
      return false;
    }
  }
}
