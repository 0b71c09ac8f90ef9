/*
 * Holds the draft of one chat under its chat id; the id and the attachment list object are fixed
 * at construction, while the text and the answered user can be replaced through setters.
 */
package unnamed;

import net.syronix.channels.ChatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The message being written in one chat: its text, its attachments and the user it answers.
 */
public class ChatSession {
    private final Long chatId;
    private String text;
    private final List<OutgoingMessage> attachments;
    private ChatUser user;

    public ChatSession(Long chatId, String text, List<OutgoingMessage> attachments) {
        this.chatId = chatId;
        this.text = text;
        // The caller's list is copied, so its later changes don't reach the session; a null list
        // becomes an empty one, so getAttachments never returns null.
        this.attachments = attachments != null ? new ArrayList<>(attachments) : new ArrayList<>();
    }

    public Long getChatId() {
        return chatId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the session's own list, not a copy: adding or removing through it changes the draft.
     */
    public List<OutgoingMessage> getAttachments() {
        return attachments;
    }

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }
}
