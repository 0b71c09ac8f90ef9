/*
 * Drives the chat screen of the main activity under Robolectric. A signed-in user receives a
 * message pushed through the shadow socket engine and opens that dialog. Each test then acts on
 * rows through long-press popup menus. Helpers find rows by their visible text among the list's
 * attached children, so rows scrolled out of view read as missing, and each check waits with
 * waitFor until the expected child is laid out. The tests cover replying and deleting, a second
 * incoming message, copying and reporting, and sending a file, downloading it back, opening it and
 * forwarding it.
 */
package net.syronix.channels;

import static net.syronix.metatrader4.HostDevice.idle;
import static net.syronix.metatrader4.HostDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.syronix.channels.shadows.ShadowSocketChatEngine;
import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.web.ComplaintService;

@RunWith(RobolectricTestRunner.class)
public class ChatConversationTest {
  @Rule public final ChatDevice device = new ChatDevice();

  private MainActivity activity;

  /** Registers and signs in "ann" on the chat page, then "bob" of the chat server writes to her and she opens his chat. */
  private View openChatWithBob() throws Exception {
    activity = device.signIn("ann", "ann@mail.example");
    ShadowSocketChatEngine.deliver("bob", "ann", "Hello Ann");
    // The repository is read from the page's private field by reflection, so the test can wait
    // until the pushed message has created the dialog.
    unnamed.ChatRepository chats = ReflectionHelpers.getField(device.page(), "accountManager");
    waitFor(() -> chats.getDialogsCount() == 1);
    ((ChatDialogsBaseFragment) device.page()).openChatScreen(chats.getDialogAt(0));
    // Waits both for the page switch and for the first message's row, as neither is in place right
    // after the call.
    waitFor(() -> device.page() instanceof ChatMessagesFragment && row("Hello Ann") != null);
    return device.page().getView();
  }

  private RecyclerView messages() {
    return device.page().getView().findViewById(R.id.b3);
  }

