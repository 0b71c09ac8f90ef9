/*
 * Callback that is handed a ChatCropDialog through onCropResult.
 */
package unnamed;

import net.syronix.channels.ChatCropDialog;

public interface ChatCropListener
{
  void onCropResult(ChatCropDialog chatCropDialog);
}
