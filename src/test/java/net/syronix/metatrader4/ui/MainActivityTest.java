package net.syronix.metatrader4.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.trade.TradeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static Fragment page(MainActivity activity) {
    Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.content);
    List<Fragment> pages = host.getChildFragmentManager().getFragments();
    return pages.get(pages.size() - 1);
  }

  @Test
  public void opensOnTheQuotesPage() {
    MainActivity activity = start();

    assertTrue(page(activity) instanceof SelectedFragment);
    assertTrue(activity.findViewById(R.id.bottom_bar_quotes).isSelected());
  }

  @Test
  public void bottomBarTapSwitchesThePage() {
    MainActivity activity = start();

    activity.findViewById(R.id.bottom_bar_trade).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(page(activity) instanceof TradeFragment);
    assertTrue(activity.findViewById(R.id.bottom_bar_trade).isSelected());
    assertFalse(activity.findViewById(R.id.bottom_bar_quotes).isSelected());
  }
}
