/*
 * Tests of the chat properties screen: editing a channel's fields, changing members' roles,
 * banning, muting and leaving. Helpers share activity and chats, and signIn must run first because
 * it fills both. chats is read by reflection from the page's accountManager field, so results are
 * checked in the repository the UI writes to rather than in views. openInfo moves from the list
 * through the conversation to the info screen, and backToList presses back until the list returns.
 */
package net.syronix.channels;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ChatRepository;

@RunWith(RobolectricTestRunner.class)
public class ChatPropertiesTest {
  @Rule public final ChatDevice device = new ChatDevice();

  private MainActivity activity;
  private ChatRepository chats;

  private void signIn() throws Exception {
    activity = device.signIn("ann", "ann@mail.example");
    // The field is read by its name, so renaming accountManager in the page breaks every test
    // here.
    chats = ReflectionHelpers.getField(device.page(), "accountManager");
  }

  /** Opens the chat's conversation from the list, then its info through the toolbar's menu. */
  private View openInfo(long chatId) throws Exception {
    // Waits until the repository has the chat that was created on the server.
    waitFor(() -> chats.getDialogById(chatId) != null);
    ((ChatDialogsBaseFragment) device.page()).openChatScreen(chats.getDialogById(chatId));
    // Opening the chat from the list shows its conversation before the info button is available.
    waitFor(() -> device.page() instanceof ChatMessagesFragment);
    // The info button sits on the host app's toolbar menu view.
    activity.findViewById(net.syronix.metatrader4.R.id.actionbar_menu).findViewById(R.id.info).performClick();
    waitFor(() -> device.page() instanceof ChatPropertiesFragment);
    return device.page().getView();
  }

