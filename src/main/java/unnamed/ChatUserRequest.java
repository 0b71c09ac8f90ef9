/*
 * Image request for one chat user: bind sets the user, loadBitmap asks the repository for that
 * user's avatar, and placeholder draws a letter avatar meanwhile.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import net.syronix.channels.ChatUser;

/**
 * Loads a chat user's avatar; the user's initial stands in until it is there.
 */
public class ChatUserRequest extends AvatarImageRequest<ChatUserRequest> {
    private ChatUser user;

    public ChatUserRequest bind(ChatUser user) {
        this.user = user;
        return this;
    }

    @Override
    protected Bitmap loadBitmap() {
        return repository.getUserAvatar(user, true);
    }

    @Override
    protected Drawable placeholder(ImageView view) {
        // The name falls back to the login when empty; with no user, or both empty, the letter is
        // an empty string, and the user id as text goes to the drawable, null without a user.
        String name = user == null ? null : (TextUtils.isEmpty(user.name) ? user.login : user.name);
        String letter = TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
        return new LetterAvatarDrawable(view.getContext(), letter, user == null ? null : String.valueOf(user.id));
    }
}
