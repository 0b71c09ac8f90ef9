/*
 * Lets the user pick members through a search list and then asks the repository to create a dialog
 * from the "channel" argument or the "group" argument. Text typed in the search input reaches
 * onSearchTextChanged through notifySearchTextChanged; it switches between the hint and the
 * results and asks the repository for matching users. Tapping a result toggles it in
 * selectedUsers, and each selected user is shown as a chip in userContainer. The create button
 * sends the selected ids and the view model's bitmap to the repository and disables itself. The
 * reply arrives as event 18 on a listener that is subscribed in onResume and unsubscribed in
 * onPause; it either navigates to the new dialog or shows an error.
 */
package net.syronix.channels;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatChipView;
import unnamed.DisplayUtils;
import unnamed.ConnectionBridge;
import unnamed.ChatRepository;
import unnamed.IdProvider;
import unnamed.LocalizedUrlSpec;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavOptions;
import unnamed.PublisherListener;
import unnamed.SearchTextWatcher;
import unnamed.SignedRequest;
import unnamed.TaskAction;
import unnamed.ViewModelFactories;

public class ChatGroupConstructor extends HiltChatGroupFragmentBase implements AdapterView.OnItemClickListener, View.OnClickListener {

  ChatRepository chatController;
  ConnectionBridge navController;
  IdProvider accountInfo;

  /**
   * removeUser depends on each user's index here matching the index of its chip in userContainer,
   * because addUser appends to both.
   */
  private final List<ChatUser> selectedUsers = new ArrayList<>();
  private final View.OnClickListener chipClickListener = this::onChipClicked;
  /**
   * Subscribed to publisher topic 1020 only between onResume and onPause. Event 18 carrying a
   * ChatDialog means creation succeeded; any other data on event 18 is a failure, described by
   * result.
   */
  private final PublisherListener chatEventListener = new PublisherListener() {
    @Override
    public void onEvent(int eventId, int result, Object data) {
      FragmentActivity activity = getActivity();
      // Events can arrive after the fragment has lost its activity, and without one there is
      // nothing to show a toast or navigate from.
      if (activity == null) {
        return;
      }
      if (eventId == 18) {
        if (data instanceof ChatDialog) {
          ChatDialog dialog = (ChatDialog)data;
          Bundle args = new Bundle();
          args.putLong("chat_id", dialog.id);
          NavOptions.Builder options = new NavOptions.Builder();
          // On phones the navigation is told to pop back to the root destination while keeping the
          // root, so going back from the new dialog skips this screen. On tablets the bridge is
          // cleared instead and the dialog opens in the panel destination.
          if (!DisplayUtils.isTablet()) {
            options.setPopUpTo(accountInfo.getRootDestination(), false);
          } else {
            navController.clear();
          }
          int destination = DisplayUtils.isTablet() ? R.id.chat_dialog_panel :
            R.id.chat_dialog;
          navController.navigateWithOptions(destination, R.id.chat_messages,
            args, options.build());
        } else {
          // Result -13 shows the unknown-user error and also clears navigation, leaving this
          // screen. Every other failure only shows a toast, so the user can retry.
          if (-13 == result) {
            Toast.makeText(activity, R.string.error_unknown_user, Toast.LENGTH_SHORT).show();
            navController.clear();
          } else {
            Toast.makeText(activity, R.string.error_create_failed, Toast.LENGTH_SHORT).show();
          }
        }

        // Runs on success and on failure alike, undoing the disable done in createChat.
        createButton.setEnabled(true);
      } else if (eventId == 16 && result == -9) {
        Toast.makeText(activity, R.string.error_invalid_state, Toast.LENGTH_LONG).show();
      }
    }
  };
  private ChatSearchView searchView;
  private EditText searchInput;
  private ImageView clearButton;
  private ViewGroup userContainer;
  private View createButton;
  private View searchHint;
  private ChatCreateViewModel viewModel;

  public ChatGroupConstructor() {
    super(2);
  }

  // Called by SearchTextWatcher when the search input changes
  public static void notifySearchTextChanged(ChatGroupConstructor fragment, String text) {
    fragment.onSearchTextChanged(text);
  }

  /**
   * Matches users by id, so selecting a user who is already chosen changes nothing.
   */
  private void addUser(ChatUser user) {
    FragmentActivity activity = getActivity();
    if (activity == null || user == null) {
      return;
    }

    for (int i = 0; i < selectedUsers.size(); i++) {
      if (selectedUsers.get(i).id == user.id) {
        return;
      }
    }
    selectedUsers.add(user);
    // The chip shares chipClickListener, and onChipClicked removes the ChatUser it finds in the
    // chip's tag.
    ChatChipView chipView = new ChatChipView(activity, chatController);
    chipView.setUser(user);
    chipView.setOnClickListener(chipClickListener);
    userContainer.addView(chipView);

    searchView.setSelectedUsers(selectedUsers);
  }

  private void createChat() {
    if (getContext() == null) return;
    // Without arguments there is nothing to create, so the screen is left through
    // navController.clear().
    Bundle args = getArguments();
    if (args == null) {
      navController.clear();
      return;
    }

    LocalizedUrlSpec group = (LocalizedUrlSpec) args.getSerializable("group");
    SignedRequest chat = (SignedRequest) args.getSerializable("channel");
    // getValue returns null when no bitmap has been set, and null is then passed on as the image.
    Bitmap image = viewModel.getBitmapLiveData().getValue();
    // "channel" is checked first, so when both arguments are present the channel is saved and the
    // group is ignored.
    if (chat != null) {
      chatController.saveDialogWithAvatar(chat, image, getUserIds(), null);
    } else if (group != null) {
      chatController.saveUserWithAvatar(group, image, getUserIds(), null);
    }
    // Stays disabled until the listener handles event 18.
    createButton.setEnabled(false);
  }