  /** The row of the list whose view with the id shows the text, or null. */
  private static View row(RecyclerView list, int textId, String text) {
    // Only laid-out rows are scanned; contentEquals compares the CharSequence directly, and rows
    // without the view are skipped.
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView view = list.getChildAt(i).findViewById(textId);
      if (view != null && text.contentEquals(view.getText())) return list.getChildAt(i);
    }
    return null;
  }

  /** Picks the entry of the properties screen's menu (the toolbar's menu button). */
  private void menu(String entry) {
    // The menu opens as a popup window, which is read from the application's shadow as the latest
    // one; the entry is then found by its title and clicked.
    activity.findViewById(net.syronix.metatrader4.R.id.actionbar_menu).findViewById(R.id.menu_action_id).performClick();
    idle(300);
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    row(popup.getContentView().findViewById(R.id.item_list), R.id.title, entry).performClick();
    idle(300);
  }

  /** The role the member with the login holds in the chat. */
  private int role(long chatId, String login) {
    // getDialogUser fills role[0] as an out parameter; a login that isn't a member gives -1.
    for (int i = 0; i < chats.getDialogUsersCount(chatId); i++) {
      int[] role = new int[1];
      if (login.equals(chats.getDialogUser(chatId, i, role).login)) return role[0];
    }
    return -1;
  }

  /** The chat of the user's list with the name, or null. */
  private ChatDialog mine(String name) {
    // Scans the user's own list by name, so it shows whether she still has the chat, unlike a
    // lookup by id.
    for (int i = 0; i < chats.getDialogsCount(); i++)
      if (name.equals(chats.getDialogAt(i).name)) return chats.getDialogAt(i);
    return null;
  }

  private void backToList() throws Exception {
    // Each back press is followed by an idle so the page can change before it is checked again.
    while (!(device.page() instanceof ChatDialogsFragmentMt5)) {
      activity.getOnBackPressedDispatcher().onBackPressed();
      idle(300);
    }
  }

  @Test
  public void editNameDescriptionLanguageInviteLinkAndVisibility() throws Exception {
    signIn();
    // Ann creates the channel, so she may edit it.
    long channel = ShadowSocketChatEngine.openChat("ann", ChatDialog.T_CHANNEL, "Signals", "bob");
    View screen = openInfo(channel);
    // The form's fields are added asynchronously after the screen opens.
    waitFor(() -> screen.findViewById(R.id.name_input) != null);
    // Before any edit the save button is hidden.
    assertEquals(View.GONE, screen.findViewById(R.id.save_button).getVisibility());

    ((TextInput) screen.findViewById(R.id.name_input)).setText("Gold signals");
    ((EditText) screen.findViewById(R.id.description_input)).setText("Daily gold setups");
    // the language list opens over the screen and hands the choice back
    screen.findViewById(R.id.language_field).performClick();
    // Picking the language opens a separate page that replaces the properties screen.
    waitFor(() -> device.page() instanceof LanguageListFragment);
    row(device.page().getView().findViewById(R.id.language_list), R.id.title, "German").performClick();
    waitFor(() -> device.page() instanceof ChatPropertiesFragment);
    // The form is read afresh from the returned page instead of reusing screen.
    View form = device.page().getView();
    waitFor(() -> form.findViewById(R.id.invite_link_input) != null);
    assertEquals("German", ((TextView) form.findViewById(R.id.language_field).findViewById(R.id.value)).getText().toString());
    ((EditText) form.findViewById(R.id.invite_link_input)).setText("gold_signals");
    form.findViewById(R.id.save_button).performClick();
    // The new name serves as the sign that the save has reached the repository.
    waitFor(() -> "Gold signals".equals(chats.getDialogById(channel).name));
    ChatDialog saved = chats.getDialogById(channel);
    assertEquals("Daily gold setups", saved.description);
    assertEquals("gold_signals", saved.inviteLink);
    assertEquals(0x07, saved.language);
    assertTrue(saved.isPublic());

    // made private, the channel loses its invite link
    form.findViewById(R.id.public_check).performClick();
    // Unchecking public hides the invite link field at once, without waiting for the server.
    assertEquals(View.GONE, form.findViewById(R.id.invite_link_layout).getVisibility());
    form.findViewById(R.id.save_button).performClick();
    waitFor(() -> !chats.getDialogById(channel).isPublic());
    assertFalse(chats.getDialogById(channel).isPublic());
    // Once private, the channel's invite link is the empty string.
    assertEquals("", chats.getDialogById(channel).inviteLink);
    // The renamed channel is still in ann's list under its new name.
    assertEquals("Gold signals", mine("Gold signals").name);
  }

  @Test
  public void membersMadeModeratorAndAdminAndABannedUserCannotPost() throws Exception {
    signIn();
    // Ann creates the group with bob and carl.
    long group = ShadowSocketChatEngine.openChat("ann", ChatDialog.T_GROUP, "Traders", "bob", "carl");
    View screen = openInfo(group);
    RecyclerView members = screen.findViewById(R.id.members_list);
    // the members follow the form
    waitFor(() -> members.getAdapter().getItemCount() == 4);
    // Scrolling to the last position lays out bob's and carl's rows so row() can find them.
    members.scrollToPosition(3);
    idle(300);

    row(members, R.id.login, "bob").performClick();
    // Clicking a member opens a dialog of items; the item index picked decides the role, which is
    // then checked in the repository.
    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
    waitFor(() -> role(group, "bob") == 3);
    assertEquals(3, role(group, "bob"));
    row(members, R.id.login, "carl").performClick();
    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
    waitFor(() -> role(group, "carl") == 7);
    assertEquals(7, role(group, "carl"));

    // ban bob from his private chat's info: the server refuses his posts until he is unbanned
    backToList();
    // Bob's message gives ann a private chat named after him.
    ShadowSocketChatEngine.deliver("bob", "ann", "hi");
    waitFor(() -> mine("bob") != null);
    openInfo(mine("bob").id);
    menu("Ban user");
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The banned user shows up in getChatUsers, which empties again on unban.
    waitFor(() -> !chats.getChatUsers().isEmpty());
    assertEquals("bob", chats.getChatUsers().get(0).login);
    // Both the private delivery and a post to the group return 0 while bob is banned.
    assertEquals(0, ShadowSocketChatEngine.deliver("bob", "ann", "spam"));
    assertEquals(0, ShadowSocketChatEngine.write("bob", group, "spam"));

    // Unbanning goes through the menu without a confirmation dialog.
    menu("Unban user");
    waitFor(() -> chats.getChatUsers().isEmpty());
    // After the unban bob's delivery is accepted again.
    assertTrue(ShadowSocketChatEngine.deliver("bob", "ann", "sorry") > 0);
  }

  @Test
  public void muteLeaveAndDelete() throws Exception {
    signIn();
    // Carl creates "Desk", so ann is only a member there.
    long desk = ShadowSocketChatEngine.openChat("carl", ChatDialog.T_GROUP, "Desk", "ann", "bob");
    // Ann creates "Notes", which makes her its author.
    long own = ShadowSocketChatEngine.openChat("ann", ChatDialog.T_GROUP, "Notes", "bob");

    // a member mutes carl's group, then leaves it: carl and bob stay in it
    View screen = openInfo(desk);
    // The mute checkbox is part of the form that loads after the screen opens.
    waitFor(() -> screen.findViewById(R.id.muted_check) != null);
    screen.findViewById(R.id.muted_check).performClick();
    screen.findViewById(R.id.save_button).performClick();
    // Mute is saved through the save button and then read back from the repository.
    waitFor(() -> chats.getDialogById(desk).isMuted());
    assertTrue(chats.getDialogById(desk).isMuted());
    menu("Leave chat");
    // Leaving returns to the list, and the chat leaves ann's list.
    waitFor(() -> mine("Desk") == null && device.page() instanceof ChatDialogsFragmentMt5);
    assertNull(mine("Desk"));
    // Bob can still post, so the group outlives ann's leaving.
    assertTrue(ShadowSocketChatEngine.write("bob", desk, "still here") > 0);

    // the author leaving deletes the chat for everyone
    openInfo(own);
    // Here ann is the author, so leaving removes the chat itself.
    menu("Leave chat");
    waitFor(() -> chats.getDialogById(own) == null && device.page() instanceof ChatDialogsFragmentMt5);
    assertNull(chats.getDialogById(own));
    // The server refuses bob's post into the removed chat.
    assertEquals(0, ShadowSocketChatEngine.write("bob", own, "anyone?"));
  }
}
