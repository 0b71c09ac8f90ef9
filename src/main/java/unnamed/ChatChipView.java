package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.syronix.channels.ChatUser;

/**
 * Chip for a selected user in the group constructor: the user's avatar and display name. The user
 * is kept as the view's tag, so a click handler can read back which user the chip stands for.
 */
public class ChatChipView extends TextView {

    private final ChatRepository repository;

    public ChatChipView(Context context, ChatRepository repository) {
        super(context);
        this.repository = repository;
        setGravity(Gravity.CENTER_VERTICAL);
        // 4 dp, converted to pixels for this screen, separates the avatar from the name.
        setCompoundDrawablePadding((int) DisplayUtils.dpToPx(4, context.getResources()));
        setClickable(true);
    }

    /**
     * A null user leaves the previous user, tag and avatar in place.
     */
    public void setUser(ChatUser user) {
        if (user == null) {
            return;
        }
        setTag(user);
        setText(InitialsFormatter.displayName(user));
        // The avatar goes on the start side, so in right-to-left layouts it sits at the right.
        setCompoundDrawablesRelativeWithIntrinsicBounds(AvatarFactory.forUser(getContext(), repository, user), null, null, null);
    }
}
