/*
 * A clickable frame that inflates a layout holding an icon image and a title text, shows a
 * placeholder icon until a user is supplied, and then shows that user's icon and display text. All
 * three constructors end in setupUi, so the child views exist before setUser can run.
 */
package net.syronix.metatrader4.ui.chat.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.ChatUser;
import net.syronix.metatrader4.ui.chat.ChatDialogsAdapter;

public class ChatUserIcon extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;

    public ChatUserIcon(Context context) {
        super(context);
        setupUi(context);
    }

    public ChatUserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public ChatUserIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(context);
    }

    private void setupUi(Context context) {
        // Inflating with this frame as root attaches the layout's children here, which is what
        // lets the findViewById calls below find them.
        View.inflate(context, R.layout.record_chat_user_icon, this);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title_name);

        // The adapter call is skipped in a tool preview, where isInEditMode is true.
        if (iconView != null && !isInEditMode()) {
            iconView.setImageDrawable(ChatDialogsAdapter.placeholderIcon(context, null));
        }

        setClickable(true);
    }

    public void setUser(ChatUser user) {
        // A null user is ignored, so the previous icon, title and tag stay as they were.
        if (user == null) {
            return;
        }

        // Stores the user on the view, so code that only holds the view can read the user back.
        setTag(user);

        Context context = getContext();
        if (iconView != null) {
            iconView.setImageDrawable(ChatDialogsAdapter.userIcon(context, user));
        }
        if (titleView != null) {
            titleView.setText(user.displayText());
        }
    }
}
