package unnamed;

import android.app.Activity;
import android.os.Bundle;

import net.syronix.channels.ChatDialog;
import net.syronix.metatrader4.R;

/**
 * Opens a chat's information screen, and keeps the chat engine told which chat is on screen.
 */
public class ChatNavigator implements ChatNotifier {
    private final ChatRepository chatRepository;
    private final PageController pageController;

    public ChatNavigator(ChatRepository chatRepository, PageController pageController) {
        this.chatRepository = chatRepository;
        this.pageController = pageController;
    }

    /**
     * Opens the chat's properties (the nav_chat_properties destination, which reads "chat_id") in
     * the main panel.
     */
    public void open(Activity activity, ChatDialog dialog, boolean transit) {
        // Without an activity or a chat, nothing is opened.
        if (activity == null || dialog == null) {
            return;
        }
        Bundle args = new Bundle();
        // The properties destination reads this key, and ChatTarget writes the same one.
        args.putLong("chat_id", dialog.id);
        pageController.requestPage(R.id.content, R.id.nav_chat_properties, args, null);
    }

    /**
     * The chat on screen is the engine's current chat, so that its messages are marked read and
     * not notified; leaving it clears the current chat.
     */
    @Override
    public void setChatVisible(Activity activity, ChatDialog dialog, boolean visible) {
        // An id of 0 means no chat, so hiding the screen, or passing a null dialog, clears the
        // engine's current chat.
        chatRepository.selectDialog(visible && dialog != null ? dialog.id : 0);
    }
}
