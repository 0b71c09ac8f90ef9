/*
 * Contract for a chat data store covering the current user, dialogs, messages, attachments,
 * account credentials and key material. Some methods return their result directly, while those
 * taking a DataCallback have no return value and hand results to that callback. Methods whose
 * names start with native take a caller-supplied list and return a boolean.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;

import java.io.File;
import java.util.List;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.MessageAttachment;

public interface ChatStorage {

    long currentUserId();

    ChatUser currentUserRecord();

    void initialize();

    ChatDialog dialogById(long chatId);

    ChatUser userById(long userId);

    String userName(long userId);

    void setCurrentDialog(long chatId);

    /**
     * Maps an attachment to an AttachmentInfo.
     */
    AttachmentInfo getAttachmentInfo(MessageAttachment attachment);

    void deleteDialog(long chatId);

    void saveCaches();

    List<ChatUser> getBannedUsers();

    int findUserId(String login);

    boolean isReady();

    void shutdown();

    void reset();

    /**
     * Takes a filter string; filteredCount, filteredGet and findPositionInFilterById are the
     * methods named for working with filtered results.
     */
    void filter(String filter);

    long filteredCount();

    /**
     * Indexes with a long, matching the long count from filteredCount.
     */
    ChatMessage filteredGet(long index);

    long findPositionInFilterById(long chatId);

    boolean checkAccount(String account, String userName, String password);

    boolean registerUser(String userName, String password, String accountStatus);

    boolean verifyCredentials(String userName, String password);

    long unreadTotal(long chatId);

    boolean changePassword(String oldPassword, String newPassword);

    long getLastMessageId(long messageId);

    /**
     * Takes a single long and returns an int position.
     */
    int getMessagePosition(long nativeDatabaseSelf);

    /**
     * Receives the image as raw bytes together with a path and an attachment id.
     */
    void storeMiniature(String path, byte[] bitmapBytes, long attachmentId);

    /**
     * Takes an Android Uri and returns a long.
     */
    long addAttachment(long dialogId, long messageId, Uri uri);

    ChatDialog dialog(int position);

    boolean hasDialogAt(int position);
    
    boolean resetCompletedComposite();

    void setResources(Resources resources);

    /**
     * Besides the returned user, takes an int array from the caller as a second output channel.
     */
    ChatUser dialogUser(long chatId, int position, int[] result);

    String dialogSubTitle(long chatId);

    /**
     * Both arguments are int here, while most other methods take chat ids as long.
     */
    boolean isDialogUnread(int databasePtr, int chatId);

    boolean isDialogPinned(long chatId);

    boolean isDialogDeleted(long chatId);

    boolean isMessageInDialog(ChatDialog dialog, long index);

    boolean canOpenDialog(ChatDialog chat);

    boolean subscribeChannel(ChatDialog chat);

    boolean canLeaveDialog(ChatDialog chat);

    boolean isDialogClosed(ChatDialog chat);

    boolean removeDialogUser(long databasePtr, long chatId);

    boolean setDialogPinned(long chatId, boolean pinned);

    boolean setUserRole(long chatId, ChatUser user, int role);

    boolean addDialogMember(ChatDialog dialog, ChatUser user, int role);

    void updateDialogKey(long chatId, byte[] key);

    boolean hasLocalFile(String fileName, int size);

    int getMessageCountOf(long chatId);

    boolean isUserInDialog(long chatId, ChatUser user);

    /**
     * Nine positional parameters, including three booleans and several Strings in a row, so
     * argument order must be kept exactly when calling.
     */
    boolean saveDialog(long chatId, String title, boolean isPinned, boolean isClosed, boolean isDeleted, String role, String ticker, String author, int type);

    /**
     * Returns nothing; the Boolean outcome is delivered through the callback.
     */
    void setDialogMute(long chatId, boolean muted, DataCallback<Boolean> callback);

    /**
     * Key material is passed as raw bytes together with two id lists.
     */
    boolean updateChatKeys(SignedRequest request, byte[] key, List<Long> fileIds, List<Long> userIds);

    boolean updateUserKeys(LocalizedUrlSpec spec, byte[] key, List<Long> userIds, List<Long> keyIds);

    void saveUser(ChatUser user);

    void postTask(Runnable task);

    /**
     * Sends this install's MQID to the chat server again.
     */
    void refreshToken(String token);

    /**
     * Returns nothing; the message list goes to the callback, selected by chat id, a long offset
     * and an int limit.
     */
    void requestMessages(long chatId, long offset, int limit, DataCallback<List<Identifiable>> callback);

    void loadOlderMessages(long chatId, long messageId, DataCallback<List<Identifiable>> callback);

    /**
     * The timestamp is a boxed Long, unlike the primitive ids, so the signature admits null.
     */
    boolean sendMessage(long targetId, ChatDialog chat, String message, long[] attachmentIds, Long timestamp);

    boolean isFileCached(String path, int size);

    void exportAttachment(long index, int targetId, File destination);

    /**
     * Dialogs arrive through the callback as an array rather than a list.
     */
    void requestDialogs(int offset, DataCallback<ChatDialog[]> callback);

    int dialogsCount();

    void requestThumbnail(long chatId, byte[] fileRef, DataCallback<byte[]> callback);

    /**
     * Takes chatId as an int, unlike the long chat ids of most other methods.
     */
    boolean addMiniature(int chatId, byte[] fileRef, byte[] data, int width, int height);

    void searchDialogs(String query, DataCallback<List<ChatDialog>> callback);

    int dialogUsersCount(long chatId);

    ChatMessage getMessage(long messageId);

    ChatMessage messagesGet(long messageId, int count);

    long messagesCount(long messageId);

    /**
     * Returns the result as a byte array; the public key parameter is an int array.
     */
    byte[] decryptPayload(EncryptionKey privateKey, byte[] encryptedData, int[] publicKey);

    boolean deleteChat(long messageId);

    /**
     * Fills the supplied list and returns a boolean.
     */
    boolean nativeMessagesSearch(String query, boolean searchFlag, List<ChatMessage> messages);

    boolean nativeGetDialogs(boolean refresh, List<Object> updateChatMessages);

    /**
     * Fills the supplied list of Identifiable items and returns a boolean.
     */
    boolean nativeGetMessages(long messageId, int databasePtr, List<Identifiable> allChatEventsList);

    boolean nativeSearchChatsLocal(String query, List<ChatDialog> searchChats);

    void setText(String text);
}
