/*
 * Sets a ChatRepository directly into a ChatDetailsDialog's repository field.
 */
package unnamed;

public final class ModelBinder {
    public static void bindModel(ChatDetailsDialog dialog, ChatRepository repository) {
        dialog.repository = repository;
    }
}
