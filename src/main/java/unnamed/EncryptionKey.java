package unnamed;

/**
 * Which encrypted miniature a payload holds; the ordinal is what the chat store takes.
 */
public enum EncryptionKey {
    /**
     * Since the ordinal is what gets stored, reordering these values changes what existing data
     * means.
     */
    Attachment,
    Enrichment
}
