package net.syronix.channels;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import unnamed.ItemModel;
import unnamed.LocaleProvider;
import unnamed.LanguageCodeHelper;
import androidx.lifecycle.MutableLiveData;
import unnamed.PublisherListener;
import unnamed.ChatRepository;
import androidx.lifecycle.LifecycleOwner;

/**
 * Edit screen state for an existing chat; listens to publisher events only between lifecycle
 * callbacks d and c.
 */
public class ChatDetailsEditViewModel extends androidx.lifecycle.ViewModel implements androidx.lifecycle.DefaultLifecycleObserver {

    /**
     * Snapshot of editable fields; equals is used to decide whether the save button shows.
     */
    public static class EditParams {
        private final long chatId;
        private final String title;
        private final String description;
        private final String links;
        private final String inviteLink;
        private final boolean isPublic;
        private final boolean isHidden;
        private Bitmap avatar;

        private int languageId;

        public EditParams(long chatId,
                          String title,
                          String description,
                          String links,
                          String inviteLink,
                          boolean isPublic,
                          boolean isHidden,
                          int languageId,
                          Bitmap avatar) {
            this.chatId = chatId;
            this.title = title;
            this.description = description;
            this.inviteLink = inviteLink;
            this.links = links;
            this.isPublic = isPublic;
            this.isHidden = isHidden;
            this.languageId = languageId;
            this.avatar = avatar;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EditParams params = (EditParams) o;

            // Null and empty are treated as equal for description, links and invite link, but
            // hashCode is not, so two equal snapshots can hash differently and must not serve as
            // hash keys. Avatars compare by Bitmap identity, so any new bitmap counts as a change.
            return isPublic == params.isPublic &&
                    isHidden == params.isHidden &&
                    Objects.equals(chatId, params.chatId) &&
                    Objects.equals(title, params.title) &&
                    (TextUtils.isEmpty(description) && TextUtils.isEmpty(params.description) ||
                            Objects.equals(description, params.description)) &&
                    (TextUtils.isEmpty(links) && TextUtils.isEmpty(params.links) ||
                            Objects.equals(links, params.links)) &&
                    (TextUtils.isEmpty(inviteLink) && TextUtils.isEmpty(params.inviteLink) ||
                            Objects.equals(inviteLink, params.inviteLink)) &&
                    (Objects.equals(languageId, params.languageId) &&
                            Objects.equals(avatar, params.avatar));
        }

        @Override
        public int hashCode() {
            return Objects.hash(chatId,
                    title,
                    description,
                    links,
                    inviteLink,
                    isPublic,
                    isHidden,
                    languageId,
                    avatar);
        }
    }

    /**
     * A letter then 4 to 63 letters, digits or underscores: total length 5 to 64, for example
     * "abc_1" passes and "1abcd" fails.
     */
    private static final Pattern INVITE_LINK_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{4,63}$");

    private ChatDialog chatDialog;
    private EditParams originalParams;

    private ChatRepository chatApi;
    private LocaleProvider localeProvider;

    private final PublisherListener updateListener = this::onChatUpdated;
    private final PublisherListener errorListener = this::onInviteError;

    private MutableLiveData<UiEvent> stateLiveData = new MutableLiveData<>();

    public ChatDetailsEditViewModel(ChatRepository chatApi, LocaleProvider localeProvider) {
        this.chatApi = chatApi;
        this.localeProvider = localeProvider;
    }

    private void onChatUpdated(int pub, int param, Object item) {
        // Only publisher 1 with param 30 counts as a successful update; the event source is what d
        // subscribes under 1020.
        if (pub == 1 &&
                param == 30) {
            stateLiveData.setValue(UiEvent.of(
                    UiEvent.UiEventType.UPDATES_SUCCESS));
        }
    }

    private void onInviteError(int pub, int param, Object item) {
        switch (pub) {
            // The switch is on pub, not param: pub -13 means a duplicate invite link, everything
            // else is an unknown error.
            case -13: {
                stateLiveData.setValue(UiEvent.of(
                        UiEvent.UiEventType.ERROR_INVITE_LINK_DUPLICATE));
                break;
            }

            default:
                stateLiveData.setValue(UiEvent.of(
                        UiEvent.UiEventType.ERROR_UNKNOWN));
        }
    }

