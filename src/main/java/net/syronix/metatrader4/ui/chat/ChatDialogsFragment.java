/*
 * Shows the chat dialog list and the signed-in user's state, and keeps both current from Publisher
 * events while the fragment is started. onViewCreated binds the views and a ChatDialogsAdapter.
 * onStart subscribes four PublisherCallback listeners, which onStop unsubscribes, and those
 * callbacks mostly lead into refreshDialogsList, refreshUserState or refreshMenu. A tap opens a
 * chat or a push-message category, a long tap builds a confirmation AlertDialog that deletes or
 * unsubscribes, and the options menu is rebuilt from the Mql5Api login state. Tablets and phones
 * differ: tablets get a logout button and a login dialog, while phones get the user name as the
 * title and full login screens.
 */
package net.syronix.metatrader4.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.ChatDialog;
import net.syronix.metatrader4.types.ChatUser;
import net.syronix.metatrader4.ui.common.BaseFragment;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.messages.fragments.PushCategoriesFragment;
import net.syronix.mql5.Mql5Api;
import net.syronix.mql5.NotificationsBase;
import net.syronix.mql5.SocketChatEngine;

import unnamed.ChatLoginDialog;
import unnamed.ChatPermissions;
import unnamed.ChatScreen;
import unnamed.ChatSession;
import unnamed.DeviceType;
import unnamed.LocaleUtils;
import unnamed.MessageCategory;
import unnamed.MessageDialog;
import unnamed.ProfileLinkBuilder;
import unnamed.PublisherCallback;

/**
 * The fragment itself handles list item clicks, item long clicks and button clicks, so every click
 * handler below dispatches on the source view or position.
 */
public class ChatDialogsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener
{
  /**
   * Created in onViewCreated and null before it, which is why the callbacks and refresh methods
   * check it.
   */
  private ChatDialogsAdapter dialogsAdapter;
  /**
   * Set when one of the two search menu items is picked. On tablets onNewIntent reads it to choose
   * between message and channel search.
   */
  private boolean messageSearch = true;
  private ImageView userIcon;
  private ListView contentList;
  private TextView userName;
  /**
   * The empty-list message and the content list are always toggled to opposite visibility by
   * refreshDialogsList.
   */
  private View emptyListMessage;
  private View logoutButton;
  private View registerPanel;
  private View updateButton;
  /**
   * Made visible only in refreshUserState's login state 3 branch and hidden in its other branches.
   */
  private View oldClientBanner;

  /**
   * Subscribed under event 32766. It only rebuilds the options menu and leaves the list alone.
   */
  private final PublisherCallback dialogsListener = new PublisherCallback()
  {
    @Override
    public void onEvent(int id, int flags, Object param)
    {
      refreshMenu();
    }
  };

  /**
   * Subscribed under event 32761. Every event re-evaluates the login panels, title and avatar.
   */
  private final PublisherCallback userInfoListener = new PublisherCallback()
  {
    @Override
    public void onEvent(int id, int flags, Object param)
    {
      refreshUserState();
    }
  };

  /**
   * Subscribed under event 4001 and dispatched on the event id. Ids other than 0, 8, 9, 10 and 14
   * are ignored.
   */
  private final PublisherCallback connectionListener = new PublisherCallback()
  {
    @Override
    public void onEvent(int id, int code, Object object)
    {
      Activity a = getActivity();
      // Events can arrive while the fragment is detached, and then no views may be touched.
      if (a == null)
        return;
      if (id == 0)
      {
        // A code of 0, or an adapter that does not exist yet, forces the full refresh with its
        // friends-request check and empty-list toggling. Any other code only reloads the adapter's
        // data.
        if (code == 0 || dialogsAdapter == null)
          refreshDialogsList();
        else
          dialogsAdapter.update();
        refreshUserState();
      }
      else if (id == 8 || id == 9 || id == 10)
      {
        // Id 8 with code 0 and an Integer parameter of -2 opens the login dialog instead. The
        // early return skips the list and user refresh for that event.
        if (id == 8 && code == 0 && (object instanceof Integer) && ((Integer) object) == -2)
        {
          ChatLoginDialog.showDialog(getBaseActivity(), false);
          return;
        }
        refreshDialogsList();
        refreshUserState();
      }
      // Checked separately from the branches above. Id 14 with a negative code reports the error,
      // and the parameter may carry the affected ChatDialog.
      if (id == 14 && code < 0)
        showLastAdminError(code, object);
    }
  };

