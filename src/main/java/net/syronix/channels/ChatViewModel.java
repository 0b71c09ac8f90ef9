/*
 * Keeps the chat screen's unsent message, a list of OutgoingMessage attachments plus draft text,
 * in a ChatSession stored under the SavedStateHandle's "chat_id". The constructor restores an
 * existing session; addMessage, removeMessage and setDraft create one on first use and republish
 * it through LiveData. sendMessage hands the trimmed text and parsed attachment URIs to
 * ChatRepository, drops the session and resets the observable state. messageEvents separately
 * carries one ChatMessage at a time.
 */
package net.syronix.channels;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.OutgoingMessage;
import unnamed.ChatRepository;
import unnamed.ChatSession;
import unnamed.ChatSessionStore;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

/**
 * Contains the state of the chat screen.
 */
public class ChatViewModel extends ViewModel {

    /**
     * May be null, in which case sendMessage returns without sending.
     */
    private final ChatRepository chatService;
    private final MutableLiveData<List<OutgoingMessage>> messages = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasMessages = new MutableLiveData<>(false);
    private final MutableLiveData<String> draftText = new MutableLiveData<>();
    public final MutableLiveData<ChatMessage> messageEvents = new MutableLiveData<>();
    public void onChatMessage(ChatMessage chatMessage)
    {
        // postValue allows calls from any thread; if several values are posted before delivery,
        // observers get only the last one.
        messageEvents.postValue(chatMessage);
    }

    private final ChatSessionStore sessionStore;
    private final SavedStateHandle preferences;

    public ChatViewModel(
            ChatSessionStore chatSessionStore, SavedStateHandle chatPreferences,
            ChatRepository chatService) {

        sessionStore = chatSessionStore;
        preferences = chatPreferences;
        this.chatService = chatService;

        // State is restored only when a chat id is saved and the store has a session for it; a
        // null draft is not posted, so draftText keeps no value.
        Long chatId = getChatId();
        if (chatId != null) {
            ChatSession chatSession = sessionStore.get(chatId);
            if (chatSession != null) {
                publishMessages(chatSession.getAttachments());
                var draft = chatSession.getText();
                if (draft != null)
                    draftText.postValue(draft);
            }
        }
    }

    private Long getChatId() {
        // Null when no "chat_id" entry is saved; the cast expects the entry to be a Long.
        return (Long)preferences.get("chat_id");
    }

    /**
     * Builds a missing session from the current draft and message values, stores it, then re-reads
     * it so callers work with what the store holds; callers treat a null result as nothing to
     * edit.
     */
    private ChatSession getOrCreateSession() {
        Long chatId = getChatId();

        ChatSession session = sessionStore.get(chatId);
        if (session == null) {
            session = new ChatSession(
                    chatId,
                    draftText.getValue(),
                    messages.getValue());

            sessionStore.put(session);
        }

        return sessionStore.get(chatId);
    }

    private int indexOfMessage(
            List<OutgoingMessage> list,
            OutgoingMessage message) {

        // A null list, a null message and no matching id all yield -1, which callers treat as not
        // found.
        if (list == null)
            return -1;

        if (message == null)
            return -1;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == message.getId())
                return i;
        }

        return -1;
    }

    private void publishMessages(List<OutgoingMessage> list) {
        messages.postValue(list);
        hasMessages.postValue(list.size() != 0);
    }

    public void addMessage(OutgoingMessage chatMessage) {
        var session = getOrCreateSession();
        if (session == null)
            return;

        // Appends to the session's own list without a duplicate check, then republishes that same
        // list.
        session.getAttachments().add(chatMessage);
        publishMessages(session.getAttachments());
    }

    public void clearMessageEvent() {
        onChatMessage(null);
    }

    public void removeMessage(OutgoingMessage chatMessage) {
        var session = getOrCreateSession();
        if (session == null)
            return;

        var messages = session.getAttachments();
        var index = indexOfMessage(messages, chatMessage);

        if (index >= 0) {
            messages.remove(index);
            publishMessages(messages);
        }
    }

    public LiveData<List<OutgoingMessage>> getMessages() {
        return messages;
    }

    public LiveData<String> getDraft() {
        return draftText;
    }

    public LiveData<Boolean> getHasMessages() {
        return hasMessages;
    }

    /**
     * Sends the text and attachments currently in the input area to the current chat and clears the UI.
     */
    public void sendMessage() {
        // Each early return leaves the session and the UI untouched: no chat id, no stored
        // session, no repository, or no dialog for the id.
        final Long chatId = getChatId();
        if (chatId == null)
            return;

        var chatSession = sessionStore.get(chatId);
        if (chatSession == null)
            return;

        if (chatService == null)
            return;

        var chatThread = chatService.getDialogById(chatId);
        if (chatThread == null)
            return;

        var attachmentUris = new ArrayList<Uri>();
        var attachments = chatSession.getAttachments();
        for (var attachment : attachments)
            attachmentUris.add(Uri.parse(attachment.getUri()));

        // A null draft counts as empty and any other draft is trimmed, so a draft of "   " with no
        // attachments sends nothing.
        String textMessage = chatSession.getText();
        if (textMessage == null)
            textMessage = "";
        else
            textMessage = textMessage.trim();

        if (attachmentUris.isEmpty() && textMessage.isEmpty()) {
            // If there is nothing to send in the first place, do nothing.
            return;
        }

        var user = chatSession.getUser();
        var sender = (user != null) ? user.id : null;

        chatService.sendMessage(
                chatThread, textMessage,
                attachmentUris, sender);

        // Reached only after the repository call returns, so an exception from it keeps the
        // session.
        sessionStore.remove(chatId);

        // Delete all attachments from the UI and clear the text draft.
        publishMessages(new ArrayList<>());
        clearMessageEvent();
        draftText.postValue("");
    }

    /**
     * Associates the given text with the current chat.
     */
    public void setDraft(String draft) {
        var session = getOrCreateSession();
        if (session == null)
            return;

        session.setText(draft);
        draftText.postValue(draft);
    }
}