    public boolean validateInviteLink(CharSequence inviteLink) {
        boolean isValid = true;
        // Only channels validate the link, and an empty link is always accepted; requires init to
        // have set chatDialog.
        if (chatDialog.isChannel()) {
            if (!TextUtils.isEmpty(inviteLink)) {
                isValid = INVITE_LINK_PATTERN.matcher(inviteLink).matches();
            }
        }

        if (!isValid) {
            stateLiveData.setValue(UiEvent.of(
                    UiEvent.UiEventType.ERROR_WRONG_INVITE_LINK));
        }
        return isValid;
    }

    public boolean validateTitle(CharSequence title) {
        boolean isValid = !TextUtils.isEmpty(title);
        if (!isValid) {
            stateLiveData.setValue(UiEvent.of(
                    UiEvent.UiEventType.ERROR_TITLE_EMPTY));
        }
        return isValid;
    }

    @Override
    public void onCreate(LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(viewTagData);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner viewTagData) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onResume(viewTagData);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
        // Subscriptions here must match the unsubscriptions in c with the same listener instances.
        Publisher.subscribe(1020, updateListener);
        Publisher.subscribe(1041, errorListener);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
        Publisher.unsubscribe(1020, updateListener);
        Publisher.unsubscribe(1041, errorListener);
    }

    public int findLanguageIndex(String code) {
        List<ItemModel> items = loadLanguages();
        for (int i = 0; i < items.size(); i++) {
            String localeCode = null;
            Locale locale = items.get(i).getLocale();
            if (locale != null)
                localeCode = locale.toString();
            // Any "zh" code returns the last list index on the first iteration unless the first
            // item matches, assuming Chinese is listed last.
            if (TextUtils.equals(code, localeCode))
                return i;
            else if ("zh".equals(code))
                return items.size() - 1;
        }
        // No match yields index 0, the first language, not a "not found" value.
        return 0;
    }

    public int findLanguageIndexByCode(int code) {
        return findLanguageIndex(LanguageCodeHelper
                .getLocale(code)
                .getLanguage());
    }

    public List<ItemModel> loadLanguages() {
        List<ItemModel> items = new ArrayList<>();
        Locale[] locales = localeProvider.getLocales();
        for (Locale locale : locales) {
            String displayName = localeProvider.getDisplayName(locale);
            items.add(new ItemModel(displayName, locale));
        }
        return items;
    }

    public LiveData<UiEvent> getState() {
        return stateLiveData;
    }

    public void updateSaveButton(EditParams currentParams) {
        // Requires setOriginalParams first; otherwise this throws on null.
        boolean showButton = !originalParams.equals(currentParams);
        stateLiveData.setValue(
                UiEvent.withPayload(UiEvent.UiEventType
                                .SHOW_SAVE_BUTTON,
                        showButton)
        );
    }

    public void saveChanges(EditParams newDetails) {
        boolean titleValid = validateTitle(newDetails.title);
        // The link is checked only when the title is valid, so at most one error event is posted
        // per save.
        boolean linkValid = titleValid && validateInviteLink(newDetails.inviteLink);
        if (titleValid && linkValid) {
            // Avatar is stored before the other fields, even when it is unchanged.
            chatApi.updateAvatar(
                    newDetails.chatId,
                    newDetails.avatar);
            chatApi.storeDialog(
                    newDetails.chatId,
                    newDetails.title,
                    newDetails.isHidden,
                    newDetails.isPublic,
                    false,
                    newDetails.description,
                    newDetails.links,
                    newDetails.inviteLink,
                    newDetails.languageId);
        }
    }

    public void setOriginalParams(EditParams originalParams) {
        this.originalParams = originalParams;
    }

    public ChatDetailsEditViewModel init(ChatDialog chatDialog) {
        this.chatDialog = chatDialog;
        return this;
    }
}
