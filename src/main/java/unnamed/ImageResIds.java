/*
 * Holds the img_done view id in a static constant, set at class initialization.
 */
package unnamed;

import net.syronix.channels.R;

public final class ImageResIds
{
  public static final int firstResId;

  static
  {
    firstResId = R.id.img_done;
  }
}