  /**
   * Subscribed under event 4000. It refreshes the menu and reloads the adapter's data without
   * toggling the empty-list views.
   */
  private final PublisherCallback dialogsUpdateListener = new PublisherCallback()
  {
    @Override
    public void onEvent(int id, int flags, Object param)
    {
      Activity a = getActivity();
      if (a == null)
        return;
      refreshMenu();
      if (dialogsAdapter != null)
        dialogsAdapter.update();
    }
  };

  public ChatDialogsFragment()
  {
    super(2);
  }

  /**
   * Added only in login state 1. It can still appear disabled when ChatPermissions.canAddChat
   * returns false.
   */
  private void addAddMenuItem(Menu menu)
  {
    final Mql5Api api = Mql5Api.getInstance();
    if (api.getLoginState() == 1)
    {
      final MenuItem item = menu.add(Menu.NONE, R.id.menu_chat_add, Menu.NONE, getString(R.string.menu_add));
      item.setIcon(R.drawable.ic_menu_add);
      item.setEnabled(ChatPermissions.canAddChat());
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
  }

  /**
   * Returns the resource text with its first %1$s placeholder replaced by the name in bold. It
   * returns an empty string when there are no Resources and the unformatted text when there is no
   * placeholder.
   */
  private CharSequence formatBoldName(int resId, String name)
  {
    CharSequence text;
    Resources r = getResources();
    if (r == null)
      return "";

    // The second argument is the fallback used when the id has no resource, which sends an empty
    // text down the no-placeholder path.
    text = r.getText(resId, "");
    String str = text.toString();
    int index, length;
    // The index is found before replacing, so it is also where the name starts in the result.
    // Example: "Delete %1$s?" with "Bob" gives index 7, the text "Delete Bob?" and a bold span
    // from 7 to 10.
    index = str.indexOf("%1$s");
    if (index == -1)
      return str;
    // The replace call swaps every placeholder occurrence, but only the first one gets the bold
    // span.
    str = str.replace("%1$s", name);
    SpannableString result = SpannableString.valueOf(str);
    length = name.length();
    result.setSpan(new StyleSpan(Typeface.BOLD), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return result;
  }

  /**
   * Asks for confirmation with the login shown in a custom RobotoTextView. It does nothing if the
   * fragment has no activity or resources.
   */
  private void showLogoutDialog()
  {
    final Mql5Api api = Mql5Api.getInstance();
    final Activity a = getActivity();
    final Resources r = a == null ? null : a.getResources();
    if (a == null || r == null)
      return;

    final AlertDialog.Builder builder = new AlertDialog.Builder(a);
    final TextView message = new RobotoTextView(a);
    message.setText(r.getString(R.string.chat_logout, api.getLogin()));
    message.setBackgroundColor(Color.TRANSPARENT);
    message.setPadding(16, 32, 16, 0);
    message.setGravity(Gravity.CENTER);
    message.setTextColor(Color.BLACK);
    message.setTextSize(16);
    builder.setView(message);
    builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        // The session is logged out only while Mql5Api reports a login and a Terminal exists. The
        // refreshes below run either way.
        if (api.isLoggedIn() && Terminal.getInstance() != null)
          ChatSession.logout();
        Activity activity = getActivity();
        // The fragment may have been detached while the dialog was open, so it only dismisses
        // without touching views.
        if (activity == null)
        {
          dialog.dismiss();
          return;
        }
        refreshUserState();
        refreshDialogsList();
        dialog.dismiss();

        // After logout, tablets move to the chart screen.
        if (DeviceType.isTablet())
          showScreen(ChatScreen.CHART);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    });

    // The dialog is not shown on a finishing activity, whose window may already be gone.
    if (!a.isFinishing())
    {
      AlertDialog dlg = builder.show();
      if (dlg != null)
      {
        // A custom view is set, so the built-in message label may not exist, hence the null check
        // before centering it.
        TextView label = (TextView) dlg.findViewById(android.R.id.message);
        if (label != null)
          label.setGravity(Gravity.CENTER);
      }
    }
  }

