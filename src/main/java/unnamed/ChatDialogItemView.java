/*
 * Renders one row of a chat list, bound either to a chat dialog from the chat repository or to a
 * push notification group, and fills in the title, subtitle, avatar, timestamp and unread state.
 * Each setData overload stores its own source and nulls the other, so at most one of chatDialog
 * and pushDialogItem is set, and refreshes know which one to rebuild. While attached to a window
 * the view listens on two Publisher channels and rebinds itself when events arrive. The
 * unread-mark flag is read only during binding, so setUnreadMarkEnable takes effect on the next
 * setData call.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatDialogStateView;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.LastMessage;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.Publisher;
import net.syronix.channels.PushDialogItem;

public class ChatDialogItemView extends FrameLayout implements PublisherListener {
    /**
     * Supplies dialogs, messages, users and the current user id for the ChatDialog binding and for
     * refreshes.
     */
    private final ChatRepository dataSource;
    /**
     * Supplies notification groups and their unread counts for the PushDialogItem binding.
     */
    private final NotificationsBase notifications;
    private ImageView iconView;
    private ImageView markView;
    private TextView subtitleView;
    private ChatDialogStateView stateView;
    private TextView timeView;
    private TextView titleView;
    private View indicatorView;
    /**
     * Starts true in the constructor, and both setData overloads pass it on to the state view.
     */
    private boolean unreadMarkEnabled;
    private ChatDialog chatDialog = null;
    private PushDialogItem pushDialogItem = null;


    public ChatDialogItemView(Context context, ChatRepository dataSource, NotificationsBase notifications) {
        super(context);
        unreadMarkEnabled = true;
        this.dataSource = dataSource;
        this.notifications = notifications;
        this.setupUi(context);
    }

    /**
     * A zero timestamp clears the text. Otherwise recent times are formatted through DateUtils and
     * older ones as day.month.year with a two-digit day and month. Returns early when the view or
     * the context is missing.
     */
    private void setTimeText(TextView timeText, long timeMillis) {

        Context context = this.getContext();
        if (timeText == null || context == null)
            return;

        if (timeMillis != 0) {
            StringBuilder sb = new StringBuilder();

            String dateStr;
            // within the last four hours only the time is shown
            if (System.currentTimeMillis() - timeMillis <= 4 * 60 * 60 * 1000) {
                dateStr = DateUtils.formatDateTime(context, timeMillis, 0x00000001);
                sb.append(dateStr);
            } else {
                dateStr = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(timeMillis);
                sb.append(dateStr);
            }
            timeText.setText(sb.toString());
        } else {
            timeText.setText((CharSequence) null);
        }
    }

    /**
     * Kept as a separate listener so it can subscribe on a different channel than the view itself.
     * A dialog is fetched again by id; if the repository no longer returns it, the cached object
     * is rebound. A push item is rebound from its group in notifications.
     */
    private final PublisherListener dialogListener = new PublisherListener() {
        @Override
        public void onEvent(int trackId, int major, Object obj) {
            if (chatDialog != null) {
                ChatDialog dialog = dataSource.getDialogById(chatDialog.id);
                if (dialog != null)
                    chatDialog = dialog;
                setData(chatDialog);
            }
            // Because setData(ChatDialog) nulls pushDialogItem, this branch runs only when the
            // view shows a push item, never right after the dialog branch.
            if (pushDialogItem != null)
                setData(notifications.getGroup(pushDialogItem.getGroup()));
        }
    };

    /**
     * Inflates the row layout into this view. Every later use of the child views checks them for
     * null, so a layout that lacks an id leaves that part blank.
     */
    private void setupUi(Context context) {
        View v = View.inflate(context, R.layout.chat_dialog_item, this);
        this.titleView = v.findViewById(R.id.title);
        this.iconView = v.findViewById(R.id.icon);
        this.markView = v.findViewById(R.id.muted);
        this.subtitleView = v.findViewById(R.id.subtitle);
        this.stateView = v.findViewById(R.id.state);
        this.timeView = v.findViewById(R.id.time);
        this.indicatorView = v.findViewById(R.id.indicator);

        this.setBackgroundDrawable(new HighlightDrawable(Color.GRAY));
    }

    @Override
    public void onEvent(int trackId, int major, Object obj) {
        switch (trackId) {
            case 1:
                if ((obj instanceof Long)) {
                    if ((this.chatDialog != null) && (this.chatDialog.id == (Long) obj))
                        this.setData(this.chatDialog);
                }
                break;
        }
    }

    /**
     * Controls the indicator view only and is independent of the unread-mark flag.
     */
    public void setMarkVisible(boolean visible) {
        if (this.indicatorView != null)
            this.indicatorView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        // Subscribing here and unsubscribing in onDetachedFromWindow keeps a removed row from
        // reacting to events.
        super.onAttachedToWindow();
        Publisher.subscribe(1020, this);
        Publisher.subscribe(1008, this.dialogListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes in the reverse order of subscription, before the superclass detaches.
        Publisher.unsubscribe(1008, this.dialogListener);
        Publisher.unsubscribe(1020, this);
        super.onDetachedFromWindow();
    }

    public void setData(PushDialogItem dialogItem) {
        // A null item leaves the previous content shown.
        if (dialogItem == null) {
            return;
        }

        this.pushDialogItem = dialogItem;
        // Clearing the dialog makes dialogListener refresh this row from the notification group.
        this.chatDialog = null;
        int unreadCount;
        if (this.titleView != null)
            this.titleView.setText(dialogItem.getTitle());
        if (this.subtitleView != null) {
            LastMessage message = dialogItem.getLastMessage();
            if (message != null)
                this.subtitleView.setText(message.getText());
            else
                this.subtitleView.setText((CharSequence) null);
        }
        if (this.iconView != null) {

            // The category icon is set first so that something shows if the wrap below fails. A
            // drawable that is not a BitmapDrawable throws on the cast, the throw is caught, and
            // the plain icon stays.
            int categoryIcon = CategoryIcons.getCategoryIcon(dialogItem.getCategory());
            this.iconView.setImageResource(categoryIcon);

            try {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(iconView.getResources(), categoryIcon, null);
                if (bitmapDrawable != null) {
                    LetterAvatarDrawable lettersDrawable = new LetterAvatarDrawable(getContext(), bitmapDrawable.getBitmap());
                    lettersDrawable.setCircle();
                    this.iconView.setImageDrawable(lettersDrawable);
                }
            } catch (Throwable ignored) {
            }
        }
        LastMessage message = dialogItem.getLastMessage();
        // Without a last message the time view is not touched.
        if (message != null) {
            this.setTimeText(this.timeView, message.getTs());
        }

        if (this.stateView != null) {
            // Hidden when marks are disabled or the group count is zero; for example, a count of 3
            // with marks enabled shows it.
            boolean i = this.unreadMarkEnabled && this.notifications.getUnreadCount(dialogItem.getGroup()) > 0;
            this.stateView.setVisibility(i ? VISIBLE : GONE);
        }

        if (this.stateView != null) {
            // The count is queried again and passed along with the flag, so the state view decides
            // how to render it.
            unreadCount = this.notifications.getUnreadCount(dialogItem.getGroup());
            this.stateView.setUnreadCount(unreadCount, this.unreadMarkEnabled);
        }
    }

    public void setSubtitle(String text) {
        if (this.subtitleView != null)
            this.subtitleView.setText(text);
    }

    /**
     * Disable/enable mark of unread messages
     *
     * @param enable turn on/turn off
     */
    public void setUnreadMarkEnable(boolean enable) {
        this.unreadMarkEnabled = enable;
    }

    /**
     * Binds a repository dialog; a null dialog leaves the row unchanged.
     */
    public void setData(ChatDialog dialog) {
        if (dialog == null) {
            return;
        }

        // Nulling the push item makes both refresh paths treat this row as a dialog row.
        this.pushDialogItem = null;
        this.chatDialog = dialog;
        Resources resources = this.getResources();
        if (this.titleView != null) {
            this.titleView.setText(ChatTitles.getDialogName(dialog));
            if (resources != null) {
                // markView is shown only for muted dialogs and hidden otherwise.
                if (dialog.isMuted())
                    this.markView.setVisibility(View.VISIBLE);
                else
                    this.markView.setVisibility(View.GONE);
            }
        }
        if (this.subtitleView != null) {
            MessageSubtitleFormatter messageSubtitleFormatter = null;
            ChatUser user = null;
            // Loaded up front but used only by the formatter branch below.
            ChatMessage message = this.dataSource.getMessageAt(dialog.id, 0);
            String messageText = ChatTitles.getTitle(dialog, resources);

            // Only type 2 dialogs with a nonzero titleUser that resolves to a user and a non-null
            // title get author formatting. Every other case shows the title text as it is.
            if (dialog.type == 2) {
                long titleUser = dialog.titleUser;
                if (titleUser == 0L)
                    this.subtitleView.setText(messageText);
                else {
                    user = this.dataSource.getUserById(titleUser);

                    if ((user == null) || (messageText == null))
                        this.subtitleView.setText(messageText);
                    else {
                        // With titleType 0 the subtitle is "name: " in the author color followed
                        // by the title. With any other titleType the formatter builds it, but only
                        // when a message exists at index 0; otherwise the subtitle keeps its old
                        // text.
                        if (dialog.titleType == 0) {
                            SpannableStringBuilder userMessage = new SpannableStringBuilder();
                            userMessage.append(InitialsFormatter.displayName(user)).append(": ");
                            int spannableColor = resources.getColor(R.color.chat_author);
                            // The span is applied before the title is appended and is exclusive at
                            // both ends, so only the prefix is colored. For example, a
                            // three-letter display name gives the prefix "xxx: " and a span over
                            // characters 0 to 5.
                            userMessage.setSpan(
                                    new ForegroundColorSpan(spannableColor),
                                    0, userMessage.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            userMessage.append(messageText);
                            subtitleView.setText(userMessage);
                        } else if (message != null) {
                            messageSubtitleFormatter = new MessageSubtitleFormatter();
                            String formattedMessage = messageSubtitleFormatter.format(resources, message, dialog, user);
                            subtitleView.setText(formattedMessage);
                        }
                    }
                }
            } else {
                this.subtitleView.setText(messageText);
            }
        }
        if (this.iconView != null) {
            // The avatar comes from AvatarFactory. Every dialog type except 1 is switched to a
            // rounded rectangle after the avatar is set.
            LetterAvatarDrawable avatarDrawable = AvatarFactory.create(this.getContext(), this.dataSource, dialog);
            this.iconView.setImageDrawable(avatarDrawable);
            if (dialog.type != 1) {
                avatarDrawable.setRoundRect();
            }
        }
        // A dialog time of 0 clears the time text.
        this.setTimeText(this.timeView, dialog.time);
        if (this.stateView != null) {
            // The state view gets the dialog, the current user id and the flag, and works out its
            // own display from them.
            this.stateView.bind(dialog, this.dataSource.getCurrentUserId(), this.unreadMarkEnabled);
        }
    }
}