  private void removeUser(ChatUser user) {
    if (user == null) {
      return;
    }

    for (int i = 0; i < selectedUsers.size(); i++) {
      // A single id match removes the list entry, the chip at the same index and the search view's
      // selection state together.
      if (selectedUsers.get(i).id == user.id) {
        selectedUsers.remove(i);
        userContainer.removeViewAt(i);
        searchView.setSelectedUsers(selectedUsers);
        return;
      }
    }
  }

  /**
   * The group title is preferred over the channel name. A missing value, or a value of the wrong
   * type, falls through to null, and onResume then shows the default title.
   */
  private String getChatNameFromArgs(Bundle args) {
    if (args != null) {
      Serializable group = args.getSerializable("group");
      if (group instanceof LocalizedUrlSpec) {
        return ((LocalizedUrlSpec)group).getTitle();
      }
      Serializable channel = args.getSerializable("channel");
      if (channel instanceof SignedRequest) {
        return ((SignedRequest)channel).getName();
      }
    }
    return null;
  }

  /**
   * Ids come out in selection order.
   */
  private List<Long> getUserIds() {
    List<Long> result = new ArrayList<>(selectedUsers.size());
    for (int i = 0; i < selectedUsers.size(); i++) {
      result.add(selectedUsers.get(i).id);
    }
    return result;
  }

  private void onChipClicked(View view) {
    Object tag = view == null ? null : view.getTag();
    if (tag instanceof ChatUser) {
      removeUser((ChatUser) tag);
    }
  }

  private void onClearClicked(View view) {
    searchInput.setText("");
  }

  private void onSearchTextChanged(String text) {
    updateSearchResults(text, R.id.search_view);
    setViewHidden(clearButton, TextUtils.isEmpty(text));
  }

  private void updateSearchResults(String text, int taskId) {
    // The hint shows when the trimmed text is shorter than 3 characters. For example, " ab " trims
    // to "ab" with length 2: the hint shows and no search is sent. "abc" searches through
    // setUserPrivilege. Null or blank text such as "   " becomes empty after trimming and requests
    // the default list through checkAccess. Text of 1 or 2 characters sends no request.
    boolean hint = TextUtils.isEmpty(text) || text.trim().length() < 3;
    searchHint.setVisibility(hint ? View.VISIBLE : View.GONE);
    searchView.setVisibility(hint ? View.GONE : View.VISIBLE);

    text = text == null ? null : text.trim();
    if (text != null && text.length() >= 3) {
      chatController.setUserPrivilege(text, taskId);
    } else if (TextUtils.isEmpty(text)) {
      chatController.checkAccess(4, taskId);
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    // The view model is scoped to the chat_create_graph back stack entry, so other destinations in
    // that graph share it. This is how a bitmap set elsewhere can reach createChat.
    NavBackStackEntry store = NavHostFragment.findNavController(this).getBackStackEntry(R.id.chat_create_graph);
    ViewModelProvider.Factory factory = ViewModelFactories.create(requireContext(), store);
    viewModel = new ViewModelProvider(store, factory).get(ChatCreateViewModel.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    return inflater.inflate(R.layout.layout_chat_group, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    String name = getChatNameFromArgs(getArguments());
    if (!TextUtils.isEmpty(name)) {
      setTitle(name);
    } else {
      setTitleRes(R.string.default_title);
    }
    // The title is set before the activity's task runs and before the listener is subscribed.
    if (getActivity() instanceof TaskAction) {
      ((TaskAction) getActivity()).execute();
    }
    Publisher.subscribe(1020, chatEventListener);
  }

  /**
   * Only the create button registers this fragment as its click listener.
   */
  @Override
  public void onClick(View view) {
    createChat();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ChatUser item = searchView.getUser(position);
    // Users with a null login cannot be selected.
    if (item == null || item.login == null) {
      return;
    }
    // Toggle user
    for (int i = 0; i < selectedUsers.size(); i++) {
      if (selectedUsers.get(i).id == item.id) {
        removeUser(item);
        return;
      }
    }

    addUser(item);
    // Clearing the input resets the search after a user is added. A removal leaves the typed text
    // in place.
    searchInput.setText("");
  }

  @Override
  public void onPause() {
    super.onPause();
    // Events after this point go unhandled until the next onResume. The repository's caches are
    // persisted each time the fragment pauses.
    Publisher.unsubscribe(1020, chatEventListener);
    chatController.persistCaches();
  }

  @Override
  public void onViewCreated(View root, Bundle savedState) {
    userContainer = root.findViewById(R.id.user_container);
    searchHint = root.findViewById(R.id.search_hint);
    searchView = root.findViewById(R.id.search_view);
    if (searchView != null) {
      searchView.setMql5Chat(chatController);
      searchView.setOnItemClickListener(this);
    }
    searchInput = root.findViewById(R.id.search_input);
    clearButton = root.findViewById(R.id.clear_button);
    searchInput.addTextChangedListener(new SearchTextWatcher(this));
    clearButton.setOnClickListener(this::onClearClicked);

    // Null shows the hint and requests the default list before anything has been typed.
    updateSearchResults(null, R.id.search_view);

    createButton = root.findViewById(R.id.create_button);
    if (createButton != null) {
      createButton.setOnClickListener(this);
    }
  }
}