  /**
   * Lists the chat access points in a single-choice dialog. The position the user picks is the
   * value passed to SocketChatEngine.setAccessPoint.
   */
  private void showAccessPointDialog()
  {
    Activity activity = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        SocketChatEngine.setAccessPoint(which);
        dialog.dismiss();
      }
    };

    final String[] items =
        new String[] { "auto", "msg1.chat.example:443", "msg2.chat.example:443", "msg3.chat.example:443", "msg4.chat.example:443" };
    // The preselected entry is the stored Chat.AccessOverride setting. It defaults to position 0,
    // the "auto" entry.
    builder.setSingleChoiceItems(items, Settings.getInt("Chat.AccessOverride", 0), onClickListener);
    builder.show();
  }

  /**
   * Reloads the adapter and shows either the list or the empty message, depending on whether the
   * adapter has entries.
   */
  private void refreshDialogsList()
  {
    boolean showMessage;
    final Mql5Api api = Mql5Api.getInstance();

    // Friends are requested only while Chat.LastFriendsRequestTime is still 0, meaning no request
    // time has been stored yet.
    if ((Settings.getLong("Chat.LastFriendsRequestTime", 0L) == 0L))
      api.requestFriends("unable to show friends(%d)");

    if (dialogsAdapter != null)
      dialogsAdapter.update();

    if (dialogsAdapter == null)
      return;
    // check adapter is filled
    showMessage = !dialogsAdapter.isListEmpty();
    // When showMessage is true the adapter has entries: the empty message is hidden and the list
    // is shown, and when it is false the reverse happens.
    if (emptyListMessage != null)
      emptyListMessage.setVisibility(showMessage ? View.GONE : View.VISIBLE);
    if (contentList != null)
      contentList.setVisibility(showMessage ? View.VISIBLE : View.GONE);
    if (!showMessage)
      return;
    dialogsAdapter.update();
  }

  /**
   * Tells the user about the admin error, naming the channel from a ChatDialog parameter or "??"
   * when the parameter is anything else.
   */
  private void showLastAdminError(int error, Object param)
  {
    ChatDialog dialog;
    MessageDialog msgView;
    String channelName = "??";
    if (param instanceof ChatDialog)
    {
      dialog = (ChatDialog) param;
      channelName = dialog.name;
    }
    msgView = new MessageDialog().setIcon(R.drawable.dialog_error);
    msgView.setMessage(getString(R.string.chat_last_admin, channelName)).
        setButton(getString(R.string.ok), new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            msgView.dismiss();
          }
        });
    msgView.show(getFragmentManager(), null);
  }

  /**
   * Picks one of three layouts: login state 3 gets the old-client banner, a user id of 0 gets the
   * register panel, and otherwise the registered user's name and avatar are shown. Every path ends
   * by rebuilding the menu.
   */
  private void refreshUserState()
  {
    Mql5Api api = Mql5Api.getInstance();
    if (api == null)
      return;
    if (api.getLoginState() == 3)
    {
      // hide logout button and register panel, show old client banner
      if (logoutButton != null)
        logoutButton.setVisibility(View.GONE);
      if (registerPanel != null)
        registerPanel.setVisibility(View.GONE);
      if (oldClientBanner != null)
        oldClientBanner.setVisibility(View.VISIBLE);
      refreshMenu();
      return;
    }

    // The user object may be null, and the plain login name then stands in for its display text.
    final ChatUser user = api.getUser();
    final String name = api.getLogin();

    if (api.getUserId() == 0)
    {
      // unregistered user
      // hide logout button and show register panel
      if (logoutButton != null)
        logoutButton.setVisibility(View.GONE);
      if (registerPanel != null)
        registerPanel.setVisibility(View.VISIBLE);
      if (oldClientBanner != null)
        oldClientBanner.setVisibility(View.GONE);
      setTitle(R.string.push_notifications);
      refreshMenu();
      return;
    }

    if (registerPanel != null)
      registerPanel.setVisibility(View.GONE);
    if (oldClientBanner != null)
      oldClientBanner.setVisibility(View.GONE);

    // show logout button on tablets
    if (DeviceType.isTablet() && logoutButton != null)
      logoutButton.setVisibility(View.VISIBLE);
    else // otherwise show the user name as title
      setTitleText(user == null ? name : user.displayText());

    // display icon and userName
    if (userIcon != null && userName != null)
    {
      userIcon.setVisibility(View.VISIBLE);
      userName.setVisibility(View.VISIBLE);
      userName.setText(user != null ? user.displayText() : name);
      Activity a = getActivity();
      // The avatar is built only when a user object exists. Otherwise the icon keeps whatever
      // drawable it already had.
      if (a != null && user != null)
      {
        ChatDialogsAdapter.AvatarDrawable drawable = ChatDialogsAdapter.createAvatar(a, user);
        userIcon.setImageDrawable(drawable);
      }
    }
    refreshMenu();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The container is not attached here because the fragment manager adds the returned view
    // itself.
    return inflater.inflate(R.layout.fragment_chat_dialogs, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // A new adapter is made for each created view. The list, click and long-click hookups below
    // depend on it existing.
    dialogsAdapter = new ChatDialogsAdapter(view.getContext(), true);
    emptyListMessage = view.findViewById(R.id.empty_list_message);
    contentList = (ListView) view.findViewById(R.id.content_list);
    userIcon = (ImageView) view.findViewById(R.id.user_icon);
    userName = (TextView) view.findViewById(R.id.user_name);
    logoutButton = view.findViewById(R.id.logout);
    registerPanel = view.findViewById(R.id.register_panel);
    updateButton = view.findViewById(R.id.update_application);
    oldClientBanner = view.findViewById(R.id.old_client_banner);
    // Every view lookup is null-checked, so layouts without some of these views still work.
    if (contentList != null)
    {
      contentList.setAdapter(dialogsAdapter);
      contentList.setOnItemClickListener(this);
      contentList.setOnItemLongClickListener(this);
    }
    View loginButton = view.findViewById(R.id.login_button);
    View registerButton = view.findViewById(R.id.register_button);
    if (loginButton != null)
      loginButton.setOnClickListener(this);
    if (registerButton != null)
      registerButton.setOnClickListener(this);
    if (logoutButton != null)
    {
      // Only tablets wire the logout button. Phones hide it at once and log out through the menu
      // instead.
      if (DeviceType.isTablet())
        logoutButton.setOnClickListener(this);
      else
        logoutButton.setVisibility(View.GONE);
    }
    if (updateButton != null)
      updateButton.setOnClickListener(this);
    // The list is filled before the user state is applied, so the menu rebuild at the end of
    // refreshUserState sees the current data.
    refreshDialogsList();
    refreshUserState();
  }

  @Override
  public boolean isTopLevel()
  {
    return true;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // If Mql5Api has no instance, the fragment only sets a generic title and skips the
    // subscriptions and refreshes.
    initActionBar();
    Mql5Api api = Mql5Api.getInstance();
    if (api == null)
    {
      setTitle(R.string.push_notifications);
      return;
    }
    // The API is refreshed before the user is read, so the title below uses current data.
    api.refresh();
    ChatUser user = api.getUser();
    // Phones with a known user get the user's display text as the title. Tablets, and phones
    // without a user, get the push-notifications title.
    if (!DeviceType.isTablet() && user != null)
      setTitleText(user.displayText());
    else
      setTitle(R.string.push_notifications);
    // start monitoring data
    Publisher.subscribe((short) 4001, connectionListener);
    Publisher.subscribe((short) 32761, userInfoListener);
    Publisher.subscribe((short) 4000, dialogsUpdateListener);
    Publisher.subscribe((short) 32766, dialogsListener);
    // Refreshing after subscribing means no change is missed between the first read and the first
    // event.
    refreshDialogsList();
    refreshUserState();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    Publisher.unsubscribe((short) 4000, dialogsUpdateListener);
    Publisher.unsubscribe((short) 4001, connectionListener);
    Publisher.unsubscribe((short) 32761, userInfoListener);
    Publisher.unsubscribe((short) 32766, dialogsListener);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Object item;
    // Taps are ignored without a Terminal instance or with a position outside the adapter.
    if (Terminal.getInstance() == null)
      return;
    if (dialogsAdapter == null || position < 0 || position >= dialogsAdapter.getCount())
      return;
    item = dialogsAdapter.getItem(position);
    if (item instanceof ChatDialog)
    {
      // A chat dialog opens its conversation by id. A message category opens the push messages
      // screen with its id stored under MESSAGES_CATEGORY.
      ChatFragment.open(ChatDialogsFragment.this, ((ChatDialog) item).id);
    }
    if (item instanceof MessageCategory)
    {
      MessageCategory category = (MessageCategory) item;
      Bundle b = new Bundle();
      b.putInt("MESSAGES_CATEGORY", category.id);
      showScreen(ChatScreen.PUSH_MESSAGES, b);
    }
    // refresh the list on tablets
    if (DeviceType.isTablet())
      refreshDialogsList();
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
  {
    final Mql5Api api = Mql5Api.getInstance();
    final Activity a = getActivity();
    final Resources r = a == null ? null : a.getResources();
    // Returning false leaves the long press unconsumed when there is nothing to act on.
    if (a == null || r == null || dialogsAdapter == null)
      return false;

    Object item = dialogsAdapter.getItem(i);
    if (item == null)
      return false;

    final ChatDialog dialog = (item instanceof ChatDialog) ? (ChatDialog) item : null;
    // If the item is neither a dialog nor a category, both are null and the else branch shows a
    // dialog whose positive button only refreshes.
    final MessageCategory category = (item instanceof MessageCategory) ? (MessageCategory) item : null;
    final AlertDialog.Builder builder = new AlertDialog.Builder(a);
    final TextView message = new RobotoTextView(a);
    // Dialog types other than 1 get delete-or-unsubscribe wording, and type 3 uses the channel
    // strings. Example: a type 2 dialog with totalUsers 5 shows chat_unsubcribe and an Unsubscribe
    // button, while with 1 user it shows chat_delete_group and Delete.
    if (dialog != null && dialog.type != 1)
    {
      if (dialog.type == 3)
        message.setText(formatBoldName(dialog.totalUsers <= 1 ? R.string.chat_delete_channel :
            R.string.chat_unsubcribe, dialog.displayText()));
      else
        message.setText(formatBoldName(dialog.totalUsers <= 1 ? R.string.chat_delete_group :
            R.string.chat_unsubcribe, dialog.displayText()));
      message.setBackgroundColor(Color.TRANSPARENT);
      message.setPadding(16, 32, 16, 0);
      message.setGravity(Gravity.CENTER);
      message.setTextColor(Color.BLACK);
      message.setTextSize(16);
      builder.setView(message);
      // Final copies are needed because the listener's own DialogInterface parameter is also named
      // dialog and shadows the ChatDialog.
      final Mql5Api api0 = api;
      final ChatDialog dialog0 = dialog;
      builder.setPositiveButton(dialog.totalUsers > 1 ? R.string.unsubscribe : R.string.delete,
          new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
              api0.deleteDialog(dialog0);
              refreshUserState();
              refreshDialogsList();
              dialog.dismiss();
            }
          });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
          dialog.cancel();
        }
      });
    }
    else
    {
      // Type 1 dialogs and message categories share the plain delete text. A category's name comes
      // from its title resource.
      if (dialog != null)
        message.setText(formatBoldName(R.string.chat_delete, dialog.displayText()));

      if (category != null)
        message.setText(formatBoldName(R.string.chat_delete, r.getString(category.titleRes)));
      message.setBackgroundColor(Color.TRANSPARENT);
      message.setPadding(16, 32, 16, 0);
      message.setGravity(Gravity.CENTER);
      message.setTextColor(Color.BLACK);
      message.setTextSize(16);
      builder.setView(message);
      final Mql5Api api0 = api;
      final ChatDialog dialog0 = dialog;
      final MessageCategory category0 = category;
      builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
          if (dialog0 != null)
            api0.deleteDialog(dialog0);
          // Deleting a category removes all of its stored notifications through NotificationsBase.
          if (category0 != null)
            NotificationsBase.getInstance().deleteAll(category0.id);
          refreshUserState();
          refreshDialogsList();
          dialog.dismiss();
        }
      });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
          dialog.cancel();
        }
      });
    }
    if (!a.isFinishing())
    {
      AlertDialog dlg = builder.show();
      if (dlg != null)
      {
        TextView label = (TextView) dlg.findViewById(android.R.id.message);
        if (label != null)
          label.setGravity(Gravity.CENTER);
      }
    }
    // Returning true consumes the long press, so no item click follows it.
    return true;
  }

  /**
   * Builds the menu from the current login state. The copy item is always present, and the add and
   * search items are added in a different order on tablets and phones.
   */
  @Override
  public void onCreateMenu(Menu menu, MenuInflater inflater)
  {
    Mql5Api api = Mql5Api.getInstance();
    int status = api.getLoginState();
    MenuItem m = menu.add(Menu.NONE, R.id.menu_copy, Menu.NONE, R.string.copy_mqid);
    m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    m.setIcon(R.drawable.ic_mqid);
    if (DeviceType.isTablet())
    {
      addAddMenuItem(menu);
      addSearchMenuItems(menu);
    }
    else
    {
      addSearchMenuItems(menu);
      addAddMenuItem(menu);
    }
    // The profile entry appears only in login state 1.
    if (status == 1)
      menu.add(Menu.NONE, R.id.menu_mql_profile, Menu.NONE, R.string.profile);
    m = menu.add(Menu.NONE, R.id.menu_logout, Menu.NONE, R.string.logout);
    // Logout is enabled in login state 1, or in state 3 when a user id is set.
    m.setEnabled(status == 1 || (status == 3 && api.getUserId() != 0));
    // The access-point item appears only while the API holds the dialog with this id.
    if (api.getDialog(131729415060816386L) != null)
      menu.add(Menu.NONE, R.id.menu_access_point, Menu.NONE, "Access point");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Mql5Api api = Mql5Api.getInstance();
    switch (item.getItemId())
    {
    case R.id.menu_channel_search:
    case R.id.menu_message_search:
      // Which search item was picked is stored here. The query comes back later as an
      // ACTION_SEARCH intent handled in onNewIntent.
      messageSearch = item.getItemId() == R.id.menu_message_search;
      Activity a = getActivity();
      if (a!= null)
        a.startSearch(null, false, null, false);
      return true;
    case R.id.menu_chat_add:
      // The login state is checked again because the menu may have been built under an older
      // state.
      if (api != null && api.getLoginState() == 1)
        showScreen(ChatScreen.CHAT_CREATE, new Bundle());
      return true;

    case R.id.menu_copy:
      PushCategoriesFragment.copyMqid(getActivity());
      return true;

    case R.id.menu_logout:
      showLogoutDialog();
      return true;

    case R.id.menu_access_point:
      showAccessPointDialog();
      return true;

    // open user profile
    case R.id.menu_mql_profile:
      // Reuses the variable declared in the search case, since all switch cases share one scope.
      a = getActivity();
      if (a == null)
        return false;
      Resources r = a.getResources();
      if (r == null)
        return false;
      Configuration config = r.getConfiguration();
      if (config == null)
        return false;
      // The profile link is built from the locale's language and the login, tagged with source,
      // campaign and content parameters before opening.
      String language = LocaleUtils.getLanguage(config.locale);
      ProfileLinkBuilder.create("https://www.community.example/" + language +"/users/" + api.getLogin())
          .tracked().source("mt4android").campaign("chat").content("profile").open(a);
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  public void addSearchMenuItems(Menu menu)
  {
    final Mql5Api api = Mql5Api.getInstance();
    int status = api.getLoginState();
    Terminal.getInstance();
    // Message search is offered when logged in (state 1) or when any notifications are stored.
    if (status == 1 || NotificationsBase.getInstance().total() > 0)
    {
      MenuItem m = menu.add(Menu.NONE, R.id.menu_message_search, Menu.NONE, R.string.find_messages);
      m.setIcon(R.drawable.ic_menu_search);
      m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      // Channel search is added only on tablets, and only for a registered user with a nonzero id.
      if (DeviceType.isTablet() && Mql5Api.getInstance().getUserId() != 0)
      {
        m = menu.add(Menu.NONE, R.id.menu_channel_search, Menu.NONE, R.string.find_channels);
        m.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent)
  {
    String action = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(action))
    {
      // A missing query stays null, and any other query is trimmed before the search screen opens.
      String query = intent.getStringExtra("query");
      if (query != null)
        query = query.trim();
      // Only the tablet variant receives the messageSearch flag that chooses the kind of search.
      if (DeviceType.isTablet())
        ChatSearchFragment.show((MetaTraderBaseActivity)getActivity(), query, messageSearch);
      else
        ChatSearchFragment.show((MetaTraderBaseActivity)getActivity(), query);
    }
  }

  @Override
  public void onClick(View v)
  {
    Bundle b = new Bundle();
    switch (v.getId())
    {
    // login
    case R.id.login_button:
      // The registration flag tells the login UI which mode to open in. Tablets show
      // ChatLoginDialog over the list, while phones switch to the full login screen.
      b.putBoolean("registration", false);
      if (DeviceType.isTablet())
      {
        DialogFragment chatLogin = new ChatLoginDialog();
        chatLogin.setArguments(b);
        chatLogin.show(getFragmentManager(), null);
      }
      else
        showScreen(ChatScreen.CHAT_LOGIN, b);
      break;

    // registration
    case R.id.register_button:
      // clear previous login data
      ChatSession.clearLogin();
      b.putBoolean("registration", true);
      if (DeviceType.isTablet())
      {
        DialogFragment chatLogin = new ChatLoginDialog();
        chatLogin.setArguments(b);
        chatLogin.show(getFragmentManager(), null);
      }
      else
        showScreen(ChatScreen.CHAT_LOGIN, b);
      break;

    // logout
    case R.id.logout:
      showLogoutDialog();
      break;

    // update application
    case R.id.update_application:
      Activity a = getActivity();
      // Tries the app store app first and falls back to a web page when no app handles it. If that
      // also fails, the tap does nothing.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName()));
      try
      {
        a.startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
        intent.setData(Uri.parse("https://www.terminal.example/ru/mobile-trading/android"));
        try
        {
          a.startActivity(intent);
        }
        catch (ActivityNotFoundException ee)
        {
        }
      }
      break;
    }
  }
}
