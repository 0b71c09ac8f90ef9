package unnamed;

/**
 * The unsent message of each chat (text and attachments), kept while the app runs.
 */
public interface ChatSessionStore {
    /**
     * Sessions are stored and found by chat id.
     */
    ChatSession get(Long chatId);

    void put(ChatSession session);

    void remove(Long chatId);
}
