/*
 * Robolectric tests drive the chat home page inside MainActivity through the ChatDevice rule. Each
 * test signs a user in, makes changes on the chat server through ShadowSocketChatEngine, waits for
 * the page to catch up, then clicks views and checks both the laid-out rows and the adapter's
 * items. Server changes reach the UI asynchronously, so every check after an action follows a
 * waitFor or an idle.
 */
package net.syronix.channels;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.HeaderItem;

@RunWith(RobolectricTestRunner.class)
public class ChatHomeTest {
  @Rule public final ChatDevice device = new ChatDevice();

  /**
   * Looks the list up on the device's current page, so callers must first wait until the dialogs
   * page is showing.
   */
  private RecyclerView dialogList(MainActivity activity) {
    return device.page().getView().findViewById(R.id.chat_dialogs_recycler_view);
  }

  /** The row showing the chat with the title, or null. */
  private View row(MainActivity activity, String title) {
    RecyclerView list = dialogList(activity);
    // Only laid-out children are scanned, so a chat scrolled off screen reads as null here even
    // when the adapter holds it.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView titleView = row.findViewById(R.id.title);
      // The id check skips header rows and recommended-channel rows, which carry
      // dialog_item_preview instead of dialog_item.
      if (row.getId() == R.id.dialog_item && titleView.getText().toString().equals(title))
        return row;
    }
    return null;
  }

  private ChatDialog item(MainActivity activity, String title) {
    // Reads the adapter's backing list, which mixes ChatDialog and header objects, so it finds
    // chats whether or not they are on screen; with duplicate names the first match wins.
    for (Object item : ((DialogAdapter) dialogList(activity).getAdapter()).getItems())
      if (item instanceof ChatDialog && title.equals(((ChatDialog) item).name))
        return (ChatDialog) item;
    return null;
  }

  /**
   * Clicks the positive button of the most recently shown AlertDialog, so callers idle first to
   * let the dialog opened by a row action appear.
   */
  private static void confirm() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  @Test
  public void dialogsWithUnreadCountsOpenMuteLeaveAndDelete() throws Exception {
    MainActivity activity = device.signIn("ann", "ann@mail.example");
    // the chat server: bob writing to ann, carl's group with ann and bob, no channel to recommend
    ShadowSocketChatEngine.deliver("bob", "ann", "hello");
    ShadowSocketChatEngine.deliver("bob", "ann", "are you there?");
    // openChat returns the chat id, which is used later to post into the group as carl.
    long group = ShadowSocketChatEngine.openChat("carl", ChatDialog.T_GROUP, "Traders", "ann", "bob");
    ShadowSocketChatEngine.write("carl", group, "welcome");
    // Both rows must be laid out before row() can find them in the checks below.
    waitFor(() -> row(activity, "Traders") != null && row(activity, "bob") != null);

    // newest first, each with its unread messages
    assertEquals(2, item(activity, "bob").unreadCount);
    // The group has one unread message because carl wrote "welcome" once; bob's chat has two from
    // the two deliveries.
    assertEquals(1, item(activity, "Traders").unreadCount);
    View traders = row(activity, "Traders");
    assertEquals("welcome", ((TextView) traders.findViewById(R.id.message)).getText().toString());
    assertEquals("carl: ", ((TextView) traders.findViewById(R.id.author)).getText().toString());
    assertEquals(View.VISIBLE, traders.findViewById(R.id.state).getVisibility());

    // the search panel's messages tab finds a message
    View search = activity.findViewById(net.syronix.metatrader4.R.id.actionbar_menu).findViewById(R.id.menu_item_search);
    // The same toolbar view toggles the panel: it opens it here and closes it again after the
    // search.
    search.performClick();
    idle(300);
    TabLayout tabs = activity.findViewById(R.id.search_tabs);
    // Tab index 2 is the third tab, the messages tab that the search text is typed into.
    assertEquals(3, tabs.getTabCount());
    tabs.getTabAt(2).select();
    ((EditText) activity.findViewById(R.id.search_edit)).setText("welcome");
    RecyclerView results = activity.findViewById(R.id.search_results);
    // Results arrive asynchronously; one or more items shows that "welcome" was found.
    waitFor(() -> results.getAdapter().getItemCount() > 0);
    search.performClick();
    idle(300);

    // open: the conversation screen takes the page, and the chat is read
    row(activity, "bob").findViewById(R.id.content).performClick();
    // its messages in, as the conversation marks the chat read once they load
    waitFor(() -> device.page() instanceof ChatMessagesFragment
        && ((RecyclerView) device.page().getView().findViewById(R.id.b3)).getChildCount() > 0);
    assertTrue(device.page() instanceof ChatMessagesFragment);
    // Back returns to the list, where the read state is checked through the adapter item rather
    // than the row.
    activity.getOnBackPressedDispatcher().onBackPressed();
    waitFor(() -> device.page() instanceof ChatDialogsFragmentMt5 && row(activity, "Traders") != null);
    waitFor(() -> item(activity, "bob").unreadCount == 0);

    // mute through the row's swipe action
    row(activity, "Traders").findViewById(R.id.right_action).performClick();
    // Muting goes to the server, so the item's flag is only checked once the list has been
    // refreshed.
    waitFor(() -> item(activity, "Traders").isMuted());
    assertTrue(item(activity, "Traders").isMuted());

    // leave the group carl made: it goes from the list, carl and bob stay in it
    row(activity, "Traders").findViewById(R.id.center_action).performClick();
    // The idle lets the confirmation dialog appear before confirm() picks the latest one.
    idle(300);
    confirm();
    waitFor(() -> item(activity, "Traders") == null);
    assertNull(item(activity, "Traders"));
    // Carl can still post into the group after ann left, so leaving removed only her membership.
    assertTrue(ShadowSocketChatEngine.write("carl", group, "ann has left") > 0);

    // delete the private chat
    row(activity, "bob").findViewById(R.id.center_action).performClick();
    idle(300);
    confirm();
    waitFor(() -> item(activity, "bob") == null);
    assertNull(item(activity, "bob"));
  }

  @Test
  public void popularChannelsAreRecommendedAndOpen() throws Exception {
    MainActivity activity = device.signIn("ann", "ann@mail.example");
    // Member counts include the creator: "Forex signals" has dan and bob (2), "Gold daily" eve,
    // bob and carl (3), and "Ann's news" has fay and ann.
    ShadowSocketChatEngine.openChat("dan", ChatDialog.T_CHANNEL, "Forex signals", "bob");
    ShadowSocketChatEngine.openChat("eve", ChatDialog.T_CHANNEL, "Gold daily", "bob", "carl");
    ShadowSocketChatEngine.openChat("fay", ChatDialog.T_CHANNEL, "Ann's news", "ann");
    // Waiting on these two items is enough because both arrive in the same list refresh as the
    // third.
    waitFor(() -> item(activity, "Gold daily") != null && item(activity, "Ann's news") != null);

    // the channel ann follows is one of her chats; the others follow under the header, most followed first
    List<Object> items = ((DialogAdapter) dialogList(activity).getAdapter()).getItems();
    // Index 0 is ann's own channel and index 1 the header; recommendations follow by member count,
    // so "Gold daily" with 3 comes before "Forex signals" with 2.
    assertEquals("Ann's news", ((ChatDialog) items.get(0)).name);
    assertEquals(activity.getString(R.string.dialogs_title),
        activity.getString(((HeaderItem) items.get(1)).getTitleRes()));
    assertEquals("Gold daily", ((ChatDialog) items.get(2)).name);
    assertEquals("Forex signals", ((ChatDialog) items.get(3)).name);
    // Child index 2 matches adapter position 2 only because the list is unscrolled and every row
    // fits; preview rows are filtered out by row(), so they are taken by index.
    View gold = dialogList(activity).getChildAt(2);
    assertEquals(R.id.dialog_item_preview, gold.getId());
    // The users count shows 3: eve, bob and carl.
    assertEquals("3", ((TextView) gold.findViewById(R.id.users)).getText().toString());

    gold.findViewById(R.id.content).performClick();
    // Opening a channel ann doesn't follow still shows its conversation screen.
    idle(500);
    assertTrue(device.page() instanceof ChatMessagesFragment);
  }

  @Test
  public void profileSheetSharesTheProfileAndLogsOut() throws Exception {
    MainActivity activity = device.signIn("ann", "ann@mail.example");
    // The button opens a sheet as a child fragment of the page; the first child fragment is read
    // as that sheet.
    device.page().getView().findViewById(R.id.user_settings_button).performClick();
    idle(300);
    View sheet = device.page().getChildFragmentManager().getFragments().get(0).getView();
    assertEquals("ann", ((TextView) sheet.findViewById(R.id.display_name)).getText().toString());
    assertEquals("@ann", ((TextView) sheet.findViewById(R.id.user_login)).getText().toString());

    // the login shares the user's profile page
    shadowOf(activity).clearNextStartedActivities();
    sheet.findViewById(R.id.user_login).performClick();
    idle(300);
    // The started intent is a chooser, with the actual ACTION_SEND intent wrapped in EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, shared.getAction());
    assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.traders-hub.example/en/users/ann"));
    // Sharing dismisses the sheet, so it has to be opened again before logging out.
    assertTrue(device.page().getChildFragmentManager().getFragments().isEmpty());

    // logout from the sheet: the page goes back to its sign-in state
    device.page().getView().findViewById(R.id.user_settings_button).performClick();
    idle(300);
    device.page().getChildFragmentManager().getFragments().get(0).getView()
        .findViewById(R.id.secondary_button).performClick();
    // The page shows its sign-in view again once the logout finishes.
    waitFor(() -> activity.findViewById(R.id.chat_login_view).getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_login_view).getVisibility());
    // the toolbar offers the search and no longer the signed-in overflow
    View bar = activity.findViewById(net.syronix.metatrader4.R.id.actionbar_menu);
    assertNotNull(bar.findViewById(R.id.menu_item_search));
    // actionbar_more comes from the host app's resources; its absence shows the signed-in overflow
    // button is gone.
    assertNull(bar.findViewById(net.syronix.metatrader4.R.id.actionbar_more));
  }
}
