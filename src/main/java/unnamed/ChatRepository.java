/*
 * Wraps a ChatStorage engine as the app-facing chat repository. Most methods forward straight to
 * the engine, while some do extra work around the call: posting analytics events to the EventBus
 * before sends, joins and reads, turning attachments into URI lists, or compressing bitmaps to PNG
 * bytes. Avatars are looked up in a BitmapCache first; on a miss the engine is asked for the image
 * and the caller gets null for now. Asynchronous results come back through DataCallback, some
 * re-posted onto mainHandler and some delivered on the thread that produced them. Static helpers
 * build SHA-256 hex digests and decode images from a URI with downsampling.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.CryptUtil;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.Publisher;
import net.syronix.channels.PushMessage;
import net.syronix.channels.QuoteMessageTag;
import net.syronix.channels.SocketChatEngine;

public class ChatRepository {
    private final Context context;
    private final EventBus eventBus;
    private final DownloadDispatcher downloadDispatcher;
    private final AttachmentStore attachmentFiles;
    /**
     * Backing store for dialogs, users, messages, attachments and credentials; most public methods
     * here are one-line delegations to it, so their results mean whatever the engine returns.
     */
    private final ChatStorage engine;
    private final BitmapCache bitmapCache;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the repository; every mainHandler.post below runs on that thread.
     */
    private final Handler mainHandler = new Handler();
    // placeholder salt
    private static final byte[] salt = {
            0, 0, 0, 0, 0, 0, 0, 0
    };
    private static final Object lock = new Object();
    /**
     * Holds decoded miniature bitmaps keyed by Arrays.toString of a byte array, such as "[1, 2,
     * 3]", written by fetchMiniature and decodeAndDeliver.
     */
    private final AttachmentCache imageStore;

    public ChatRepository(Context context, ChatStorage engine, EventBus eventBus, DownloadDispatcher downloadDispatcher, AttachmentStore attachmentFiles, BitmapCache bitmapCache, AttachmentCache imageStore, TaskExecutor executor) {
        this.context = context;
        this.eventBus = eventBus;
        this.downloadDispatcher = downloadDispatcher;
        this.attachmentFiles = attachmentFiles;
        this.engine = engine;
        this.bitmapCache = bitmapCache;
        this.imageStore = imageStore;
        // The executor is not kept in a field; it is only handed to ChatRequestFactory together
        // with this repository.
        ChatRequestFactory.init(this, executor );
    }
    /**
     * Returns a 64-character lowercase hex string from two SHA-256 passes over the input and a key
     * parsed from the hex constant, or null when the constant is too short or SHA-256 is
     * unavailable.
     */
    public static String hashWithEmbeddedKey(String input) {
        byte[] key = new byte[51];
        String keyHex = "4164766572746973696e6735637265656e7361766572357570706f7274734578706572696d656e74616c4d656469615031616e";
        // Each pass consumes two hex characters: index is bumped inside the body and then by the
        // loop, so index 0 and 1 fill key[0], and 2 and 3 fill key[1]. Running past the string's
        // end returns null instead of a partial key.
        for(int index = 0; index < key.length * 2; index++) {
            try {
                int highNibble = Character.digit(keyHex.charAt(index), 16) << 4;
                index++;
                int lowNibble = Character.digit(keyHex.charAt(index), 16);
                key[index / 2] = (byte)((highNibble | lowNibble) & 255);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
        try {
            // first pass: input followed by the embedded key
            MessageDigest firstDigest = MessageDigest.getInstance("SHA-256");
            // Order matters: the input bytes are hashed before the key bytes, and swapping them
            // gives a different digest.
            firstDigest.update(input.getBytes());
            firstDigest.update(key);
            byte[] firstResult = firstDigest.digest();
            StringBuilder firstResultHex = new StringBuilder();

            for (byte b : firstResult)
                firstResultHex.append(String.format("%02x", b & 255));

            // second pass: hash of the first hex digest
            MessageDigest secondDigest = MessageDigest.getInstance("SHA-256");
            // The second pass hashes the 64-character hex text of the first digest, not its 32 raw
            // bytes, so both steps must stay as they are to reproduce stored values.
            secondDigest.update(firstResultHex.toString().getBytes());
            byte[] secondResult = secondDigest.digest();
            StringBuilder secondResultHex = new StringBuilder();

            firstResultHex.setLength(0); // Clear the StringBuilder

            for (byte b : secondResult)
                secondResultHex.append(String.format("%02x", b & 255));
            return secondResultHex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }


    /**
     * SHA-256 over input, then username, then the class salt, returned as 64 lowercase hex
     * characters. Changing the order of the three updates changes every result. Returns null only
     * if SHA-256 is unavailable.
     */
    public static String hashCredentials(String input, String username) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes());
            digest.update(username.getBytes());
            digest.update(ChatRepository.salt);
            byte[] bytes = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte b : bytes)
                hexString.append(String.format("%02x", b & 255));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public interface PushCallback {
        void onPushResult(PushMessage pushMessage, boolean isSecureBroadcast);
    }
    /**
     * False for a null dialog or user; otherwise returns what engine.removeDialogUser reports for
     * the two ids.
     */
    public boolean isUserInDialog( ChatDialog dialog, ChatUser chatUser) {
        if (dialog == null || chatUser == null) return false;
        return engine.removeDialogUser(dialog.id, chatUser.id);
    }
    public boolean hasDialogAccess(ChatDialog dialog, long messageId) {
        return engine.isMessageInDialog(dialog, messageId);
    }
    public ChatDialog getDialogAt(int index) {
        return engine.dialog(index);
    }
    public ChatDialog getDialogById(long id) {
        return engine.dialogById(id);
    }
    /**
     * A null dialog returns true without touching the engine. The read analytics event is posted
     * only when the dialog has unread messages. The return value comes from
     * engine.isDialogDeleted, not from the event.
     */
    public boolean markDialogRead(ChatDialog dialog) {
        if (dialog == null) {
            return true;
        }
        if (dialog.unreadCount > 0) {
            ChatReadEventFactory factory = new ChatReadEventFactory();
            AnalyticsEvent event = factory.createReadEvent(dialog.type);
            eventBus.post(event);
        }
        return engine.isDialogDeleted(dialog.id);
    }

    public boolean searchMessages(String searchTerm, boolean filterOnly, List<ChatMessage> results) {
        return engine.nativeMessagesSearch(searchTerm, filterOnly, results);
    }

    /**
     * A null dialog returns true; otherwise the engine's pinned-state result for the id and flag
     * is returned.
     */
    public boolean setDialogFlag( ChatDialog dialog, boolean flag) {
        if (dialog == null)
            return true;
        return engine.setDialogPinned(dialog.id, flag);
    }

    public void release() {
        engine.initialize();
    }

    public String getDialogSubtitle(long dialogId) {
        return engine.dialogSubTitle(dialogId);
    }

    /**
     * Reports zero progress to the download dispatcher; nothing is cancelled here directly.
     */
    public void cancelDownloads() {
        downloadDispatcher.notifyProgress(0);
    }

    public void removeDialog(long dialogId) {
        engine.deleteDialog( dialogId);
    }

    public void removeUser(ChatUser user) {
        engine.saveUser( user);
    }

    public ChatUser getDialogUser( long dialogId, int index, int[] outRole) {
        return engine.dialogUser( dialogId, index, outRole);
    }

    public int getDialogUsersCount(long contextId) {
        return engine.dialogUsersCount(contextId);
    }

    /**
     * Fails fast on a null dialog, URI or context. The analytics event is posted before the engine
     * call, so it is sent even when the attachment is refused. The attachment uses local id 0 and
     * counts as sent only when the engine returns an id above zero.
     */
    public boolean sendFileMessage(ChatDialog dialog, Uri uri) {
        if (dialog == null || uri == null || context == null) {
            return false;
        }
        AnalyticsEvent event = new ChatEventFactory().create(dialog.type, true);
        eventBus.post(event);
        return engine.addAttachment(0L, dialog.id, uri) > 0;
    }

    public int getDialogsCount() {
        return engine.dialogsCount();
    }

    /**
     * Returns false only for a null dialog; otherwise the result is the engine's sendMessage
     * result. A null attachment list is treated as empty, which makes the analytics event report
     * no files.
     */
    public boolean sendMessage(ChatDialog dialog, String text, List<Uri> attachments, Long quotedId) {
        if (dialog == null) {
            return false;
        }
        if (attachments == null) {
            attachments = new java.util.ArrayList<>();
        }
        boolean hasFiles = attachments.size() > 0;
        AnalyticsEvent event = new ChatEventFactory().create(dialog.type, hasFiles);
        eventBus.post(event);
        // One timestamp serves as the local id for both the attachments and the message, which is
        // how the engine ties them together; every attachment must be added with it before
        // sendMessage is called.
        long currentTime = System.currentTimeMillis();
        long localId = currentTime;
        long[] fileGuids = new long[attachments.size()];
        int index = 0;
        while (index < attachments.size()) {
            Uri attachmentUri = attachments.get(index);
            // fileGuids keeps the order of the URI list, so two URIs give a two-element array with
            // the first URI's id at index 0. Ids are stored as returned, without checking for
            // failure.
            fileGuids[index] = engine.addAttachment(localId, dialog.id, attachmentUri);
            index++;
        }
        return engine.sendMessage(localId, dialog, text, fileGuids, quotedId);
    }

    public boolean searchChatsLocal(String searchTerm, List<ChatDialog> results) {
        return engine.nativeSearchChatsLocal(searchTerm, results);
    }
    /**
     * True only when the dialog exists, its permissions value is 0, a current user exists, and the
     * engine reports the dialog closed.
     */
    public boolean canDeleteDialog( ChatDialog dialog) {
        ChatUser currentUser = getCurrentUser();
        if (dialog == null)
            return false;
        if (dialog.permissions == 0 && currentUser != null)
            return engine.isDialogClosed(dialog);
        return false;
    }
    public void storeAttachmentFile( long assetId, int attachmentIndex, File destinationFile) {
        engine.exportAttachment(assetId, attachmentIndex, destinationFile);
    }
    public void resetFilter() {
        engine.reset();
    }

    public void filterChats(String query) {
        engine.filter(query);
    }

    public boolean validateLogin(String username, String password) {
        return engine.verifyCredentials(username, password);
    }

    public boolean updateCredentials(String currentPassword, String newPassword, String username) {
        return engine.checkAccount(currentPassword, newPassword, username);
    }

    public long findFilteredPosition(long messageId) {
        return engine.findPositionInFilterById(messageId);
    }

    public void resetComposite() {
        engine.resetCompletedComposite();
    }

    /**
     * Resends an existing message into a dialog. Attachments whose file cannot be found are
     * skipped, not treated as errors. The quote link is kept only when the quoted message can
     * still be found locally; otherwise it is sent without a reference.
     */
    public void sendQuotedMessage(ChatDialog dialog, ChatMessage message) {
        if (dialog != null && message != null) {
            List<Uri> attachmentUris = new ArrayList<>();
            int index = 0;
            while (index < message.getAttachments().size()) {
                File attachmentFile = attachmentFiles.getFile((MessageAttachment) message.getAttachments().get(index));
                if (attachmentFile != null) {
                    attachmentUris.add(Uri.fromFile(attachmentFile));
                }
                index++;
            }
            QuoteMessageTag quoteTag = TagUtils.findTag(message.getTags(), QuoteMessageTag.class);
            // The id comes from the locally found message rather than straight from the tag, so a
            // quote of a message missing from storage becomes null.
            ChatMessage referencedMessage = quoteTag != null ? getMessageById( quoteTag.getMessageId()) : null;
            Long referenceId = referencedMessage != null ? referencedMessage.id : null;
            sendMessage( dialog, message.payload, attachmentUris, referenceId);
        }
    }

    public void persistCaches() {
        engine.saveCaches();
    }

    public boolean checkAccess(int accountIndex, int token) {
        return engine.isDialogUnread( accountIndex, token);
    }

    public boolean verifyCode( String code, int id) {
        return engine.isFileCached( code, id);
    }

    /**
     * Needs either an avatar string or an avatar hash; with neither, null is returned without a
     * cache lookup or fetch request.
     */
    public Bitmap getDialogAvatar( ChatDialog dialog, boolean loadIfMissing) {
        if (dialog == null || (TextUtils.isEmpty(dialog.avatar) && dialog.avatarHash == null))
            return null;
        return loadCachedBitmap( dialog.id, dialog.avatar, dialog.avatarHash, loadIfMissing);
    }

    public boolean setUserPrivilege(String userLogin, int privilegeId) {
        return engine.hasLocalFile( userLogin, privilegeId);
    }

    public Bitmap getUserAvatar(ChatUser user, boolean loadIfMissing) {
        if (user == null || TextUtils.isEmpty(user.avatar))
            return null;
        // User avatars have no hash and are requested with dialog id 0, unlike requestUserAvatar,
        // which passes the user id.
        return loadCachedBitmap(0, user.avatar, null, loadIfMissing);
    }

    /**
     * If the bitmap is null or compression fails, the engine receives null bytes for this id.
     */
    public void updateAvatar(long id, Bitmap bitmap) {
        engine.updateDialogKey(id, compressToPng(bitmap));
    }

    /**
     * Reads the cache only; unlike getDialogAvatar, a miss never asks the engine to fetch the
     * image.
     */
    public Bitmap getCachedDialogAvatar(ChatDialog dialog) {
        if (dialog == null || (TextUtils.isEmpty(dialog.avatar) && dialog.avatarHash == null))
            return null;
        ImageHolder imageHolder = bitmapCache.get(dialog.avatar, dialog.avatarHash, true);
        return imageHolder != null && imageHolder.bitmap != null ? imageHolder.bitmap : null;
    }

    public Bitmap getCachedUserAvatar( ChatUser user) {
        if (user == null || TextUtils.isEmpty(user.avatar))
            return null;
        ImageHolder imageHolder = bitmapCache.get(user.avatar, null, true);
        return imageHolder != null && imageHolder.bitmap != null ? imageHolder.bitmap : null;
    }

    public void selectDialog(long dialogId) {
        engine.setCurrentDialog(dialogId);
    }

    public void setCurrentLogin( String login) {
        engine.setText(login);
    }

    public List<ChatUser> getChatUsers() {
        return engine.getBannedUsers();
    }

    /**
     * Works only when the engine is a SocketChatEngine; any other ChatStorage throws
     * ClassCastException here and in onRegistrationIdChanged.
     */
    public String getToken() {
        return ((SocketChatEngine) engine).nativeToken();
    }

    /**
     * A new push registration id: the chat server gets this install's MQID again.
     */
    public void onRegistrationIdChanged() {
        engine.refreshToken(getToken());
    }

    public void setResources( Resources resources) {
        engine.setResources(resources);
    }

    /**
     * Allowed only for a dialog with permissions 0 while a user is logged in. The join analytics
     * event is posted only after the engine reports a successful subscription, and true is
     * returned in that case.
     */
    public boolean subscribeDialog(ChatDialog dialog) {
        ChatUser currentUser = getCurrentUser();
        if (dialog != null && dialog.permissions == 0 && currentUser != null) {
            boolean mutePushMessage = engine.subscribeChannel(dialog);
            if (!mutePushMessage)
                return false;
            AnalyticsEvent chatJoinEvent = new ChatJoinMessageFactory().createMessage(dialog.type);
            eventBus.post(chatJoinEvent);
            return mutePushMessage;
        }
        return false;
    }

    public void shutdownEngine() {
        engine.shutdown();
    }

    public long getUnreadTotal( short chatType) {
        return engine.unreadTotal( chatType);
    }

    public ChatMessage getMessageById(long messageId) {
        return engine.getMessage( messageId);
    }

    public String getUserName(long contextId) {
        return engine.userName( contextId);
    }

    /**
     * Mutable holder for paging data; offset and timestamp start at 0, while position and title
     * start at the Java defaults.
     */
    public static class ChatRequestState {
        public int offset = 0;
        public int position;
        public String title;
        public long timestamp = 0;
    }

    /**
     * The locale is turned into a language name and then a numeric id before the request. The
     * listener receives this repository so results can be passed on through postDialogsResult.
     */
    public void loadDialogsForLocale(Locale locale, DataCallback<ChatDialog[]> callback) {
        int languageCode = LanguageCodeHelper.getLanguageId(LanguageCodeHelper.getLanguageName(locale));
        engine.requestDialogs(languageCode, new ChatDialogsSuccessListener(this, callback));
    }

    public boolean setUserRole( ChatDialog dialog, ChatUser user, int roleFlags) {
        return engine.addDialogMember( dialog, user, roleFlags);
    }

    public void cacheDialogAvatar( ChatDialog dialog, Bitmap bitmap) {
        if (dialog != null && bitmap != null && (!TextUtils.isEmpty((dialog).avatar) || (dialog).avatarHash != null)) {
            bitmapCache.put(dialog.avatar, dialog.avatarHash, bitmap);
        }
    }

    public AttachmentInfo getAttachmentPreview(MessageAttachment entity) {
        if (entity != null && entity.isImage()) {
            return engine.getAttachmentInfo(entity);
        }
        return null;
    }

    public boolean addMiniature(EncryptionKey key, byte[] thumbnail, byte[] encryptedData, int originalSize, int thumbnailSize) {
        return engine.addMiniature(key.ordinal(), thumbnail, encryptedData, originalSize, thumbnailSize);
    }

    public boolean validateCredentials(String username, String password, String confirmPassword) {
        return engine.registerUser(username, password, confirmPassword);
    }

    public boolean addUserToDialog( long contextId, ChatUser chatUser) {
        return engine.isUserInDialog( contextId, chatUser);
    }

    public boolean setUserFlags( long contextId, ChatUser chatUser, int priority) {
        return engine.setUserRole( contextId, chatUser, priority);
    }

    public boolean isDialogLoaded(long dialogId) {
        return engine.isDialogPinned(dialogId);
    }

    public ChatUser getUserById(long userId) {
        return engine.userById( userId);
    }

    public boolean storeDialog(long dialogId, String mode, boolean hasMessages, boolean isClosed, boolean isEncrypted, String name, String credits, String additionalInfo, int chatId) {
        return engine.saveDialog( dialogId, mode, hasMessages, isClosed, isEncrypted, name, credits, additionalInfo, chatId);
    }

    /**
     * Returns null for a null bitmap, a failed compress, or an IOException when the stream closes.
     * PNG is lossless, so Android ignores the quality value of 80.
     */
    private byte[] compressToPng(Bitmap bitmap) {
        if(bitmap != null) {
            try(ByteArrayOutputStream podStream = new ByteArrayOutputStream();) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 80, podStream) ? podStream.toByteArray() : null;
            } catch (IOException ignored) { }
        }
        return null;
    }

    /**
     * Re-saves a stored dialog from its own fields; this and updateDialogSilently differ only in
     * the fifth argument, true here and false there. An unknown id returns false.
     */
    public boolean updateDialog( long dialogId) {
        ChatDialog selected = getDialogById( dialogId);
        if (selected != null)
            return storeDialog( dialogId, selected.name, selected.isPublic(), selected.isLimited(), true, selected.description, selected.links, selected.inviteLink, selected.language);
        return false;
    }

    public boolean updateDialogSilently(long dialogId) {
        ChatDialog selected = getDialogById( dialogId);
        if(selected != null)
            return storeDialog(dialogId, selected.name, selected.isPublic(), selected.isLimited(), false, selected.description, selected.links, selected.inviteLink, selected.language);
        return false;
    }
    public final int getMemberCount( long dialogId) {
        return engine.getMessagePosition( dialogId);
    }
    public void loadMessagesAfter( long dialogId, long startingMessageId, DataCallback<List<Identifiable>> callback) {
        engine.loadOlderMessages( dialogId, startingMessageId, callback);
    }

    /**
     * Static bridges that let listener classes reach the package-private dispatch methods.
     */
    public static void postListResult(ChatRepository repository, DataCallback callback, List list) {
        repository.dispatchListResult(callback, list);
    }

    public static void postDialogsResult(ChatRepository repository, DataCallback callback, ChatDialog[] dialogs) {
        repository.dispatchDialogs(callback, dialogs);
    }

    private static void deliverList( DataCallback callback, List list) {
        callback.onSuccess(list);
    }

    /**
     * The result is handed to the callback on the mainHandler thread; a null callback drops it.
     */
    void dispatchListResult( final DataCallback callback, final List list) {
        if (callback != null)
            mainHandler.post(() -> ChatRepository.deliverList(callback, list));
    }

    /**
     * Synchronous: the engine fills a fresh list, which is returned even when the engine adds
     * nothing.
     */
    public List<Identifiable> loadMessages( long dialogId, int limit) {
        ArrayList<Identifiable> result = new ArrayList<>();
        engine.nativeGetMessages( dialogId, limit, result);
        return result;
    }


    public boolean isDialogEditable(ChatDialog dialog) {
        return engine.canLeaveDialog(dialog);
    }
    public boolean updateDialogState(ChatDialog dialog) {
        return engine.isDialogClosed(dialog);
    }
    public boolean checkDialog(ChatDialog dialog) {
        if (dialog == null) {
            return false;
        }
        return engine.deleteChat(dialog.id);
    }
    public boolean checkCredentials(String login, String password) {
        return engine.verifyCredentials(login, password);
    }
    public boolean saveDialogWithAvatar(SignedRequest request, Bitmap avatar, List<Long> userIds, List<Long> dialogIds) {
        return engine.updateChatKeys(request, compressToPng(avatar), userIds, dialogIds);
    }
    private static void deliverDialogs(final DataCallback callback, final ChatDialog[] dialogs) {
        callback.onSuccess(dialogs);
    }
    public boolean saveUserWithAvatar(LocalizedUrlSpec notification, Bitmap avatar, List<Long> userIds, List<Long> dialogIds) {
        return engine.updateUserKeys(notification, compressToPng(avatar), userIds, dialogIds);
    }
    public final long getRecentMessageId(long dialogId) {
        return engine.getLastMessageId(dialogId);
    }
    /**
     * Builds a new ChatUser from the engine's record fields, so the caller gets a separate object;
     * null when no user is logged in.
     */
    public final ChatUser getCurrentUser() {
        ChatUser currentUser = engine.currentUserRecord();
        if (currentUser == null) return null;
        else return new ChatUser(currentUser.id, currentUser.login, currentUser.name, currentUser.avatar, currentUser.flags);
    }
    public final long getFilteredCount() {
        return engine.filteredCount();
    }
    public final ChatMessage getFilteredMessage( long index) {
        return engine.filteredGet(index);
    }
    public final long getMessagesCount(long dialogId) {
        return engine.messagesCount( dialogId);
    }
    public final ChatMessage getMessageAt( long dialogId, int messageIndex) {
        return engine.messagesGet( dialogId, messageIndex);
    }
    public final int getUnreadCountFor( long dialogId) {
        return engine.getMessageCountOf(dialogId);
    }
    public final long getCurrentUserId() {
        return engine.currentUserId();
    }
    public final String getCurrentUserLogin() {
        ChatUser currentUser = engine.currentUserRecord();
        String userLogin = null;
        if (currentUser == null) return userLogin;
        else return currentUser.login;
    }
    public final boolean isEngineReady() {
        return engine.isReady();
    }
    /**
     * Looks up the engine's id for the current login, which is null when nobody is logged in.
     */
    public final int getCurrentUserRole() {
        return engine.findUserId(getCurrentUserLogin());
    }

    void dispatchDialogs( final DataCallback callback, final ChatDialog[] dialogs) {
        if (callback != null)
            mainHandler.post(() -> ChatRepository.deliverDialogs(callback, dialogs));
    }

    /**
     * A cache hit returns the bitmap at once. On a miss the engine is asked to fetch and store the
     * miniature, and null is returned, so callers must look again later. The async flag only
     * reaches bitmapCache.get.
     */
    private Bitmap loadCachedBitmap( final long dialogId, final String avatar, final byte[] avatarHash, final boolean async) {
        if (TextUtils.isEmpty(avatar) && avatarHash == null)
            return null;
        final ImageHolder imageHolder = bitmapCache.get( avatar, avatarHash, async);
        if (imageHolder != null && imageHolder.bitmap != null)
            return imageHolder.bitmap;
        engine.storeMiniature( avatar, avatarHash, dialogId);
        return null;
    }

    /**
     * Decodes in two passes: bounds first to reject images without positive size, then the pixels
     * with a power-of-two sample size. Any exception is printed and turned into null.
     */
    public static Bitmap decodeBitmapFromUri( Context context, Uri imageUri) {
        if (context == null || imageUri == null)
            return null;
        try {
            BitmapFactory.Options firstOptions = new BitmapFactory.Options();
            firstOptions.inJustDecodeBounds=true;

            // With inJustDecodeBounds set only outWidth and outHeight are filled and no pixels are
            // allocated; the same options object is reused for the real decode.
            UriBitmapLoader.decodeFromUri(imageUri, context, firstOptions);
            if (firstOptions.outWidth <= 0 || firstOptions.outHeight <= 0)
                return null;
            final int MAX_IMAGE_SIZE = 8192;
            // 8192 is used for both sides, so only images at least 16384 pixels on some side get
            // downsampled.
            firstOptions.inSampleSize = calculateInSampleSize(firstOptions, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
            firstOptions.inJustDecodeBounds = false;
            return UriBitmapLoader.decodeFromUri(imageUri, context, firstOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The sample size doubles for each halving of the tracked size. For example, 20000 by
     * 10000 with a 8192 limit halves once, to 10000 by 5000, and returns 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Halving continues while either side is at least twice its limit. For 16384 by 100 with
        // limit 8192: 16384 >= 16384, so halve to 8192 by 50 and return 2.
        while (height >= reqHeight * 2 || width >= reqWidth * 2) {
            height /= 2;
            width /= 2;

            // Stops before a side would reach zero, returning the sample size reached so far; for
            // 40000 by 1 with limit 8192 the first halving makes the height 0, so 1 is returned.
            if(height == 0 || width == 0){
                return  inSampleSize;
            }

            inSampleSize *= 2;
        }

        return inSampleSize;
    }
    /**
     * Null unless all three strings are non-empty; otherwise returns CryptUtil's SHA-256 hex of
     * username, password, the given salt and the class salt, in that order.
     */
    public static String encryptTriple(String username, String password, String salt) {
        if (TextUtils.isEmpty(username)) return null;
        if (TextUtils.isEmpty(password)) return null;
        if (TextUtils.isEmpty(salt)) return null;
        return CryptUtil.sha256Hex(username.getBytes(), password.getBytes(), salt.getBytes(), ChatRepository.salt);
    }
    /**
     * Requires the same three non-empty strings as encryptTriple, but hashes only username,
     * password and the class salt; the given salt is checked for emptiness and not hashed.
     */
    public static String encryptPair(String username, String password, String salt) {
        if (TextUtils.isEmpty(username)) return null;
        if (TextUtils.isEmpty(password)) return null;
        if (TextUtils.isEmpty(salt)) return null;
        return CryptUtil.sha256Hex(username.getBytes(), password.getBytes(), ChatRepository.salt);
    }
    public boolean loadDialogs(boolean archive, List<Object> list) {
        return engine.nativeGetDialogs(archive, list);
    }
    /**
     * The callback gets true only when the dialog exists, grants writer permission, and is not a
     * system-user dialog.
     */
    public void checkPushPermission(final long dialogId, final PushMessage pushMessage, final PushCallback callback) {
        engine.hasDialogAt(4000);
        // With a logged-in user the answer is computed and delivered straight away on the calling
        // thread.
        if(engine.currentUserId() != 0) {
            ChatDialog dialog = engine.dialogById(dialogId);
            callback.onPushResult(pushMessage,dialog != null && dialog.hasPermissionWriter() && ! dialog.isMql5SystemUser());
        } else {
            // Without a user id the check runs later through the engine's task queue, and the
            // callback fires only when the current role is not 2; for role 2 it is never called.
            engine.postTask(new Runnable() {
                @Override
                public void run() {
                    if(getCurrentUserRole() != 2 ) {
                        ChatDialog dialog = engine.dialogById(dialogId);
                        callback.onPushResult(pushMessage,dialog != null && dialog.hasPermissionWriter() && ! dialog.isMql5SystemUser());
                    }
                }
            });
        }
    }
    /**
     * Wraps the caller's bitmap callback in a byte-array callback for the engine. Null data gives
     * onSuccess(null) with nothing cached or published; any exception while decoding or caching
     * becomes onFailure. The callback is not re-posted to mainHandler.
     */
    public void fetchMiniature( long senderId, byte[] assetKey, DataCallback<Bitmap> callback) {
        DataCallback<byte[]> intermediateCallback = new DataCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] imageData) {
                try {
                    Bitmap decodedBitmap = null;
                    if (imageData != null) {
                        decodedBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        // The cache key is the readable array text of assetKey, and the publish
                        // call then notifies listeners with the sender id.
                        imageStore.cacheBitmap(Arrays.toString(assetKey), decodedBitmap);
                        Publisher.publish(1020, 39, 0, Long.valueOf(senderId));
                    }
                    if (callback != null) {
                        callback.onSuccess(decodedBitmap);
                    }
                } catch (Exception exception) {
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
            }
        };
        engine.requestThumbnail( senderId, assetKey, intermediateCallback);
    }
    /**
     * Both outcomes are re-posted to the main thread. A failure is reported as onSuccess(false),
     * so callers never see onFailure from this method.
     */
    public void setDialogSubscribed(final long dialogId, final boolean notificationsEnabled, final DataCallback<Boolean> callback) {
        engine.setDialogMute( dialogId, notificationsEnabled, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
                ChatRepository.this.mainHandler.post(() -> ChatRepository.deliverResult(callback, result));
            }
            @Override
            public void onFailure(Exception e) {
                ChatRepository.this.mainHandler.post(() -> ChatRepository.deliverFalse(callback));
            }
        });
    }
    /**
     * Starts a new thread per call, and the callback is invoked on that thread, not on
     * mainHandler.
     */
    public void decodeAsync( EncryptionKey type, byte[] audioData, DataCallback<Bitmap> callback) {
        new Thread(() -> decodeAndDeliver( type, audioData, callback)).start();
    }
    private static void deliverResult( DataCallback callback, Boolean result) {
        if (callback != null)
            callback.onSuccess(result);
    }
    private static void deliverFalse( DataCallback callback) {
        if (callback != null)
            callback.onSuccess(false);
    }
    public void requestDialogAvatar(ChatDialog dialog) {
        if (dialog != null && (!TextUtils.isEmpty(dialog.avatar) || dialog.avatarHash != null))
            engine.storeMiniature(dialog.avatar, dialog.avatarHash, dialog.id);
    }
    public void requestUserAvatar(ChatUser user) {
        if (user != null && !TextUtils.isEmpty(user.avatar))
            engine.storeMiniature(user.avatar, null, user.id);
    }
    public void searchChats( final String systemId, final DataCallback<List<ChatDialog>> callback) {
        engine.searchDialogs( systemId, new ChatSearchListener(ChatRepository.this, callback));
    }
    public void loadHistory( long dialogId, long referenceMessageId, int limit, DataCallback<List<Identifiable>> callback) {
        engine.requestMessages( dialogId, referenceMessageId, limit, callback);
    }
    /**
     * engine.decryptPayload fills a two-element size array. A null result or null callback skips
     * decoding; a null result with a callback gives onFailure(null).
     */
    private void decodeAndDeliver(EncryptionKey key, byte[] data, DataCallback callback) {
        int[] size = new int[2];
        byte[] decryptedData = engine.decryptPayload( key, data, size);
        if (decryptedData != null && callback != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray( decryptedData, 0, decryptedData.length);
            // The bitmap is cached under the text of the encrypted input data, not of the
            // decrypted bytes.
            imageStore.cacheBitmap( Arrays.toString(data), bitmap);
            callback.onSuccess( bitmap);
        } else if(callback != null) {
            callback.onFailure( null);
        }
    }
}
