/*
 * Tests of chat search and of sharing text or a message into a chosen chat. Before each test the
 * accounts and push services are reset, and signIn gives ann one chat by having bob write to her.
 * search() hands the app a search intent, findText walks a view tree for shown text, and pick
 * climbs from that text to its list row and clicks it. Results are checked in the repository read
 * by reflection, not only on screen.
 */
package net.syronix.channels;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.web.ChatAccounts;
import standin.web.PushBindService;
import unnamed.ChatRepository;
import unnamed.ConnectionBridge;

@RunWith(RobolectricTestRunner.class)
public class ChatSearchShareTest {
  @Rule public final ChatDevice device = new ChatDevice();

  private MainActivity activity;
  private ChatRepository chats;

  @Before
  public void resetServices() {
    // Runs before each test, ahead of the registration that signIn performs.
    ChatAccounts.reset();
    PushBindService.reset();
  }

  /** Registers and signs in "ann" on the chat page; "bob" of the chat server writes to her. */
  private void signIn() throws Exception {
    activity = device.signIn("ann", "ann@mail.example");
    ShadowSocketChatEngine.deliver("bob", "ann", "Hello Ann");
    chats = ReflectionHelpers.getField(device.page(), "accountManager");
    // Bob's message gives ann exactly one chat, which the tests build on.
    waitFor(() -> chats.getDialogsCount() == 1);
  }

  /** The query typed in the system search box, as it reaches the app. */
  private void search(String query) throws Exception {
    // The query reaches the app as an ACTION_SEARCH intent with the SearchManager.QUERY extra.
    device.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    // Waiting for MESSAGES_FILTER to equal the query keeps the page of a previous search from
    // being taken as the new one.
    waitFor(() -> device.page() instanceof ChatSearchFragment && query.equals(device.page().getArguments().getString("MESSAGES_FILTER")));
    idle(500);
  }

