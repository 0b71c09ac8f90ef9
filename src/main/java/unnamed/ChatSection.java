/*
 * Lists chat sections. fromOrdinal maps an index to its constant and falls back to OTHER when the
 * index is out of range.
 */
package unnamed;

public enum ChatSection {
    CHAT,
    BROKER,
    TERMINAL,
    MQL5,
    OTHER,
    HOSTING,
    STORAGE;

    public static ChatSection fromOrdinal(int ordinal) {
        ChatSection[] values = ChatSection.values();
        return ordinal >= 0 && ordinal < values.length
                ? values[ordinal]
                : OTHER;
    }
}
