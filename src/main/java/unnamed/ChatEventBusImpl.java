package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds in memory what the user has typed or attached but not sent, per dialog, so that it
 * survives leaving and reopening the chat screen. One instance is shared by the whole app.
 */
public class ChatEventBusImpl implements DraftStore, ChatSessionStore {
    /**
     * Every accessor is synchronized on this object, which guards both maps.
     */
    private final Map<Long, DialogDraft> drafts = new HashMap<>();
    private final Map<Long, ChatSession> sessions = new HashMap<>();

    @Override
    public synchronized DialogDraft get(long dialogId) {
        return drafts.get(dialogId);
    }

    @Override
    public synchronized void put(DialogDraft draft) {
        // A null draft is ignored. A later draft for the same dialog replaces the earlier one.
        if (draft != null) {
            drafts.put(draft.getDialogId(), draft);
        }
    }

    @Override
    public synchronized void remove(long dialogId) {
        drafts.remove(dialogId);
    }

    @Override
    public synchronized ChatSession get(Long chatId) {
        // A null id gives null without a lookup.
        return chatId == null ? null : sessions.get(chatId);
    }

    @Override
    public synchronized void put(ChatSession session) {
        // A session without a chat id has no key, so it is dropped.
        if (session != null && session.getChatId() != null) {
            sessions.put(session.getChatId(), session);
        }
    }

    @Override
    public synchronized void remove(Long chatId) {
        if (chatId != null) {
            sessions.remove(chatId);
        }
    }
}