  private static View findText(View root, String text) {
    // isShown needs the view and its ancestors to be visible, so text on hidden tabs is skipped;
    // the walk is depth-first and returns the first match.
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown())
      return root;
    if (root instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findText(group.getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void searchMessagesUsersAndChannels() throws Exception {
    signIn();
    // The channel has no members besides carl, so it doesn't appear among ann's chats.
    ShadowSocketChatEngine.openChat("carl", ChatDialog.T_CHANNEL, "Forex signals");
    // the search page opens with a query, as the push inbox's search opens it
    ConnectionBridge navigator = ReflectionHelpers.getField(device.page(), "navigator");
    Bundle extras = new Bundle();
    extras.putString("MESSAGES_FILTER", "");
    navigator.navigate(R.id.content, R.id.nav_chat_search, extras);
    waitFor(() -> device.page() instanceof ChatSearchFragment);

    search("hello");
    View screen = device.page().getView();
    // The message search matches "hello" against "Hello Ann" regardless of case.
    assertNotNull(findText(screen.findViewById(R.id.search_results), "Hello Ann"));

    search("nothing like it");
    screen = device.page().getView();
    // A query with no match shows the empty view in place of the results list.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_filter).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.search_results).getVisibility());

    search("bob");
    screen = device.page().getView();
    // The channels tab also lists users, so bob appears there.
    screen.findViewById(R.id.tab_channels).performClick();
    ListView found = screen.findViewById(R.id.channels_list);
    waitFor(() -> findText(found, "bob") != null);
    assertNotNull(findText(found, "bob"));

    search("forex");
    screen = device.page().getView();
    screen.findViewById(R.id.tab_channels).performClick();
    ListView channels = screen.findViewById(R.id.channels_list);
    waitFor(() -> findText(channels, "Forex signals") != null);
    View row = findText(channels, "Forex signals");
    assertNotNull(row);
    while (row.getParent() != channels) row = (View) row.getParent();
    // Climbing to the list's direct child lets indexOfChild give the row's position; the item id
    // passed is 0.
    channels.performItemClick(row, channels.indexOfChild(row), 0);
    waitFor(() -> device.page() instanceof ChatMessagesFragment);
    // The opened conversation's chat_id argument names the channel that was picked.
    assertEquals("Forex signals", chats.getDialogById(device.page().getArguments().getLong("chat_id")).name);
  }

  /** The row of the list that shows the text, clicked. */
  private void pick(RecyclerView list, String name) throws Exception {
    // Waits until the list shows the name, then climbs from the text to the row.
    waitFor(() -> findText(list, name) != null);
    View row = findText(list, name);
    while (row.getParent() != list) row = (View) row.getParent();
    // a chat row takes the click on its content, a menu row on itself
    View content = row.findViewById(R.id.content);
    (content != null ? content : row).performClick();
  }

  /** Whether the open conversation shows the message. */
  private boolean shown(String text) {
    // Checks the page type and its view first, so it returns false instead of throwing while
    // navigation is still in progress.
    return device.page() instanceof ChatMessagesFragment && device.page().getView() != null
        && findText(device.page().getView().findViewById(R.id.b3), text) != null;
  }

  @Test
  public void sharedTextLandsInPickedChat() throws Exception {
    signIn();
    // Carl's group includes ann, so it becomes her second chat.
    long traders = ShadowSocketChatEngine.openChat("carl", ChatDialog.T_GROUP, "Traders", "ann");
    waitFor(() -> chats.getDialogsCount() == 2);

    // The shared text reaches the app as a text/plain ACTION_SEND intent.
    device.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "EURUSD breaks out"));
    // Waits until the share page lists "Traders" before picking it.
    waitFor(() -> device.page() instanceof ChatShareContentFragment && findText(device.page().getView(), "Traders") != null);
    pick(device.page().getView().findViewById(R.id.dialogs_list), "Traders");
    waitFor(() -> shown("EURUSD breaks out"));
    // The conversation opened is the picked group's.
    assertEquals(traders, device.page().getArguments().getLong("chat_id"));
    // The newest message is at index count - 1 of the group's messages.
    ChatMessage last = chats.getMessageAt(traders, (int) chats.getMessagesCount(traders) - 1);
    assertEquals("EURUSD breaks out", last.payload);
    // The author is the current user, so the shared text was posted by ann.
    assertEquals(chats.getCurrentUserId(), last.author);
  }

  @Test
  public void forwardedMessagePostedToOtherChat() throws Exception {
    signIn();
    long traders = ShadowSocketChatEngine.openChat("carl", ChatDialog.T_GROUP, "Traders", "ann");
    waitFor(() -> chats.getDialogsCount() == 2);
    // The order of the two chats isn't fixed here, so bob's chat is chosen by name.
    ChatDialog bob = chats.getDialogAt(0).name.equals("bob") ? chats.getDialogAt(0) : chats.getDialogAt(1);
    ((ChatDialogsBaseFragment) device.page()).openChatScreen(bob);
    waitFor(() -> shown("Hello Ann"));

    View message = findText(device.page().getView().findViewById(R.id.b3), "Hello Ann");
    while (!(message.getParent() instanceof RecyclerView)) message = (View) message.getParent();
    message.performLongClick();
    idle(500);
    // The long click opens a popup window, read from the application's shadow.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    pick(popup.getContentView().findViewById(R.id.menu_list), "Share");
    waitFor(() -> device.page() instanceof ChatShareContentFragment && findText(device.page().getView(), "Traders") != null);
    pick(device.page().getView().findViewById(R.id.dialogs_list), "Traders");
    // Checking chat_id as well is needed because "Hello Ann" is also shown in bob's chat.
    waitFor(() -> shown("Hello Ann") && device.page().getArguments().getLong("chat_id") == traders);
    ChatMessage last = chats.getMessageAt(traders, (int) chats.getMessagesCount(traders) - 1);
    assertEquals("Hello Ann", last.payload);
    // The forwarded copy is authored by ann, not bob.
    assertEquals(chats.getCurrentUserId(), last.author);
  }
}
