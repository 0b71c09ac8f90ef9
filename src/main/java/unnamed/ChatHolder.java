/*
 * Lets an implementer hand out the data loader it uses for chats.
 */
package unnamed;

public interface ChatHolder {

    DataLoader<?> getChatLoader();
}
