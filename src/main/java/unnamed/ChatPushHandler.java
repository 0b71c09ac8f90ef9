/*
 * Turns an intent from a notification or a share into in-app navigation through the
 * ConnectionBridge. handleNotificationIntent uses the action, the user's role and the
 * PUSH_CATEGORY extra to choose what happens. It may show login or registration, or go to the root
 * destination. It may open a share or group screen after a 500 ms delay. Or it may look up a chat
 * dialog on a new thread through the ChatRepository and then open the reply screen on the UI
 * thread. The share, group and reply screens go to content_right instead of content while
 * authStatus.isActive() is true.
 */
package unnamed;

import net.syronix.channels.R;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

import java.lang.ref.WeakReference;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatLoginDialog;

public class ChatPushHandler {

    private final ChatRepository storage;
    private final ConnectionBridge notifier;
    private final TabletLayoutStatus authStatus;
    private final IdProvider idProvider;

    public ChatPushHandler(ChatRepository storage, ConnectionBridge notifier, TabletLayoutStatus authStatus, IdProvider idProvider) {
        this.storage = storage;
        this.notifier = notifier;
        this.authStatus = authStatus;
        this.idProvider = idProvider;
    }

    /**
     * Pops up to and including the container's current destination only when that is the
     * chat-reply or push-group screen, so a new one of those replaces the old instead of stacking.
     * In any other case, including no destination, it returns null for default options.
     */
    private NavOptions buildNotificationOptions(int service) {
        NavDestination entry = notifier.getEntry(service);
        if (entry == null) {
            return null;
        }
        int taskId = entry.getId();
        if (taskId == R.id.chat_reply || taskId == R.id.push_group) {
            return new NavOptions.Builder().setPopUpTo(taskId, true).build();
        }
        return null;
    }

    private void sendGroupPush(String group) {
        Bundle args = new Bundle();
        args.putString("PUSH_GROUP", group);
        // Same container rule as in handleShareIntent and sendReply: content normally,
        // content_right when authStatus is active.
        int service = R.id.content;
        if (authStatus.isActive()) {
            service = R.id.content_right;
        }
        notifier.navigateWithOptions(service, R.id.push_group, args, buildNotificationOptions(service));
    }

    private void runReplyOnUi(Activity activity, ChatDialog dialog, String reply) {
        sendReply(activity, dialog, reply);
    }

    /**
     * Runs on the worker thread started by replyInBackground. The weak reference lets the activity
     * be collected while the lookup waits, and a collected or finishing activity cancels
     * everything.
     */
    private void loadDialogAndReply(WeakReference activityRef, long pushFromUserId, String reply) {
        Object activityObj = activityRef.get();
        if (activityObj == null || ((Activity) activityObj).isFinishing()) {
            return;
        }
        Activity activity = (Activity) activityObj;
        // The lookup runs here, off the UI thread. A null result is passed on, and sendReply then
        // does nothing.
        ChatDialog dialog = storage.getDialogById(pushFromUserId);
        activity.runOnUiThread(() -> runReplyOnUi(activity, dialog, reply));
    }

    private void handleShareIntent(Intent shareIntent) {
        int service = R.id.content;
        if (authStatus.isActive()) {
            service = R.id.content_right;
        }
        // The root destination is opened first so the share screen lands on top of it. With a null
        // intent only this root navigation happens.
        int startDestination = idProvider.getRootDestination();
        notifier.navigate(service, startDestination, null);

        if (shareIntent == null) {
            return;
        }
        // Standard Intent.EXTRA_TEXT and EXTRA_STREAM keys. Either may be null and is put into the
        // bundle as is.
        String text = shareIntent.getStringExtra("android.intent.extra.TEXT");
        Uri fileUri = shareIntent.getParcelableExtra("android.intent.extra.STREAM");
        Bundle args = new Bundle();
        args.putString("share_text", text);
        args.putParcelable("share_file_uri", fileUri);
        notifier.navigate(service, R.id.share, args);
    }

    /**
     * Drops the reply for a null or finishing activity or a missing dialog. A null message, as
     * passed for a plain push tap, still opens the reply screen with chat_send set to null.
     */
    private void sendReply(Activity activity, ChatDialog chat, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        if (chat == null) {
            return;
        }
        args.putLong("chat_id", chat.id);
        args.putString("chat_send", message);
        int service = R.id.content;
        if (authStatus.isActive()) {
            service = R.id.content_right;
        }
        notifier.navigateWithOptions(service, R.id.chat_reply, args, buildNotificationOptions(service));
    }

