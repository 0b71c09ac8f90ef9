/*
 * Callback interface with one method that receives a ChatDialogsFragmentMt5 fragment.
 */
package unnamed;

import net.syronix.channels.ChatDialogsFragmentMt5;

public interface ChatDialogsFragmentListener
{
    void onChatDialogsFragment(ChatDialogsFragmentMt5 fragment);
}
