package unnamed;

/**
 * The unsent drafts of the chat screen, one per dialog, kept while the app runs.
 */
public interface DraftStore {
    DialogDraft get(long dialogId);

    void put(DialogDraft draft);

    void remove(long dialogId);
}
