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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.web.ChatAccounts;
import standin.web.ComplaintService;
import standin.web.PushBindService;
import unnamed.ChatUsersDialogFragment;
import unnamed.CropDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ChatCreateTest {
  @Rule public final HostDevice device = new HostDevice();

  private ActivityController<MainActivity> app;
  private MainActivity activity;

  @After
  public void closeApp() {
    if (app != null)
      app.pause().stop().destroy();
  }

  @Before
  public void resetServices() {
    ChatAccounts.reset();
    PushBindService.reset();
    ComplaintService.reset();
  }

  private Fragment page() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  private ChatLoginDialog loginDialog() {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(net.syronix.metatrader4.R.id.content);
    for (Fragment f : host.getChildFragmentManager().getFragments())
      if (f instanceof ChatLoginDialog) return (ChatLoginDialog) f;
    return null;
  }

  /** Registers and signs in "ann" on the chat page, then opens the new-chat screen from its menu. */
  private void openNewChat() throws Exception {
    app = Robolectric.buildActivity(MainActivity.class).setup();
    activity = app.get();
    idle(1000);
    activity.findViewById(net.syronix.metatrader4.R.id.bottom_bar_chat).performClick();
    idle(500);
    activity.findViewById(R.id.sign_up_button).performClick();
    idle(500);
    View dialog = loginDialog().getView();
    ((EditText) dialog.findViewById(R.id.login_edit)).setText("ann");
    ((EditText) dialog.findViewById(R.id.email_edit)).setText("ann@mail.example");
    dialog.findViewById(R.id.register_button).performClick();
    waitFor(() -> !ChatAccounts.mailTo("ann@mail.example").isEmpty()
        && dialog.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE);
    ((EditText) dialog.findViewById(R.id.password_edit)).setText(ChatAccounts.mailTo("ann@mail.example").get(0).password);
    dialog.findViewById(R.id.sign_in_button).performClick();
    waitFor(() -> loginDialog() == null && activity.findViewById(R.id.chat_login_view).getVisibility() == View.GONE);
    activity.findViewById(R.id.actionbar_more).performClick();
    idle(300);
    List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
    ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if (menu.getAdapter().getItemId(i) == R.id.menu_item_add)
        menu.performItemClick(null, i, R.id.menu_item_add);
    }
    waitFor(() -> page() instanceof ChatCreateFragmentNew);
  }

  /** The page of the new-chat screen: 0 channel, 1 group, 2 private chat. */
  private View tab(int index) throws Exception {
    ((com.google.android.material.tabs.TabLayout) page().getView().findViewById(R.id.create_chat_tabs)).getTabAt(index).select();
    idle(300);
    ViewGroup pager = page().getView().findViewById(R.id.create_chat_pager);
    for (int i = 0; i < pager.getChildCount(); i++) {
      View p = pager.getChildAt(i);
      boolean channel = p.findViewById(R.id.username) != null, chat = p.findViewById(R.id.search_input) != null;
      if (index == 0 ? channel : index == 2 ? chat : !channel && !chat) return p;
    }
    throw new AssertionError("no page " + index);
  }

  /** The chat that the conversation screen shows once the new chat is made, back on the home list afterwards. */
  private ChatDialog openedChat(String name) throws Exception {
    waitFor(() -> page() instanceof ChatMessagesFragment);
    long id = page().getArguments().getLong("chat_id");
    activity.getOnBackPressedDispatcher().onBackPressed();
    waitFor(() -> page() instanceof ChatDialogsFragmentMt5 && homeItem(name) != null);
    ChatDialog chat = homeItem(name);
    assertEquals(id, chat.id);
    return chat;
  }

  private ChatDialog homeItem(String name) {
    RecyclerView list = page().getView().findViewById(R.id.chat_dialogs_recycler_view);
    for (Object item : ((DialogAdapter) list.getAdapter()).getItems())
      if (item instanceof ChatDialog && name.equals(((ChatDialog) item).name))
        return (ChatDialog) item;
    return null;
  }

  @Test
  public void groupWithAMemberAndACroppedAvatar() throws Exception {
    ShadowSocketChatEngine.signUp("bob");
    openNewChat();
    View group = tab(1);
    ((EditText) group.findViewById(R.id.chat_title)).setText("Traders");

    // the avatar: an image picked, then cropped in the crop dialog
    File image = new File(activity.getCacheDir(), "face.png");
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
    group.findViewById(R.id.avatar).performClick();
    idle(300);
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    idle(500);
    CropDialogFragment crop = (CropDialogFragment) page().getChildFragmentManager().findFragmentByTag("CropDialogFragment");
    crop.getView().findViewById(R.id.save_button).performClick();
    idle(300);

    // a member found by name in the users dialog and ticked
    group.findViewById(R.id.selected_users).performClick();
    idle(300);
    ChatUsersDialogFragment users = (ChatUsersDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatUsersDialogFragment");
    ((EditText) users.getView().findViewById(R.id.search_edit)).setText("bob");
    RecyclerView found = users.getView().findViewById(R.id.users_list);
    waitFor(() -> found.getChildCount() == 1);
    found.getChildAt(0).findViewById(R.id.user_checkbox).performClick();
    users.getView().findViewById(R.id.invite_button).performClick();
    idle(300);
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
    channel.findViewById(R.id.create_button).performClick();
    idle(500);
    assertTrue(page() instanceof ChatCreateFragmentNew);
    assertNull(ShadowToast.getLatestToast());

    ((EditText) channel.findViewById(R.id.chat_title)).setText("Gold daily");
    ((EditText) channel.findViewById(R.id.chat_description)).setText("Signals for gold");
    channel.findViewById(R.id.create_button).performClick();
    ChatDialog chat = openedChat("Gold daily");
    assertEquals(ChatDialog.T_CHANNEL, chat.type);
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
    found.performItemClick(null, 0, 0);
    ChatDialog opened = openedChat("carl");
    assertEquals(ChatDialog.T_PRIVATE, opened.type);
    assertEquals(Arrays.asList("ann", "carl"), ShadowSocketChatEngine.members(opened.id));
  }
}
