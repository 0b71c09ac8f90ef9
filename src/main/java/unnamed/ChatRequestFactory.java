/*
 * Builds request objects. Dialog and user requests get the repository and executor stored by init,
 * so before init runs they receive null for both.
 */
package unnamed;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatUser;

public class ChatRequestFactory {

    private static ChatRepository appRepository;
    private static TaskExecutor apiClient;

    /**
     * Id requests carry only the id, with no repository or executor attached.
     */
    public static IdRequest createRequestForId(int id) {
        IdRequest task = new IdRequest();
        task.setId(id);
        return task;
    }

    public static ChatDialogRequest buildChatRequest(ChatDialog chat) {
        ChatDialogRequest request = new ChatDialogRequest();
        request.setRepository(appRepository).setExecutor(apiClient).bind(chat);
        return request;
    }

    public static ChatUserRequest buildUserRequest(ChatUser user) {
        ChatUserRequest task = new ChatUserRequest();
        task.setRepository(appRepository).setExecutor(apiClient).bind(user);
        return task;
    }

    public static void init(ChatRepository appRepository, TaskExecutor apiClient) {
        ChatRequestFactory.appRepository = appRepository;
        ChatRequestFactory.apiClient = apiClient;
    }
}
