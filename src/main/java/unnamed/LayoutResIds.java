/*
 * Holds three view ids, the main layout, chat-new and chat-save, as static constants.
 */
package unnamed;

import net.syronix.channels.R;

public final class LayoutResIds
{
  public static final int firstResId;
  public static final int secondResId;
  public static final int thirdResId;

  static
  {
    firstResId = R.id.layout_main;
    secondResId = R.id.chat_new;
    thirdResId = R.id.chat_save;
  }
}
