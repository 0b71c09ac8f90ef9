package unnamed;

/**
 * Accessors only; nothing here sets ranges or defaults for these values.
 */
public interface IdProvider {
    int getId();
    int getType();
    int getCount();
    boolean isEnabled();
    boolean isRequired();
}
