/*
 * Holds the dialog-list screen's state and turns publisher notifications into two LiveData
 * streams: loaded dialog lists in dialogs and single ChannelEvent values in events. onStart
 * subscribes four listeners to Publisher channels 1020, 1008, 1009 and 1030, and onStop removes
 * them, so notifications reach this model only between those two calls. Each notification goes
 * either to requestState, which asks DialogManager to load and delivers the result through
 * postDialogs, or to postState and postToolbarUpdate, which emit events the fragments react to.
 * withPosition has to be called before requestState for any position other than the default -1 to
 * take effect.
 */
package net.syronix.channels;

import android.content.Context;

import java.util.List;

import unnamed.PublisherListener;
import unnamed.ChatRepository;
import unnamed.DialogManager;
import androidx.lifecycle.LifecycleOwner;
import unnamed.LetterAvatarDrawable;
import unnamed.AvatarFactory;
import unnamed.Resource;
import unnamed.InitialsFormatter;
import unnamed.TaskDispatcher;
import androidx.lifecycle.MutableLiveData;

public class ChatDialogViewModel extends androidx.lifecycle.ViewModel
        implements androidx.lifecycle.DefaultLifecycleObserver {

    /**
     * Source of the current user, user id, login and role, and of dialog flags; most state checks
     * below read it again on each call.
     */
    private ChatRepository mql5Chat;
    private DialogManager dialogManager;

    /**
     * Tab position
     */
    private int position = -1;

    /**
     * Both streams are written with setValue, so every post here must run on the main thread;
     * events keeps only the latest value, so a later event replaces one no observer has seen yet.
     */
    private MutableLiveData<Resource<List<Object>>> dialogs = new MutableLiveData<>();
    private MutableLiveData<ChannelEvent>         events  = new MutableLiveData<>();

    public ChatDialogViewModel(ChatRepository mql5Chat, DialogManager dialogManager) {
        this.mql5Chat = mql5Chat;
        this.dialogManager = dialogManager;
    }

    // Post loaded dialogs
    private void postDialogs(Resource<List<Object>> dialogs) {
        this.dialogs.setValue(dialogs);
    }

    /**
     * One Runnable kept for the model's lifetime and handed to TaskDispatcher.postDelayed when
     * event 23 arrives with code 1.
     */
    private final Runnable subscribeSuccessTask = this::onSubscribeSuccess;

    private void onSubscribeSuccess() {
        postEvent(ChannelEvent.EventType.SUBSCRIBE_SUCCESS);
    }

    /**
     * Dialogs events listener
     *
     * @param event   event code
     * @param code    event sub-code
     * @param payload related object
     */
    private void onDialogEvent(final int event, final int code, final Object payload) {
        // Event 33 refreshes the toolbar and reloads dialogs without clearing the cache.
        if (event == 33) {
            postToolbarUpdate();
            requestState(false);
        } else if (event == 1) {
            // For event 1, only code 31 with a Long payload is handled as a user update; code 32
            // with a Long and every other combination skip it, and all of them still end in
            // postState.
            if (code != 32 || !(payload instanceof Long)) {
                if (code == 31 &&
                    payload instanceof Long) {
                    onUserUpdated((long) payload);
                }
            }
            postState();
        }   else if (event == 35) {
            if (payload instanceof Long) {
                events.setValue(ChannelEvent.ofWithPayload(ChannelEvent.EventType.UPDATE_UNREAD_DIALOG, payload));
            } else if (payload instanceof PushDialogItem) {
                events.setValue(ChannelEvent.ofWithPayload(ChannelEvent.EventType.UPDATE_UNREAD_PUSH_DIALOG, payload));
            }
        } else if (event == 8 && code == 0 &&
                payload instanceof Integer && (Integer) payload == -2) {
            // Only event 8 with code 0 and an Integer payload of -2 asks for login; this check
            // comes before the general 8/9/10 branch, so that case never reaches postState.
            events.setValue(ChannelEvent.of(ChannelEvent.EventType.STATE_NEED_LOGIN));
        } else if (event == 8 ||
                event == 9 ||
                event == 10) {
            postState();
        } else if (event == 25) {
            requestState(false);
            postState();
        } else  if (event == 14) {
            // Event 14: a negative code reports an unsubscribe error with the payload; otherwise
            // only a ChatDialog payload counts as success and reloads the list.
            if (code < 0) {
                events.setValue(ChannelEvent.ofWithPayload(ChannelEvent.EventType.UNSUBSCRIBE_ERROR, payload));
            } else if (payload instanceof ChatDialog) {
                requestState(false);
                postEvent(ChannelEvent.EventType.UNSUBSCRIBE_SUCCESS);
            }
        } else  if (event == 23) {
            if (code == 1) {
                // Success is reported 2000 ms later through TaskDispatcher rather than at once.
                TaskDispatcher.getInstance().postDelayed(subscribeSuccessTask, 2000);
            }
        } else if (event == 26) {
            if (payload instanceof ChatDialog) {
                requestState(false);
            }
        }
    }

    /**
     * Every user notification reloads the dialogs, whatever its event, code or payload.
     */
    private void onUserEvent(int event, int code, Object payload) {
        // update dialogs
        requestState(false);
    }

    private void onAvatarEvent(int event, int code, Object payload) {
        // update state
        postState();
    }

    private void onToolbarEvent(int event, int code, Object payload) {
        postToolbarUpdate();
    }

    // Handle a user update
    private void onUserUpdated(long userId) {
        // Every user update is forwarded so the list can redraw that user's rows; the toolbar and
        // state are refreshed only when the id matches the current user.
        events.setValue(ChannelEvent.ofWithPayload(ChannelEvent.EventType.UPDATE_DIALOG_USER, userId));
        // check if current user
        if (userId == mql5Chat.getCurrentUserId()) {
            // update toolbar icon
            postToolbarUpdate();
            // update state icon
            postState();
        }
    }

    private void postEvent(ChannelEvent.EventType type) {
        events.setValue(ChannelEvent.of(type));
    }



    /**
     * Kept as fields so the same instances passed to Publisher.subscribe in onStart can be removed
     * in onStop; a new method reference would be a different object and might not match.
     */
    private final PublisherListener dialogListener = this::onDialogEvent;
    private final PublisherListener userListener   = this::onUserEvent;
    private final PublisherListener avatarListener = this::onAvatarEvent;
    private final PublisherListener stateListener  = this::onToolbarEvent;


    @Override
    public void onStop(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
        Publisher.unsubscribe(1020, dialogListener);
        Publisher.unsubscribe(1008, userListener);
        Publisher.unsubscribe(1009, avatarListener);
        Publisher.unsubscribe(1030, stateListener);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
        Publisher.subscribe(1020, dialogListener);
        Publisher.subscribe(1008, userListener);
        Publisher.subscribe(1009, avatarListener);
        Publisher.subscribe(1030, stateListener);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(owner);
    }

    public boolean isAccountActive() {
        // Role 1 counts as active; role 3 is what isOldClient and postState test.
        return mql5Chat.getCurrentUserRole() == 1;
    }

    public boolean isOldClient() {
        return mql5Chat.getCurrentUserRole() == 3 &&
               hasUser();
    }


    /**
     * Trigger dialogs loading
     */
    public void requestState(boolean clearCache) {
        if (clearCache) {
            // Clean current cache
            dialogManager.clear();
        }
        // Loads only while connected and at position 3 or -1; at position 2, for example,
        // shouldLoad is false, and unread is then false too because it requires shouldLoad.
        boolean shouldLoad = isConnected() &&
                (position == 3 || position == -1);
        boolean unread = shouldLoad && isAccountActive();
        // The result comes back through postDialogs as a callback.
        dialogManager.load(position, unread, shouldLoad, this::postDialogs);
    }

    /**
     * Clear the dialogs cache and update the toolbar
     */
    public void resetDialogs() {
        mql5Chat.isEngineReady();
        dialogManager.clear();
        postToolbarUpdate();
    }

    // Mute or unmute the given dialog
    public void toggleMute(Object payload) {
        if (payload instanceof ChatDialog) {
            ChatDialog dialog = (ChatDialog) payload;
            // Flips the dialog's current mute flag; a payload that is not a ChatDialog is ignored.
            mql5Chat.setDialogFlag(dialog, !dialog.isMuted());
        }
    }

    /**
     * Returns this so it can be chained right after construction.
     */
    public ChatDialogViewModel withPosition(int position) {
        this.position = position;
        return this;
    }

    public boolean isConnected() {
        return ConnectionState.getState() == 3;
    }

    // current user id is known
    public boolean hasUser() {
        return mql5Chat.getCurrentUserId() != 0;
    }

    // Request a toolbar update
    public void postToolbarUpdate() {
        events.setValue(ChannelEvent.of(ChannelEvent.EventType.UPDATE_TOOLBAR));
    }

    // Send event on chat state change
    public void postState() {
        // Role 3 is checked first, so a role-3 account with no user id still gets
        // STATE_OLD_CLIENT.
        if (mql5Chat.getCurrentUserRole() == 3) {
            events.setValue(ChannelEvent.of(ChannelEvent.EventType.STATE_OLD_CLIENT));
        } else if (!hasUser()) {
            events.setValue(ChannelEvent.of(ChannelEvent.EventType.STATE_UNREGISTERED));
        } else {
            events.setValue(ChannelEvent.of(ChannelEvent.EventType.STATE_REGISTERED));
        }
    }

    /**
     * Create the current user's avatar drawable
     */
    public LetterAvatarDrawable createUserIcon(Context context) {
        ChatUser user = mql5Chat.getCurrentUser();
        return AvatarFactory.create(context, mql5Chat, user);
    }

    public String getTitle() {
        ChatUser user = mql5Chat.getCurrentUser();
        String login =  mql5Chat.getCurrentUserLogin();
        // Falls back to the login string when the repository has no current user object.
        return user != null ? InitialsFormatter.displayName(user) : login;
    }

    public MutableLiveData<Resource<List<Object>>> getDialogs() {
        return dialogs;
    }

    public MutableLiveData<ChannelEvent> getEvents() {
        return events;
    }
}
