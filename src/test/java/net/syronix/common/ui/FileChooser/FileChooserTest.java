/*
 * Drives FileChooserActivity under Robolectric through two lists. The places list picks a storage
 * root, and the content list walks the folders; the click and entries helpers read and click it by
 * each DrawerItem's title. The HostDevice rule mounts an empty external storage, so the folder
 * tree the test writes is the only content. The test checks that back returns to the parent
 * folder, and that picking a file finishes the activity with RESULT_OK and the file's Uri.
 */
package net.syronix.common.ui.FileChooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.syronix.metatrader4.HostDevice;
import net.syronix.metatrader4.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.DrawerItem;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
  /**
   * Before each test this mounts a fresh temporary folder as external storage, so the files
   * written below go there.
   */
  @Rule public final HostDevice device = new HostDevice();

  /**
   * The test sets this before either helper runs, and both helpers read its content list.
   */
  private FileChooserActivity chooser;

  /**
   * Clicks the first content row whose title equals the given one exactly, passing the position as
   * both position and id. It fails with an AssertionError when no row matches, for example when
   * the parent folder was never opened.
   */
  private void click(String title) {
    ListView list = chooser.findViewById(R.id.content_list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (title.equals(((DrawerItem) list.getAdapter().getItem(i)).title)) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no entry " + title);
  }

  /**
   * Returns the current row titles in adapter order, so comparing with a list also checks the
   * order and that no other entry is shown.
   */
  private List<String> entries() {
    ListView list = chooser.findViewById(R.id.content_list);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      titles.add(((DrawerItem) list.getAdapter().getItem(i)).title);
    }
    return titles;
  }

  @Test
  public void chooserWalksIntoAFolderAndBackAndReturnsTheChosenFile() throws Exception {
    File folder = new File(Environment.getExternalStorageDirectory(), "reports/2026");
    // mkdirs returns false for a folder that already exists, so this also asserts that the storage
    // started empty.
    assertTrue(folder.mkdirs());
    File statement = new File(folder, "statement.htm");
    Files.write(statement.toPath(), "<html>1001</html>".getBytes());

    chooser = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
    ListView places = chooser.findViewById(R.id.places_list);
    // Position 4 depends on the order of the places list, so a change in that order makes this
    // click open another place.
    places.performItemClick(null, 4, 4); // the device's storage
    click("reports");
    // Only 2026 is listed inside reports, because the storage holds nothing else.
    assertEquals(Collections.singletonList("2026"), entries());
    chooser.onBackPressed(); // back to the top of the storage
    assertTrue(entries().contains("reports"));

    click("reports");
    click("2026");
    // Choosing a file rather than a folder ends the chooser, and the shadow then holds the result
    // the activity set.
    click("statement.htm");
    ShadowActivity shadow = shadowOf(chooser);
    assertTrue(chooser.isFinishing());
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    assertEquals(Uri.fromFile(statement), shadow.getResultIntent().getData());
  }
}
