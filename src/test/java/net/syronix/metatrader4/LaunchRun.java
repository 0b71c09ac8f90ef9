/*
 * Runs as one JUnit test under the HostDevice rule with native graphics, so views really draw.
 * After MainActivity is set up, it lets the main looper run for two seconds. It then prints the
 * visible texts of the activity's window and of any other shown window over it, and renders the
 * decor view into a PNG under target.
 */
package net.syronix.metatrader4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.syronix.metatrader4.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Starts MT4Application and MainActivity as the host would, prints the screen's texts and writes its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {
  @Rule public final HostDevice device = new HostDevice();

  @Test
  public void run() throws Exception {
    // setup takes the activity through create, start and resume, so its views exist before the
    // idle.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    View decor = activity.getWindow().getDecorView();
    System.out.println("screen of " + activity.getClass().getName() + ":");
    printTexts(decor);
    // Each other shown window, such as a dialog or popup, is printed under its own heading, and
    // the decor is skipped because it was already printed.
    for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
      if (window != decor && window.isShown()) {
        System.out.println("over it:");
        printTexts(window);
      }
    }
    // The bitmap takes the decor's laid-out size, and a width or height of zero would make
    // createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File out = new File("target/screen.png");
    try (OutputStream os = new FileOutputStream(out)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("picture: " + out.getAbsolutePath());
  }

  /**
   * Walks the views depth-first and stops at any view that is not VISIBLE, so hidden or gone
   * subtrees print nothing. Empty TextViews are skipped as well.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
