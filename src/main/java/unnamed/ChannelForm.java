package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The channel page of the create-chat screen: the group page's fields plus the channel's public
 * name, checked only when comments are on, the one case where the name is shown.
 */
public class ChannelForm extends GroupForm {

    /**
     * A letter, then 4 to 63 letters, digits or underscores.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,63}$");

    private final EditText usernameInput;
    private final View usernameError;

    public ChannelForm(Context context, Activity activity, View root, ChatRepository repository,
                       LocaleProvider localeProvider, TaskExecutor executor, ChatChannelRepository usersRepository) {
        super(context, activity, root, repository, localeProvider, executor, usersRepository);
        usernameInput = root.findViewById(R.id.username);
        usernameError = root.findViewById(R.id.username_error);
    }

    /**
     * Overridden only to narrow the return type, so chained calls keep the ChannelForm type.
     */
    @Override
    public ChannelForm setOnSubmit(ClickListener onSubmit) {
        super.setOnSubmit(onSubmit);
        return this;
    }

    /**
     * An empty name is valid; a non-empty one must match the pattern when comments are on.
     */
    @Override
    protected Runnable buildRequest(String title, String description, boolean commentsEnabled, List<URI> links,
                                    Locale locale, Bitmap image) {
        String username = usernameInput.getText().toString();
        // With comments off, the name is never checked. For example "abcd" passes then, but with
        // comments on it fails: the pattern needs 5 to 64 characters in all.
        if (commentsEnabled && !username.isEmpty() && !USERNAME_PATTERN.matcher(username).matches()) {
            usernameError.setVisibility(View.VISIBLE);
            // Null means no request is built: the error stays visible and nothing is saved.
            return null;
        }
        usernameError.setVisibility(View.GONE);
        SignedRequest channel = new SignedRequest(title, description, commentsEnabled, links, username, locale);
        // Saving is deferred until the Runnable runs. memberIds() is also read only then, not when
        // the form is checked.
        return () -> repository.saveDialogWithAvatar(channel, image, memberIds(), null);
    }
}
