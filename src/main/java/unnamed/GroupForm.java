package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The group page of the create-chat screen: avatar, title, description, links and the public and
 * comments boxes. A tap on the avatar asks the screen for an image through the submit listener,
 * and the cropped image comes back through accept. Create sends the group in the chat's language;
 * the result arrives as chat event 18, which the screen handles.
 */
public class GroupForm implements ImageCallback {

    protected final Activity activity;
    protected final View root;
    protected final ChatRepository repository;
    protected final LocaleProvider localeProvider;
    protected final TaskExecutor executor;

    private final Context context;
    private final ImageView avatarView;
    private final EditText titleInput;
    private final EditText descriptionInput;
    private final EditText linksInput;
    private final Checkable commentsCheckBox;

    private final TextView membersView;

    private ClickListener onSubmit;
    private Bitmap avatar;
    /** The members picked so far, after the header entry of their role, as the users dialog keeps them. */
    private List<ChatUserItem> members = new ArrayList<>();

    public GroupForm(Context context, Activity activity, View root, ChatRepository repository,
                     LocaleProvider localeProvider, TaskExecutor executor, ChatChannelRepository usersRepository) {
        this.context = context;
        this.activity = activity;
        this.root = root;
        this.repository = repository;
        this.localeProvider = localeProvider;
        this.executor = executor;
        avatarView = root.findViewById(R.id.avatar);
        titleInput = root.findViewById(R.id.chat_title);
        descriptionInput = root.findViewById(R.id.chat_description);
        linksInput = root.findViewById(R.id.chat_links);
        commentsCheckBox = root.findViewById(R.id.comments);
        // Taps on the avatar do nothing until setOnSubmit is called.
        avatarView.setOnClickListener(v -> {
            if (onSubmit != null) {
                onSubmit.onClick();
            }
        });
        root.findViewById(R.id.create_button).setOnClickListener(v -> create());
        // The list starts with a writer-role header entry of view type 1. Only entries of view
        // type 2 count as members, both for the label and for the ids sent.
        ChatUserItem header = new ChatUserItem();
        header.setViewType(1);
        header.setRole(ChatUserItem.ChatUserSortMode.WRITER);
        members.add(header);
        membersView = root.findViewById(R.id.selected_users);
        membersView.setOnClickListener(v -> pickMembers());
    }

    /** Opens the users dialog for a chat not created yet (-1); the picks come back as the new list. */
    private void pickMembers() {
        ChatUsersDialogFragment dialog = new ChatUsersDialogFragment()
                .setChatId(-1L)
                .setRole(ChatUserItem.ChatUserSortMode.WRITER)
                .setSelectedUsers(members)
                .setResultCallback(this::setMembers);
        // The activity must be a FragmentActivity; any other throws ClassCastException here.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getFragmentTag());
    }

    private void setMembers(List<ChatUserItem> users) {
        // The dialog's list replaces ours whole and is handed back to the dialog on the next pick.
        members = users;
        List<String> names = new ArrayList<>();
        for (ChatUserItem user : users) {
            if (user.getViewType() == 2) {
                names.add(user.name);
            }
        }
        // With no member picked, the "add members" hint shows again.
        membersView.setText(names.isEmpty() ? context.getString(R.string.add_members) : String.join(", ", names));
    }

    /**
     * Header entries are left out, so only user ids reach the request.
     */
    protected List<Long> memberIds() {
        List<Long> ids = new ArrayList<>();
        for (ChatUserItem user : members) {
            if (user.getViewType() == 2) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    public GroupForm setOnSubmit(ClickListener onSubmit) {
        this.onSubmit = onSubmit;
        return this;
    }

    /**
     * A null bitmap is a cancelled crop and keeps the avatar already chosen.
     */
    @Override
    public void accept(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        avatar = bitmap;
        avatarView.setImageDrawable(new LetterAvatarDrawable(context, bitmap));
    }

    /**
     * A title of spaces only sends nothing.
     */
    private void create() {
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            return;
        }
        String description = descriptionInput.getText().toString().trim();
        List<URI> links = parseUris(linksInput.getText().toString());
        // The comments box may be missing from the layout; comments are then off.
        boolean commentsEnabled = commentsCheckBox != null && commentsCheckBox.isChecked();
        ViewUtils.hideKeyboard(activity, root);
        // Taken now, so an avatar picked after Create does not change a request already built.
        final Bitmap image = avatar;
        final Locale locale = localeProvider.getLocale();
        final Runnable request = buildRequest(title, description, commentsEnabled, links, locale, image);
        if (request != null) {
            // The avatar is compressed to PNG on the way out, so the request leaves the main thread.
            executor.execute(request);
        }
    }

    /**
     * The request to send, or null when a field is not valid.
     */
    protected Runnable buildRequest(String title, String description, boolean commentsEnabled, List<URI> links,
                                    Locale locale, Bitmap image) {
        // Looked up on each Create. A layout without the box makes the chat non-public.
        Checkable publicCheckBox = root.findViewById(R.id.public_chat);
        boolean isPublic = publicCheckBox != null && publicCheckBox.isChecked();
        LocalizedUrlSpec group = new LocalizedUrlSpec(title, description, commentsEnabled, isPublic, links, locale);
        // memberIds() runs when the executor runs the request, not when it is built, so members
        // picked in between are sent too.
        return () -> repository.saveUserWithAvatar(group, image, memberIds(), null);
    }

    /**
     * Splits on spaces and commas; parts that URI.create rejects are skipped.
     */
    private static List<URI> parseUris(String value) {
        List<URI> uris = new ArrayList<>();
        // A run of spaces and commas counts as one separator. A leading separator gives an empty
        // first part, which is skipped: " a, b" gives "", "a", "b".
        for (String part : value.split("[ ,]+")) {
            if (part.isEmpty()) {
                continue;
            }
            try {
                // Parts without a scheme, such as "example", are accepted as relative URIs.
                uris.add(URI.create(part));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return uris;
    }
}
