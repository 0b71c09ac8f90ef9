package unnamed;

/**
 * Исключение, которое содержит в себе строку с информацией
 *
 */
public class StringException extends BaseMessageException {
    /**
     * Конструктор
     * @param message сообщение
     */
    public StringException(final String message) {
        // The message is passed to the base class unchanged.
        super(message);
    }
}
