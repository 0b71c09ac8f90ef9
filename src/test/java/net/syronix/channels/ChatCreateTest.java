/*
 * Robolectric tests of making each kind of chat from the new-chat screen. Each test signs a user
 * in through ChatDevice, opens the screen from the action-bar menu, fills one of its three pages
 * and presses create. openedChat then waits for the new conversation, goes back and checks that
 * the home list holds a chat of the same id, and the test checks its type and the members that
 * ShadowSocketChatEngine records.
 */
package net.syronix.channels;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatUsersDialogFragment;
import unnamed.CropDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ChatCreateTest {
  /**
   * The device rule supplies signIn, page() and the chat web stores that every helper here relies
   * on.
   */
  @Rule public final ChatDevice device = new ChatDevice();

  private MainActivity activity;

  /** Registers and signs in "ann" on the chat page, then opens the new-chat screen from its menu. */
  private void openNewChat() throws Exception {
    activity = device.signIn("ann", "ann@mail.example");
    activity.findViewById(R.id.actionbar_more).performClick();
    idle(300);
    // The overflow menu opens as a popup window, the newest window view, with its list two levels
    // down inside it.
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      // The item is found by id rather than position, so the menu's order does not matter.
      if (menu.getAdapter().getItemId(i) == R.id.menu_item_add)
        menu.performItemClick(null, i, R.id.menu_item_add);
    }
    waitFor(() -> device.page() instanceof ChatCreateFragmentNew);
  }

  /** The page of the new-chat screen: 0 channel, 1 group, 2 private chat. */
  private View tab(int index) throws Exception {
    ((com.google.android.material.tabs.TabLayout) device.page().getView().findViewById(R.id.create_chat_tabs)).getTabAt(index).select();
    idle(300);
    ViewGroup pager = device.page().getView().findViewById(R.id.create_chat_pager);
    // Pages are told apart by their fields rather than child order: the channel page has a
    // username field, the private page a search input, the group page neither.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View p = pager.getChildAt(i);
      boolean channel = p.findViewById(R.id.username) != null, chat = p.findViewById(R.id.search_input) != null;
      if (index == 0 ? channel : index == 2 ? chat : !channel && !chat) return p;
    }
    throw new AssertionError("no page " + index);
  }

  /** The chat that the conversation screen shows once the new chat is made, back on the home list afterwards. */
  private ChatDialog openedChat(String name) throws Exception {
    waitFor(() -> device.page() instanceof ChatMessagesFragment);
    // The id is read from the conversation's arguments before leaving it, then matched against the
    // home entry to prove it is the same chat.
    long id = device.page().getArguments().getLong("chat_id");
    activity.getOnBackPressedDispatcher().onBackPressed();
    // The home list may show the new chat later than the page appears, so both are awaited.
    waitFor(() -> device.page() instanceof ChatDialogsFragmentMt5 && homeItem(name) != null);
    ChatDialog chat = homeItem(name);
    assertEquals(id, chat.id);
    return chat;
  }

  private ChatDialog homeItem(String name) {
    RecyclerView list = device.page().getView().findViewById(R.id.chat_dialogs_recycler_view);
    // The list holds other item kinds as well, so only a ChatDialog with the matching name counts;
    // null while none is shown.
    for (Object item : ((DialogAdapter) list.getAdapter()).getItems())
      if (item instanceof ChatDialog && name.equals(((ChatDialog) item).name))
        return (ChatDialog) item;
    return null;
  }

  @Test
  public void groupWithAMemberAndACroppedAvatar() throws Exception {
    // The member must exist on the chat server before the users dialog can find it.
    ShadowSocketChatEngine.signUp("bob");
    openNewChat();
    View group = tab(1);
    ((EditText) group.findViewById(R.id.chat_title)).setText("Traders");

    // the avatar: an image picked, then cropped in the crop dialog
    File image = new File(activity.getCacheDir(), "face.png");
    // A 300 by 200 picture, so a square 512 avatar on the server can only come from the crop and
    // its scaling.
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
    group.findViewById(R.id.avatar).performClick();
    idle(300);
    // The avatar click starts a picker for a result; the test answers that same intent with the
    // file's URI, as a picker would.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    idle(500);
    // The crop dialog is among the page's child fragments, while the users dialog below belongs to
    // the activity.
    CropDialogFragment crop = (CropDialogFragment) device.page().getChildFragmentManager().findFragmentByTag("CropDialogFragment");
    crop.getView().findViewById(R.id.save_button).performClick();
    idle(300);

    // a member found by name in the users dialog and ticked
    group.findViewById(R.id.selected_users).performClick();
    idle(300);
    ChatUsersDialogFragment users = (ChatUsersDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatUsersDialogFragment");
    ((EditText) users.getView().findViewById(R.id.search_edit)).setText("bob");
    RecyclerView found = users.getView().findViewById(R.id.users_list);
    // The search answers asynchronously, so the single row is awaited before it is ticked.
    waitFor(() -> found.getChildCount() == 1);
    found.getChildAt(0).findViewById(R.id.user_checkbox).performClick();
    users.getView().findViewById(R.id.invite_button).performClick();
    idle(300);
    // The selected-users field then shows the ticked login.
    assertEquals("bob", ((TextView) group.findViewById(R.id.selected_users)).getText().toString());

    group.findViewById(R.id.create_button).performClick();
    ChatDialog chat = openedChat("Traders");
    assertEquals(ChatDialog.T_GROUP, chat.type);
    assertEquals(Arrays.asList("ann", "bob"), ShadowSocketChatEngine.members(chat.id));
    // the chat server has the avatar: the crop, 512 pixels square
    waitFor(() -> NativeAvatar.getAvatar(chat.id, null, false, null) > 0);
    byte[] avatar = new byte[NativeAvatar.getAvatar(chat.id, null, false, null)];
    NativeAvatar.getAvatar(chat.id, null, false, avatar);
    BufferedImage stored = ImageIO.read(new ByteArrayInputStream(avatar));
    assertEquals(512, stored.getWidth());
    assertEquals(512, stored.getHeight());
  }

  @Test
  public void channelIsMadeOnlyWithAName() throws Exception {
    openNewChat();
    View channel = tab(0);
    // Create with an empty title must neither leave the screen nor show a toast.
    channel.findViewById(R.id.create_button).performClick();
    idle(500);
    assertTrue(device.page() instanceof ChatCreateFragmentNew);
    assertNull(ShadowToast.getLatestToast());

    ((EditText) channel.findViewById(R.id.chat_title)).setText("Gold daily");
    ((EditText) channel.findViewById(R.id.chat_description)).setText("Signals for gold");
    channel.findViewById(R.id.create_button).performClick();
    ChatDialog chat = openedChat("Gold daily");
    assertEquals(ChatDialog.T_CHANNEL, chat.type);
    // A channel starts with its creator as its only member.
    assertEquals(Arrays.asList("ann"), ShadowSocketChatEngine.members(chat.id));
  }

  @Test
  public void privateChatWithAUserFound() throws Exception {
    ShadowSocketChatEngine.signUp("carl");
    openNewChat();
    View chat = tab(2);
    ((EditText) chat.findViewById(R.id.search_input)).setText("car");
    ListView found = chat.findViewById(R.id.users_list);
    waitFor(() -> found.getAdapter().getCount() == 1);
    idle(500); // the search answers each change of the text; the last answer settles the list
    waitFor(() -> found.getAdapter().getCount() == 1);
    // Picking the found user makes a private chat named after that user.
    found.performItemClick(null, 0, 0);
    ChatDialog opened = openedChat("carl");
    assertEquals(ChatDialog.T_PRIVATE, opened.type);
    assertEquals(Arrays.asList("ann", "carl"), ShadowSocketChatEngine.members(opened.id));
  }
}