    /**
     * Reads the text typed into the notification's RemoteInput under CHAT_REPLY. A null intent, no
     * results, or null or empty text returns without navigating.
     */
    private void handleInlineReply(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle input = RemoteInput.getResultsFromIntent(intent);
        if (input == null) {
            return;
        }
        CharSequence reply = input.getCharSequence("CHAT_REPLY");
        if (reply == null || reply.length() == 0) {
            return;
        }
        // Missing sender extra gives 0.
        long pushFromUserId = intent.getLongExtra("MainActivityPushBy", 0L);
        // With the split layout active, the left container is reset to root while the reply opens
        // in content_right.
        if (authStatus.isActive()) {
            int startDestination = idProvider.getRootDestination();
            notifier.navigate(R.id.content, startDestination, null);
        }
        replyInBackground(activity, pushFromUserId, reply.toString());
    }

    private void handleSendAction(Intent intent) {
        // new Handler() binds to the calling thread's Looper and defers the share navigation by
        // 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(() -> handleShareIntent(intent), 500);
    }

    /**
     * Returns false for a null intent or one without a category, and true once it has navigated,
     * scheduled navigation or shown a login prompt.
     */
    public boolean handleNotificationIntent(FragmentActivity activity, Intent intent) {
        if (intent == null) {
            return false;
        }
        // ACTION_SEND forces the chat category whatever the PUSH_CATEGORY extra says.
        boolean isShared = Intent.ACTION_SEND.equals(intent.getAction());
        boolean isReply = "net.syronix.channels.intent.CHAT_REPLY".equals(intent.getAction());
        // Only role 1 counts as logged in.
        boolean isLogged = storage.getCurrentUserRole() == 1;
        int category;
        if (isShared) {
            category = ChatSection.CHAT.ordinal();
        } else {
            category = intent.getIntExtra("PUSH_CATEGORY", -1);
        }
        // No category means housekeeping only: with 4 or more active notifications all are
        // dismissed (3 active are kept, 4 are cleared).
        if (category == -1) {
            int active = PushNotifier.getActiveNotificationCount(activity);
            if (active >= 4) {
                PushNotifier.dismissNotifications(activity);
            }
            return false;
        }
        if (category == ChatSection.CHAT.ordinal()) {
            // Not logged in: the split layout shows ChatLoginDialog, otherwise the registration
            // screen opens in content. Both get registration=false.
            if (!isLogged) {
                Bundle args = new Bundle();
                args.putBoolean("registration", false);
                if (authStatus.isActive()) {
                    ChatLoginDialog loginDialog = new ChatLoginDialog();
                    loginDialog.setArguments(args);
                    loginDialog.show(activity.getSupportFragmentManager(), null);
                } else {
                    notifier.navigate(R.id.content, R.id.registration, args);
                }
                return true;
            }
            long pushFromUserId = intent.getLongExtra("MainActivityPushBy", 0L);
            if (isReply) {
                handleInlineReply(activity, intent);
                return true;
            }
            if (isShared) {
                handleSendAction(intent);
                return true;
            }
            // A push from another user opens that dialog with no message. For example, sender 42
            // with current user 7 opens chat 42, while sender 0 or 7 falls through to the root
            // destination.
            if (pushFromUserId != 0 && pushFromUserId != storage.getCurrentUserId()) {
                if (authStatus.isActive()) {
                    int service = R.id.content;
                    int startDestination = idProvider.getRootDestination();
                    notifier.navigate(service, startDestination, null);
                }
                replyInBackground(activity, pushFromUserId, null);
                return true;
            }
            int service = R.id.content;
            int startDestination = idProvider.getRootDestination();
            notifier.navigate(service, startDestination, null);
            return true;
        }
        // Any category other than chat is handled as a group push. The group name is read now and
        // navigation runs 500 ms later.
        String group = intent.getStringExtra("PUSH_GROUP");
        Handler handler = new Handler();
        handler.postDelayed(() -> sendGroupPush(group), 500);
        return true;
    }

    /**
     * Starts a new thread per call and holds the activity only weakly.
     */
    public void replyInBackground(Activity activity, long pushFromUserId, String reply) {
        WeakReference activityRef = new WeakReference<>(activity);
        new Thread(() -> loadDialogAndReply(activityRef, pushFromUserId, reply)).start();
    }

}