  /** The row showing the text, or null. */
  private View row(String text) {
    RecyclerView list = messages();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView message = row.findViewById(R.id.message_text);
      // Rows that are attached but not visible are skipped, so they read as missing too.
      if (message != null && row.getVisibility() == View.VISIBLE && text.contentEquals(message.getText()))
        return row;
    }
    return null;
  }

  /** The card over the input row that shows the message being answered. */
  private static View replyPanel(View screen) {
    ViewGroup root = (ViewGroup) screen;
    for (int i = 0; i < root.getChildCount(); i++)
      if (root.getChildAt(i).getId() == R.id.reply_container) return root.getChildAt(i);
    return null;
  }

  private void send(View screen, String text) throws Exception {
    ((EditText) screen.findViewById(R.id.l2)).setText(text);
    screen.findViewById(R.id.e).performClick();
    // Returns only once the sent text shows as a row, so the next step sees the updated list.
    waitFor(() -> row(text) != null);
  }

  /** Long-presses the message's row and picks the entry of its menu. */
  private void menu(String text, String entry) {
    menu(row(text), entry);
  }

  private void menu(View row, String entry) {
    row.performLongClick();
    idle(500);
    // After the pause, the application's latest popup is taken as the menu just opened by the long
    // press.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    RecyclerView items = popup.getContentView().findViewById(R.id.menu_list);
    for (int i = 0; i < items.getChildCount(); i++) {
      if (entry.contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.menu_item_title)).getText())) {
        items.getChildAt(i).performClick();
        idle(500);
        return;
      }
    }
    // Only laid-out menu rows are searched; an entry missing from them fails the test with its
    // name.
    throw new AssertionError("no " + entry + " in the menu");
  }

  @Test
  public void sendReplyAndDeleteOwnMessage() throws Exception {
    View screen = openChatWithBob();

    send(screen, "Hi Bob");
    menu("Hello Ann", "Reply");
    // Picking Reply fills the panel above the input with the quoted message.
    assertEquals("Hello Ann", ((TextView) replyPanel(screen).findViewById(R.id.reply_text)).getText().toString());
    send(screen, "Sure");
    TextView quoted = row("Sure").findViewById(R.id.reply_text);
    assertEquals("Hello Ann", quoted.getText().toString());
    // Sending hides the panel again, and the new row quotes the answered message.
    assertEquals(View.GONE, replyPanel(screen).getVisibility());

    menu("Hi Bob", "Delete");
    // Deleting one's own message removes only that row; the reply sent after it stays.
    waitFor(() -> row("Hi Bob") == null && row("Sure") != null);
  }

  @Test
  public void messageFromSecondUserArrives() throws Exception {
    openChatWithBob();

    ShadowSocketChatEngine.deliver("bob", "ann", "Are you there?");
    waitFor(() -> row("Are you there?") != null);
    // An incoming row's title carries the sender's login.
    assertEquals("bob", ((TextView) row("Are you there?").findViewById(R.id.message_title)).getText().toString());
  }

  @Test
  public void copyAndReportMessage() throws Exception {
    openChatWithBob();

    menu("Hello Ann", "Copy");
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // Copy puts the message text as the first item of the primary clip.
    assertEquals("Hello Ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    menu("Hello Ann", "Report");
    // The report sheet is taken as the page's first child fragment.
    Fragment sheet = device.page().getChildFragmentManager().getFragments().get(0);
    View form = sheet.getView();
    ((com.google.android.material.tabs.TabLayout) form.findViewById(R.id.tab_layout)).getTabAt(0).select();
    ((EditText) form.findViewById(R.id.message_edit)).setText("Advertising");
    form.findViewById(R.id.button_send).performClick();
    // Waits until the complaint is recorded and the sheet has closed. Its fields then tie it to
    // the chat id from the page's arguments, the first tab as type 0, and the reported message
    // with its author.
    waitFor(() -> !ComplaintService.complaints().isEmpty() && !sheet.isAdded());
    ComplaintService.Complaint complaint = ComplaintService.complaints().get(0);
    assertEquals("chat", complaint.kind);
    assertEquals("ann", complaint.from);
    assertEquals(device.page().getArguments().getLong("chat_id"), complaint.targetId);
    assertEquals(0, complaint.type);
    assertEquals("Advertising", complaint.text);
    assertEquals("Hello Ann", complaint.fields.get("chatMessage"));
    assertEquals("bob", complaint.fields.get("chatMessageAuthorLogin"));
  }

  /** The attachment row of the file in the message list, or null. */
  private View fileRow(String name) {
    RecyclerView list = messages();
    for (int i = 0; i < list.getChildCount(); i++) {
      RecyclerView files = list.getChildAt(i).findViewById(R.id.files_list);
      for (int j = 0; files != null && j < files.getChildCount(); j++) {
        TextView title = files.getChildAt(j).findViewById(R.id.file_name);
        // Every child of a files list is expected to have a file name view; the title is not
        // null-checked.
        if (name.contentEquals(title.getText())) return files.getChildAt(j);
      }
    }
    return null;
  }

  @Test
  public void sendFileAndDownloadItBack() throws Exception {
    View screen = openChatWithBob();
    File notes = new File(device.getRoot(), "notes.txt");
    byte[] content = "Entry 1.1050, stop 1.1000".getBytes(StandardCharsets.UTF_8);
    Files.write(notes.toPath(), content);

    screen.findViewById(R.id.s).performClick();
    idle(500);
    Fragment choice = device.page().getChildFragmentManager().getFragments().get(0);
    // The attach button opens a choice sheet, and its third option starts a content picker for any
    // file.
    choice.getView().findViewById(R.id.third_option).performClick();
    idle(500);
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    // Answering the picker with a file URI puts the file in the draft list above the input.
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
    idle(500);
    RecyclerView draft = screen.findViewById(R.id.c3);
    assertEquals(View.VISIBLE, draft.getVisibility());
    screen.findViewById(R.id.e).performClick();
    // Ends only once the file row's size text holds no '/' character, after which the draft list
    // must be hidden.
    waitFor(() -> fileRow("notes.txt") != null
        && ((TextView) fileRow("notes.txt").findViewById(R.id.file_size)).getText().toString().indexOf('/') < 0);
    assertEquals(View.GONE, draft.getVisibility());

    fileRow("notes.txt").performClick();
    // Clicking a file that is not yet downloaded starts the download; the wait ends when its
    // download area is hidden.
    waitFor(() -> fileRow("notes.txt") != null
        && fileRow("notes.txt").findViewById(R.id.download_container).getVisibility() == View.GONE);
    // Empties the queue of started activities, so the next one read belongs to the click below.
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
      // the file picker opened before
    }
    fileRow("notes.txt").performClick();
    Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // the viewer gets the downloaded copy from the app's external files
    String shared = view.getData().getPath();
    // The viewer's path must begin with /external/, and the rest maps into the app's external
    // files directory; for example /external/x/notes.txt is read from that directory as
    // x/notes.txt.
    assertTrue(shared, shared.startsWith("/external/"));
    File opened = new File(activity.getExternalFilesDir(null), shared.substring("/external/".length()));
    assertArrayEquals(content, Files.readAllBytes(opened.toPath()));

    // Forward hands the same copy to the share sheet through the app's content provider
    View message = fileRow("notes.txt");
    while (message.getParent() != messages()) message = (View) message.getParent();
    menu(message, "Forward");
    Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // The chooser wraps the send intent in its EXTRA_INTENT, and the stream is read from there.
    Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", stream.getScheme());
    // Forwarding shares a content URI with the same path as the copy the viewer opened.
    assertEquals(shared, stream.getPath());
  }
}
