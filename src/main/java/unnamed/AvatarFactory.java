/*
 * Builds letter avatars for a chat or a user from the repository's bitmap and a name. A null chat
 * or user gives a drawable with no bitmap, no name and empty letters. The three Drawable-typed
 * methods only forward to the matching create overload.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatUser;

/**
 * Makes the avatar drawable of a chat or a user: its cached picture, or its initials.
 */
public final class AvatarFactory {

    private AvatarFactory() {
    }

    public static LetterAvatarDrawable create(Context context, ChatRepository repository, ChatDialog dialog) {
        // The repository is asked only for a non-null dialog.
        Bitmap bitmap = dialog == null ? null : repository.getDialogAvatar(dialog, true);
        String name = dialog == null ? null : dialog.name;
        return new LetterAvatarDrawable(context, firstLetter(name), name, bitmap);
    }

    public static LetterAvatarDrawable create(Context context, ChatRepository repository, ChatUser user) {
        Bitmap bitmap = user == null ? null : repository.getUserAvatar(user, true);
        String name = user == null ? null : InitialsFormatter.displayName(user);
        String initials = user == null ? null : InitialsFormatter.initials(user);
        // Stored initials win; when they are empty the first character of the display name is
        // used, e.g. empty initials and name "Anna" give "A".
        return new LetterAvatarDrawable(context, TextUtils.isEmpty(initials) ? firstLetter(name) : initials, name, bitmap);
    }

    public static Drawable createAvatar(Context context, ChatRepository repository, ChatUser user) {
        return create(context, repository, user);
    }

    public static Drawable forDialog(Context context, ChatRepository repository, ChatDialog dialog) {
        return create(context, repository, dialog);
    }

    public static Drawable forUser(Context context, ChatRepository repository, ChatUser user) {
        return create(context, repository, user);
    }

    /**
     * An empty or null name gives an empty string rather than failing on substring.
     */
    private static String firstLetter(String name) {
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
    }
}
