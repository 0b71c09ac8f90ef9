/*
 * Binds a chat, loads its avatar from the repository and draws a letter placeholder until the
 * avatar arrives.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import net.syronix.channels.ChatDialog;

/**
 * Loads a chat's avatar; the chat's initial stands in until it is there.
 */
public class ChatDialogRequest extends AvatarImageRequest<ChatDialogRequest> {
    private ChatDialog chat;

    public ChatDialogRequest bind(ChatDialog chat) {
        this.chat = chat;
        return this;
    }

    @Override
    protected Bitmap loadBitmap() {
        return repository.getDialogAvatar(chat, true);
    }

    @Override
    protected Drawable placeholder(ImageView view) {
        String name = chat == null ? null : chat.name;
        // An empty or null name, or no chat at all, gives an empty letter; the chat's id as text
        // is passed along with it, or null when no chat is bound.
        String letter = TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
        return new LetterAvatarDrawable(view.getContext(), letter, chat == null ? null : String.valueOf(chat.id));
    }
}
