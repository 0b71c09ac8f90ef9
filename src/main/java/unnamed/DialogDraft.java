package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the chat screen holds for one dialog before it is sent: the text, the attachments and a
 * file picked to go with them.
 */
public class DialogDraft {
    private final long dialogId;
    private String text;
    private final List<OutgoingMessage> attachments;
    private ChatMessageItem file;

    public DialogDraft(long dialogId, String text, List<OutgoingMessage> attachments) {
        this.dialogId = dialogId;
        this.text = text;
        // The given list is copied, so later changes to it do not reach the draft. A null list
        // gives an empty one.
        this.attachments = attachments != null ? new ArrayList<>(attachments) : new ArrayList<>();
    }

    public long getDialogId() {
        return dialogId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * This is the draft's own list: callers add and remove attachments through it.
     */
    public List<OutgoingMessage> getAttachments() {
        return attachments;
    }

    public ChatMessageItem getFile() {
        return file;
    }

    /**
     * Not set by the constructor, so it is null until a file is picked.
     */
    public void setFile(ChatMessageItem file) {
        this.file = file;
    }
}
