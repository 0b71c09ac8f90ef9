/*
 * Drives a native chat core from Java. Most public calls wrap their work in ChatRequest objects
 * and queue them, and a single "Chat" thread connects, authorizes and then drains the queues. Each
 * request goes to a registered RequestHandler, to a typed request branch or to a numeric type
 * code. Results leave mostly as Publisher events on channel 1020, though typed requests carry
 * DataCallback objects that are invoked on the chat thread. Attachment and avatar uploads use a
 * second queue, served by a "Chat Uploader" thread in the order the native layer reports. Servers
 * are pinged on a separate thread at most once a day unless forced, sorted by ping time and stored
 * in the preference store, and repeated connect failures move the current server to the end of
 * that list.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.ChatRequest;
import unnamed.ChatStorage;
import unnamed.LanguageCodeHelper;
import unnamed.ChangePasswordRequest;
import unnamed.CheckAccountRequest;
import unnamed.ImageCompressor;
import unnamed.AccountInfoProvider;
import unnamed.AttachmentCache;
import unnamed.AttachmentInfo;
import unnamed.AttachmentStore;
import unnamed.AuthTokenProvider;
import unnamed.BitmapLoader;
import unnamed.DataCallback;
import unnamed.EncryptionKey;
import unnamed.FileUtils;
import unnamed.HttpClient;
import unnamed.Identifiable;
import unnamed.ErrorReporter;
import unnamed.ImageCache;
import unnamed.InputModeUtils;
import unnamed.LabelProvider;
import unnamed.LocalizedUrlSpec;
import unnamed.MimeTypes;
import unnamed.NetworkMonitor;
import unnamed.PreferenceStore;
import unnamed.ProfileStore;
import unnamed.PublisherListener;
import unnamed.RegisterUserRequest;
import unnamed.RequestHandler;
import unnamed.ServerSelector;
import unnamed.SignedRequest;
import unnamed.StoreMiniatureRequest;
import unnamed.ThumbnailSizes;
import unnamed.TokenRequest;
import unnamed.UploadTracker;
import unnamed.VerifyCredentialsRequest;
import unnamed.ChatLogger;

/**
 * Implements ChatStorage partly in Java and partly through native methods. Many interface methods
 * only queue work and return true at once, so their boolean reports that the call was accepted,
 * not the outcome of the work.
 */
public class SocketChatEngine implements ChatStorage {
	/**
	 * Main request queue. It is also the monitor the chat thread waits on and that enqueueRequest
	 * notifies. Every access to this list and to deferredRequests happens while holding this lock.
	 */
	private final List<ChatRequest> priorityRequests= new ArrayList<>();
	/**
	 * Holds type-2 requests and StoreMiniatureRequest objects. runChatLoop takes the oldest entry
	 * only when priorityRequests is empty.
	 */
	private final List<ChatRequest> deferredRequests = new ArrayList<>();
	/**
	 * Cleared by a type-9 request, which ends runChatLoop. startChatThread and runChatLoop set it
	 * again.
	 */
	private volatile boolean running = false;
	/**
	 * Starts with no permits. initStorage releases one after baseInitialize, and hasDialogAt takes
	 * it and gives it back, so once released it stays available to every later caller.
	 */
	private final Semaphore initSemaphore = new Semaphore(0);
	/**
	 * Pending file uploads and posted upload tasks; also the lock for enqueueUpload. Scans in
	 * uploadLoop and isDialogPinned lock it explicitly because Vector synchronizes only single
	 * calls.
	 */
	private final Vector<UploadJob> uploadJobs = new Vector<>();
	/**
	 * Dialog ids whose avatar upload is in flight. updateDialogKey adds an id, and the upload task
	 * removes it whether the upload succeeds or fails.
	 */
	private final HashSet<Long> avatarUploadIds = new HashSet<>();
	/**
	 * Friends list cached by the type-19 branch; friendsTime is its elapsedRealtime stamp, and a
	 * list younger than 60000 ms is reused.
	 */
	private List<ChatUser> friends = new ArrayList<>();
	private long friendsTime = 0;
	/**
	 * Last channel search result with its query and stamp. They are written on the chat thread and
	 * read by isFileCached on the caller's thread.
	 */
	private List<ChatDialog> searchResults = new ArrayList<>();
	private String lastSearchQuery = "";
	private volatile long lastSearchTime = 0;
	/**
	 * Wall-clock time of the last stored server scan. The constructor restores it from
	 * Chat.LastScan, so the daily limit in startRescan holds across restarts.
	 */
	private long lastScanTime = 0;
	/**
	 * Guards the Chat.Servers list in settings and lastScanTime, which are read and written by the
	 * chat thread and the ping thread.
	 */
	private final Object serversLock = new Object();
	/**
	 * Non-null while a rescan thread runs; that thread clears it when done, and startRescan
	 * refuses to start a second one.
	 */
	private volatile Thread pingThread = null;
	/**
	 * Set when connectStep or rescanServers find the engine inactive. While it is set, connectStep
	 * returns false at once and startRescan does nothing, until initialize clears it.
	 */
	private volatile boolean scanCanceled = false;
	private volatile boolean active = false;
	/**
	 * Consecutive failed connect steps. runChatLoop turns this count into a retry delay, and a
	 * successful authorization resets it to zero.
	 */
	private int backoffCount = 0;
	/**
	 * Failed connect calls to the current server; every second one demotes that server through
	 * rememberServer.
	 */
	private int connectFailures = 0;
	private long nextRetryTime = 0;

	/**
	 * Subscribed to event 1033 in the constructor; it drops a stale image cache entry.
	 */
	private final PublisherListener cacheListener = new PublisherListener() {
		@Override
		public void onEvent(int header, int qualifier, Object payload) {
			// The event header is used as the image cache key; the qualifier and payload are
			// ignored.
			imageCache.removeEntry(header);
		}
	};

	/**
	 * Subscribed to event 1034. It turns the event into a type-27 request, which runs
	 * nativeInvalidateChat on the chat thread instead of on the publisher's thread.
	 */
	private final PublisherListener invalidateListener = new PublisherListener() {
		@Override
		public void onEvent(int header, int qualifier, Object payload) {
			ChatRequest request = new ChatRequest();
			request.type = 27;
			enqueueRequest(request);
		}
	};

	private Thread chatThread;
	private Thread uploadThread;
	private final Context context;
	private final ChatLogger logger;
	private final PreferenceStore settings;
	private final HttpClient dataStore;
	private final AttachmentStore fileCache;
	private final SessionStore tokenStore;
	private final ImageCache imageCache;
	private final ProfileStore avatarStore;
	private final DownloadDispatcher downloads;
	private final AccountInfoProvider accountInfo;
	private final NetworkMonitor networkState;
	private final LabelProvider storage;
	private final AuthTokenProvider deviceId;
	private final ErrorReporter clientInfo;
	private final AttachmentCache thumbCache;
	private final Map<Class<?>, RequestHandler> handlers;
	private Runnable chatRunnable;
	private Runnable uploadRunnable;

	/**
	 * Serializable because rescanServers and rememberServer store a Vector of these in the
	 * preference store under Chat.Servers.
	 */
	static class ServerEntry implements Serializable {
		/**
		 * Entries that were never pinged keep Long.MAX_VALUE, so they sort after every measured
		 * server and count as unreachable in rescanServers.
		 */
		long pingTime = Long.MAX_VALUE;
		int serverIndex = 0;

		@Override
		public String toString() {
			// An index of 0 or below, as in a fresh ServerEntry, gives the same address as index
			// 1. Any other index n puts n into the host name.
			return (serverIndex <= 0) ? 
			"msg1.chat.example:443" : "msg" + serverIndex + ".chat.example:443";
		}
	}
	
	/**
	 * The typed requests below carry their callback to processRequest. None of them is on the
	 * disconnected allow-list, so they are requeued until the connection state leaves 0.
	 */
	static class ChannelsRequest extends ChatRequest {
		private final int count;
		private final DataCallback<ChatDialog[]> callback;

		public ChannelsRequest(int count, DataCallback<ChatDialog[]> callback) {
			this.count = count;
			this.callback = callback;
		}

		public int getCount() {
			return count;
		}
	}

	static class SearchChannelsRequest extends ChatRequest {
		private final String query;
		private final DataCallback<List<ChatDialog>> callback;

		public SearchChannelsRequest(String query, DataCallback<List<ChatDialog>> callback) {
			this.query = query;
			this.callback = callback;
		}

		public String getQuery() {
			return query;
		}
	}

	static class SetUserBannedRequest extends ChatRequest {
		private final long userId;
		private final boolean banned;
		private final DataCallback<Boolean> callback;

		public SetUserBannedRequest(long userId, boolean banned, DataCallback<Boolean> callback) {
			this.userId = userId;
			this.banned = banned;
			this.callback = callback;
		}
	}

	static class LoadHistoryRequest extends ChatRequest {
		private final long dialogId;
		private final long fromMessageId;
		private final int count;
		private final DataCallback<List<Identifiable>> callback;

		public LoadHistoryRequest(long dialogId, long fromMessageId, int count, DataCallback<List<Identifiable>> callback) {
			this.dialogId = dialogId;
			this.fromMessageId = fromMessageId;
			this.count = count;
			this.callback = callback;
		}
	}

	static class LoadNewRequest extends ChatRequest {
		private final long dialogId;
		private final long fromMessageId;
		private final DataCallback<List<Identifiable>> callback;

		public LoadNewRequest(long dialogId, long fromMessageId, DataCallback<List<Identifiable>> callback) {
			this.dialogId = dialogId;
			this.fromMessageId = fromMessageId;
			this.callback = callback;
		}
	}

	/**
	 * Stores the collaborators, indexes the handlers and builds both thread bodies. When a context
	 * is given, it also subscribes the two listeners and starts the chat thread.
	 */
	public SocketChatEngine(final Context ctx, ChatLogger logger, PreferenceStore settings,
							HttpClient dataStore, AttachmentStore fileCache, Set<? extends RequestHandler> handlers,
							SessionStore tokenStore, ImageCache imageCache, ProfileStore avatarStore,
							AccountInfoProvider accountInfo, DownloadDispatcher downloads,
							NetworkMonitor networkState, LabelProvider storage,
							AuthTokenProvider deviceId, ErrorReporter clientInfo, AttachmentCache thumbCache) {
		this.context = ctx;
		this.logger = logger;
		this.settings = settings;
		this.dataStore = dataStore;
		this.fileCache = fileCache;
		this.tokenStore = tokenStore;
		this.imageCache = imageCache;
		this.avatarStore = avatarStore;
		this.downloads = downloads;
		this.accountInfo = accountInfo;
		this.networkState = networkState;
		this.storage = storage;
		this.deviceId = deviceId;
		this.clientInfo = clientInfo;
		this.thumbCache = thumbCache;

		this.handlers = new HashMap<>();
		// Handlers are keyed by the class each one declares. If two declare the same class, the
		// later one in iteration order replaces the earlier.
		for (RequestHandler handler : handlers) {
			this.handlers.put(handler.requestClass(), handler);
		}

		this.chatRunnable = new Runnable() {
			@Override
			public void run() {
				// Language setup and native storage initialization run on the chat thread itself,
				// before any queued request is served.
				setResources(ctx.getResources());
				initStorage();

				Publisher.publish(1020, 0, 0, null);
				Publisher.publish(1020, 4, 0, null);

				// Without a token and with nothing queued, the thread blocks with no timeout until
				// enqueueRequest calls notify. An existing token or any queued request skips the
				// wait.
				synchronized (priorityRequests) {
					try {
						if (!hasToken() && priorityRequests.size() == 0) {
							priorityRequests.wait();
						}
					} catch (InterruptedException ignored) {
						Thread.currentThread().interrupt();
					}
				}

				// Returns only after a type-9 request clears running; disconnect then runs on this
				// same thread.
				runChatLoop();
				logger.log("Chat", "chat thread was stopped");
				disconnect();
			}
		};

		final SocketChatEngine engine = this;
		this.uploadRunnable = () -> engine.uploadLoop();

		// With no context, nothing is subscribed and no thread starts here. enqueueRequest still
		// starts the chat thread on first use.
		if (this.context == null) {
			this.logger.log("Chat", "initialization failed");
			return;
		}

		this.lastScanTime = settings.getLong("Chat.LastScan", 0);
		Publisher.subscribe(1033, this.cacheListener);
		Publisher.subscribe(1034, this.invalidateListener);
		startChatThread();
	}
	
	/**
	 * Resumes into a partial temp file in the storage.getTitle() folder. File.length returns 0 for
	 * a missing file, so a new download starts at 0, while a 4096-byte leftover sets readed to
	 * 4096.
	 */
	private void startDownload(long messageId, int size, File output, boolean internalUse) {
		DownloadJob job = new DownloadJob();
		job.output = output;
		job.messageId = messageId;
		job.size = size;
		job.internalUse = internalUse;

		String tempPath = storage.getTitle() + job.getFileName();
		int existingSize = (int) new File(tempPath).length();
		job.readed = existingSize;

		downloads.enqueue(job);
	}
	
	/**
	 * StoreMiniatureRequest scores 1 and every other request scores 0; runChatLoop reads this
	 * score while choosing among priority requests.
	 */
	private int getPriority(ChatRequest request) {
		if (request instanceof StoreMiniatureRequest) return 1;
		return 0;
	}
	
	/**
	 * Builds the four storage file paths under storage.getSubtitle() and hands them to
	 * baseInitialize.
	 */
	private void initStorage() {
		String mainPath = this.storage.getSubtitle() + "chat.dat";
		String dialogsPath = this.storage.getSubtitle() + "dialogs.dat";
		String friendsPath = this.storage.getSubtitle() + "friends.dat";
		String miniaturesPath = this.storage.getSubtitle() + "miniatures.dat";

		try {
			// A false return from baseInitialize is only logged and the semaphore is still
			// released. Only an UnsatisfiedLinkError leaves it unreleased, which makes every
			// hasDialogAt call wait out its timeout.
			if (!baseInitialize(mainPath, dialogsPath, friendsPath, miniaturesPath)) {
				logger.log("Chat", "base initialization failed");
			}
			
			logger.log("Chat", "initialization success");
			initSemaphore.release();
		} catch (UnsatisfiedLinkError e) {
			// native library missing: the engine stays uninitialized
		}
	}
	
	/**
	 * Joins with commas and no trailing separator: two URIs a and b give "a,b", and a null list
	 * gives an empty string.
	 */
	private String joinUris(List<URI> uris) {
		StringBuilder result = new StringBuilder();
		if (uris != null) {
			for (int i = 0; i < uris.size(); i++) {
				result.append(uris.get(i).toString());
				if (i != uris.size() - 1) {
					result.append(",");
				}
			}
		}
		return result.toString();
	}
	
	@Override
	public boolean updateChatKeys(SignedRequest request, byte[] key, List<Long> userIds, List<Long> adminIds) {
		// Only the title is checked here; every other field goes unchecked to newGroupChat on the
		// chat thread.
		if (request == null || TextUtils.isEmpty(request.getTitle())) return false;
		
		final SocketChatEngine engine = this;
		// The creation runs later as a type-15 task, so true only means the task was queued.
		postTask(() -> engine.createGroupChat(request, userIds, adminIds, key));
		return true;
	}
	
	private void createGroupChat(final SignedRequest request, List<Long> userIds, List<Long> adminIds, byte[] avatar) {
		// The role is turned into a language name and then into a numeric language id, which
		// newGroupChat takes as its last argument.
		int roleInt = LanguageCodeHelper.getLanguageId(LanguageCodeHelper.getLanguageName(request.getRole()));
		long dialogId = newGroupChat(request.getTitle(), request.getDescription(), true, request.isRequireKey(), false, 
				toLongArray(userIds), toLongArray(adminIds), joinUris(request.getLinks()), request.getAccessKey(), roleInt);
		
		// A zero or negative id means failure. It is cast to int and published as the qualifier of
		// event 18 with no payload.
		if (dialogId <= 0) {
			Publisher.publish(1020, 18, (int) dialogId, null);
			return;
		}
		
		// The key bytes go to updateDialogKey as the avatar and are uploaded on the upload thread.
		// The success event below is published without waiting for that upload.
		updateDialogKey(dialogId, avatar);
		Publisher.publish(1020, 18, 0, dialogById(dialogId));
	}
	
	@Override
	public boolean updateUserKeys(LocalizedUrlSpec spec, byte[] key, List<Long> userIds, List<Long> adminIds) {
		if (spec == null || TextUtils.isEmpty(spec.getTitle())) return false;
		
		final SocketChatEngine engine = this;
		postTask(() -> engine.createChannel(spec, userIds, adminIds, key));
		return true;
	}

	/**
	 * Same flow as createGroupChat, but it passes false as the public flag, the spec's visibility
	 * and secure flags, its URIs and no access key.
	 */
	private void createChannel(final LocalizedUrlSpec spec, List<Long> userIds, List<Long> adminIds, byte[] avatar) {
		int roleInt = LanguageCodeHelper.getLanguageId(LanguageCodeHelper.getLanguageName(spec.getLocale()));
		long dialogId = newGroupChat(spec.getTitle(), spec.getSubtitle(), false, spec.isVisible(), spec.isSecure(), 
				toLongArray(userIds), toLongArray(adminIds), joinUris(spec.getUris()), null, roleInt);
		
		if (dialogId <= 0) {
			Publisher.publish(1020, 18, (int) dialogId, null);
			return;
		}
		
		updateDialogKey(dialogId, avatar);
		Publisher.publish(1020, 18, 0, dialogById(dialogId));
	}
	
	/**
	 * A null list stays null, so the native call receives null rather than an empty array.
	 */
	private long[] toLongArray(List<Long> list) {
		if (list == null) return null;
		long[] result = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			result[i] = list.get(i);
		}
		return result;
	}
	
	@Override
	public boolean isDialogDeleted(long dialogId) {
		// Calls nativeDialogMarkAsReaded with true on the caller's thread. Only if that succeeds
		// is a second call, with false, queued for the chat thread.
		boolean success = nativeDialogMarkAsReaded(dialogId, true);
		if (success) {
			final SocketChatEngine engine = this;
			postTask(() -> engine.markDialogRead(dialogId));
		}
		return success;
	}

	private void markDialogRead(long dialogId) {
		nativeDialogMarkAsReaded(dialogId, false);
	}

	@Override
	public void requestThumbnail(long messageId, byte[] encryptedData, DataCallback<byte[]> callback) {
		final SocketChatEngine engine = this;
		postTask(() -> engine.enrichDialogData(messageId, encryptedData, callback));
	}

	/**
	 * Runs on the chat thread, so the callback is invoked there too. A null callback means the
	 * result is computed and dropped, and any exception is passed to onFailure.
	 */
	private void enrichDialogData(long messageId, byte[] encryptedData, DataCallback<byte[]> callback) {
		try {
			byte[] result = nativeEnrichGet(messageId, encryptedData);
			if (callback != null) callback.onSuccess(result);
		} catch (Exception e) {
			if (callback != null) callback.onFailure(e);
		}
	}

	@Override
	public boolean isDialogClosed(ChatDialog dialog) {
		if (dialog == null) return false;
		// Runs synchronously on the caller's thread with the dialog's own fields; a null dialog
		// returns false without a native call.
		return nativePreviewChannel(dialog.id, dialog.name, dialog.description, dialog.links, dialog.totalUsers);
	}

	@Override
	public void requestDialogs(int count, DataCallback<ChatDialog[]> callback) {
		ChannelsRequest request = new ChannelsRequest(count, callback);
		enqueueRequest(request);
	}

	@Override
	public void requestMessages(long dialogId, long fromId, int count, DataCallback<List<Identifiable>> callback) {
		LoadHistoryRequest request = new LoadHistoryRequest(dialogId, fromId, count, callback);
		enqueueRequest(request);
	}

	@Override
	public void searchDialogs(String query, DataCallback<List<ChatDialog>> callback) {
		SearchChannelsRequest request = new SearchChannelsRequest(query, callback);
		enqueueRequest(request);
	}

	@Override
	public boolean saveDialog(long dialogId, String name, boolean closed, boolean readOnly,
							  boolean approved, String tags, String links, String description, int timeout) {
		// Rejects an empty name or a non-positive id. The update itself runs later on the chat
		// thread, and its native result is not reported.
		if (TextUtils.isEmpty(name) || dialogId <= 0) return false;

		postTask(new Runnable() {
			@Override
			public void run() {
				nativeChatUpdate(dialogId, name, closed, readOnly, approved, tags, links, description, timeout);
			}
		});
		return true;
	}

	@Override
	public void setDialogMute(long dialogId, boolean mute, DataCallback<Boolean> callback) {
		// The dialog id travels as the userId of a SetUserBannedRequest, so processRequest ends up
		// calling nativeSetUserBanned with this id and the mute flag.
		SetUserBannedRequest request = new SetUserBannedRequest(dialogId, mute, callback);
		enqueueRequest(request);
	}

	@Override
	public void loadOlderMessages(long dialogId, long beforeId, DataCallback<List<Identifiable>> callback) {
		LoadNewRequest request = new LoadNewRequest(dialogId, beforeId, callback);
		enqueueRequest(request);
	}

	@Override
	public void storeMiniature(String key, byte[] data, long value) {
		// Each StoreMiniatureRequest goes to deferredRequests and waits until no priority request
		// is left.
		StoreMiniatureRequest request = new StoreMiniatureRequest(key, value, data);
		enqueueRequest(request);
	}

	@Override
	public int getMessagePosition(long dialogId) {
		return nativeLastReaded(dialogId);
	}

	@Override
	public long getLastMessageId(long dialogId) {
		return nativeFirstUnreadMessageId(dialogId);
	}

	@Override
	public int getMessageCountOf(long dialogId) {
		return nativeFirstUnreadMessagePosition(dialogId);
	}

	@Override
	public List<ChatUser> getBannedUsers() {
		// Filled synchronously on the caller's thread; it does not go through the request queue.
		ArrayList<ChatUser> users = new ArrayList<>();
		nativeGetBannedUsers(users);
		return users;
	}

	@Override
	public boolean canLeaveDialog(ChatDialog dialog) {
		if (dialog == null) return false;
		// Type 4 maps to nativeLoadMessages with true. A newer type-4 request for the same dialog
		// replaces the queued one.
		ChatRequest request = new ChatRequest();
		request.dialogId = dialog.id;
		request.type = 4;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean canOpenDialog(ChatDialog dialog) {
		if (dialog == null) return false;
		// Type 5 maps to nativeLoadMessages with false and is not coalesced.
		ChatRequest request = new ChatRequest();
		request.dialogId = dialog.id;
		request.type = 5;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean subscribeChannel(ChatDialog dialog) {
		if (dialog == null) return false;

		final SocketChatEngine engine = this;
		postTask(new Runnable() {
			@Override
			public void run() {
				// Runs on the chat thread, passing the current user id as the second argument.
				boolean success = nativeAccessSet(dialog.id, engine.currentUserId(), 0);
				if (!success) {
					engine.logger.log("Chat", "unable to subscribe to channel");
				}
				// The qualifier is 1 on success and 0 on failure, and the dialog id is the
				// payload.
				Publisher.publish(1020, 23, success ? 1 : 0, dialog.id);
			}
		});
		return true;
	}

	@Override
	public void updateDialogKey(long dialogId, byte[] avatar) {
		// The id is recorded, and the event published, while the lock is held and before the
		// upload job is queued.
		synchronized (avatarUploadIds) {
			avatarUploadIds.add(dialogId);
			Publisher.publish(1020, 0, 1, null);
		}
		postUpload(new Runnable() {
			@Override
			public void run() {
				// Runs on the upload thread as an exec job; runUploadJob calls it and returns
				// without touching any files.
				if (NativeAvatar.setAvatar(dialogId, avatar)) {
					Bitmap bitmap = avatar != null ? BitmapFactory.decodeStream(new ByteArrayInputStream(avatar)) : null;
					try {
						if (avatar != null) {
							// The local copy is keyed in avatarStore by the SHA-256 digest of the
							// raw bytes. The bitmap is null when decoding fails, but the hash is
							// still stored.
							MessageDigest digest = MessageDigest.getInstance("SHA-256");
							digest.update(avatar);
							byte[] hash = digest.digest();
							avatarStore.putAvatar(null, hash, bitmap);
						}
					} catch (NoSuchAlgorithmException ignored) {
						// the avatar is uploaded, only the local copy is skipped
					}
					// Both branches clear the pending id and publish the same two events, so
					// listeners see the upload end whether or not it worked.
					synchronized (avatarUploadIds) {
						avatarUploadIds.remove(dialogId);
					}
					Publisher.publish(1020, 0, 1, Long.valueOf(dialogId));
					Publisher.publish(1020, 2, 0, Long.valueOf(dialogId));
				} else {
					logger.log("Chat", "unable to upload avatar");
					synchronized (avatarUploadIds) {
						avatarUploadIds.remove(dialogId);
					}
					Publisher.publish(1020, 0, 1, Long.valueOf(dialogId));
					Publisher.publish(1020, 2, 0, Long.valueOf(dialogId));
				}
			}
		});
	}

	@Override
	public boolean registerUser(String email, String password, String invite) {
		// Only the password and invite go into the request; the email argument is not used.
		RegisterUserRequest request = new RegisterUserRequest(password, invite);
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean checkAccount(String login, String password, String token) {
		CheckAccountRequest request = new CheckAccountRequest(login, password, token);
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean changePassword(String oldPassword, String newPassword) {
		if (oldPassword == null || newPassword == null) return false;
		ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean isReady() {
		// Queues type 9, which processRequest handles by logging out, stopping the chat loop,
		// stopping downloads and clearing avatarStore.
		ChatRequest request = new ChatRequest();
		request.type = 9;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean verifyCredentials(String login, String password) {
		enqueueRequest(new VerifyCredentialsRequest(login, password));
		return true;
	}

	@Override
	public byte[] decryptPayload(EncryptionKey keyType, byte[] key, int[] output) {
		// The enum ordinal is what the native side receives, so reordering EncryptionKey constants
		// changes the value passed.
		return nativeMiniature(keyType.ordinal(), key, output);
	}

	@Override
	public long addAttachment(long dialogId, long replyTo, Uri fileUri) {
		// Returns -1 when there is no context, no readable stream, a size of zero or less, or no
		// signed-in user. These checks run after the name, size and MIME type have been looked up.
		if (context == null) return -1;

		FileInputStream stream = openFileStream(fileUri, context);
		String fileName = FileUtils.getDisplayName(fileUri, context);
		int fileSize = (int) FileUtils.getFileSize(fileUri, context);
		String mimeType = MimeTypes.getUriMimeType(fileUri, context);

		if (stream == null) return -1;
		if (fileSize <= 0) return -1;
		if (currentUserId() == 0) return -1;

		boolean isImage = (mimeType != null) && mimeType.startsWith("image/");
		UploadJob job = new UploadJob();
		job.input = stream;
		// nativePostFile creates the message and returns its id. That id is how uploadLoop and
		// isDialogPinned find this job later.
		job.messageId = nativePostFile(dialogId, replyTo, fileName, fileSize, isImage);
		job.size = fileSize;
		job.mime = mimeType;

		String cachePath = storage.getTitle();
		// The file is copied into the storage.getTitle() folder now. On success writeToDisk is
		// cleared so runUploadJob skips a second copy, and thumbnails are cached before the upload
		// starts.
		boolean written = writeStreamToFile(job.input, job.size, cachePath + job.getFileName());
		if (written) {
			job.writeToDisk = false;
			cacheThumbnails(job.messageId, cachePath + job.getFileName());
		}

		enqueueUpload(job);
		return job.messageId;
	}

	/**
	 * Any failure, including a null descriptor from the content resolver, is caught and reported
	 * as null.
	 */
	private FileInputStream openFileStream(Uri uri, Context ctx) {
		if (ctx == null || uri == null) return null;
		try {
			ParcelFileDescriptor descriptor = ctx.getContentResolver()
					.openFileDescriptor(uri, "r");
			return new FileInputStream(descriptor.getFileDescriptor());
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void exportAttachment(long messageId, int size, File output) {
		startDownload(messageId, size, output, false);
	}

	/**
	 * Decodes the file twice. The first pass, at the context's preview size, goes to thumbCache.
	 * The second, sampled to 128 and blurred, becomes the imageCache entry, sharing the same
	 * dimensions array.
	 */
	private void cacheThumbnails(long messageId, String sourcePath) {
		int[] dimensions = new int[2];
		int previewSize = ThumbnailSizes.forContext(context);
		Bitmap previewBitmap = BitmapLoader.decodeSampledBitmap(sourcePath, previewSize, dimensions);

		if (previewBitmap != null) {
			thumbCache.cacheBitmap(messageId, previewBitmap);
		}

		Bitmap blurredThumb = BitmapLoader.decodeSampledBitmap(sourcePath, 128, dimensions);
		blurredThumb = blurBitmap(blurredThumb);

		AttachmentInfo info = imageCache.updateOrCreateEntry(messageId, blurredThumb, dimensions, false);
		if (info != null) {
			// cached records whether the full preview was decoded; getAttachmentInfo recomputes it
			// from thumbCache on every call.
			info.cached = (previewBitmap != null);
			Publisher.publish(1020, 17, 2, messageId);
		}
	}

	@Override
	public AttachmentInfo getAttachmentInfo(MessageAttachment attachment) {
		if (attachment == null) return null;

		// Holding the imageCache lock keeps two callers from building and storing separate entries
		// for the same attachment.
		synchronized (imageCache) {
			AttachmentInfo info = imageCache.getEntry(attachment.getId());
			if (info == null) {
				int[] dimensions = new int[2];
				// The encrypted file hash is decoded natively into image bytes, and the two-int
				// array receives the width and height stored below.
				byte[] decryptedHash = decryptPayload(EncryptionKey.Attachment, attachment.getFileHash(), dimensions);
				info = new AttachmentInfo();
				info.id = attachment.getId();
				info.bitmap = (decryptedHash != null) ? BitmapFactory.decodeByteArray(decryptedHash, 0, decryptedHash.length) : null;
				info.bitmap = blurBitmap(info.bitmap);
				info.width = dimensions[0];
				info.height = dimensions[1];

				imageCache.putEntry(attachment.getId(), info);
			}

			// Refreshed even for entries already cached, because a preview can be added to
			// thumbCache after the entry was built.
			info.cached = thumbCache.getBitmap(Long.valueOf(attachment.getId())) != null;
			return info;
		}
	}

	@Override
	public boolean isFileCached(String key, int requestType) {
		if (key == null) return false;

		ArrayList<ChatDialog> results = new ArrayList<>();
		// The local search runs synchronously and publishes event 29 before any remote result.
		if (nativeSearchChatsLocal(key, results)) {
			Publisher.publish(1020, 29, requestType, results);
		}

		// channel search results are reused for a minute
		if ((SystemClock.elapsedRealtime() < (lastSearchTime + 60000)) && TextUtils.equals(lastSearchQuery, key)) {
			Publisher.publish(1020, 22, requestType, searchResults);
			return true;
		}

		// The query goes out as a type-22 request whose requestId is echoed as the qualifier of
		// the event 22 result.
		ChatRequest request = new ChatRequest();
		request.text = key;
		request.requestId = requestType;
		request.type = 22;
		enqueueRequest(request);
		return true;
	}

	/**
	 * A timeout of 0 only checks for the permit; a longer timeout waits for initStorage. The
	 * permit taken is released again at once, so later callers see the same answer.
	 */
	@Override
	public boolean hasDialogAt(int timeout) {
		try {
			if (initSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
				initSemaphore.release();
				return true;
			} else {
				return false;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	@Override
	public boolean isDialogPinned(long messageId) {
		boolean cancelled = false;

		// Positive ids are handed to the download dispatcher and the method returns false. Other
		// ids are matched against queued uploads, and a match is flagged canceled and removed,
		// giving true.
		if (messageId > 0) {
			downloads.cancel(messageId);
		} else {
			synchronized (uploadJobs) {
				for (int i = 0; i < uploadJobs.size(); i++) {
					UploadJob job = uploadJobs.get(i);
					if (job.messageId == messageId) {
						cancelled = true;
						job.canceled = true;
						uploadJobs.remove(job);
						Publisher.publish(1020, 17, 1, null);
						break;
					}
				}
			}
		}

		return cancelled;
	}

	@Override
	public boolean hasLocalFile(String path, int callbackId) {
		if (path == null) return false;

		// Type 7 runs nativeSearch for users. Only one type-7 request is kept in the queue, so a
		// newer search text replaces an unserved older one.
		ChatRequest request = new ChatRequest();
		request.text = path;
		request.requestId = callbackId;
		request.type = 7;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean isUserInDialog(long dialogId, ChatUser user) {
		if (user == null || dialogId <= 0) return false;

		// Type 16 calls inviteAccessUserToGroup with the request's flags. Here no flags are set,
		// while setUserRole queues the same type with a role.
		ChatRequest request = new ChatRequest();
		request.dialogId = dialogId;
		request.userId = user.id;
		request.type = 16;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean isDialogUnread(int dialogId, int count) {
		// In the type-19 branch, dialogId is passed to nativeFriendsGet as an int mode, and
		// requestId comes back as the event qualifier.
		ChatRequest request = new ChatRequest();
		request.dialogId = dialogId;
		request.requestId = count;
		request.type = 19;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean addDialogMember(ChatDialog dialog, ChatUser user, int flags) {
		if (user == null || dialog == null) return false;

		// Type 21 calls nativeAccessSet with the dialog, user and flags; a failure is only logged.
		ChatRequest request = new ChatRequest();
		request.dialogId = dialog.id;
		request.userId = user.id;
		request.flags = flags;
		request.type = 21;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean setUserRole(long dialogId, ChatUser user, int role) {
		if (user == null || dialogId <= 0) return false;

		ChatRequest request = new ChatRequest();
		request.dialogId = dialogId;
		request.flags = role;
		request.userId = user.id;
		request.type = 16;
		enqueueRequest(request);
		return true;
	}

	@Override
	public void deleteDialog(long dialogId) {
		// Type 20 runs nativeDialogSyncUsers with true for this dialog.
		ChatRequest request = new ChatRequest();
		request.type = 20;
		request.dialogId = dialogId;
		enqueueRequest(request);
	}

	@Override
	public boolean setDialogPinned(long dialogId, boolean pinned) {
		// Type 26 sets the mute state through nativeDialogMute. A newer request for the same
		// dialog replaces the queued one, and type 26 may also run while disconnected.
		ChatRequest request = new ChatRequest();
		request.dialogId = dialogId;
		request.flags = pinned ? 1 : 0;
		request.type = 26;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean sendMessage(long localId, ChatDialog dialog, String text, long[] mentions, Long replyTo) {
		if (dialog == null || TextUtils.isEmpty(text)) return false;
		// A current user id of 0 is treated as signed out, so nothing is stored or queued.
		if (currentUserId() == 0) return false;

		ChatRequest request = new ChatRequest();
		request.text = text;
		request.dialogId = dialog.id;
		request.type = 6;
		// A null replyTo becomes 0 for the native call.
		long replyId = (replyTo != null) ? replyTo : 0;
		// The message is stored natively on the caller's thread first. The queued type-6 request
		// only triggers nativeSendMessages on the chat thread.
		nativePostMessage(localId, request.dialogId, request.text, mentions, replyId);
		enqueueRequest(request);
		return true;
	}

	@Override
	public void saveUser(ChatUser user) {
		if (user == null) return;

		ChatRequest request = new ChatRequest();
		request.userId = user.id;
		// Type 13 opens a private chat with this user and publishes event 13 with the new dialog
		// or the failure code.
		request.type = 13;
		enqueueRequest(request);
	}

	@Override
	public void shutdown() {
	}

	@Override
	public boolean removeDialogUser(long dialogId, long userId) {
		ChatRequest request = new ChatRequest();
		request.dialogId = dialogId;
		request.userId = userId;
		// Type 14 with a non-zero userId removes only that member from the dialog.
		request.type = 14;
		enqueueRequest(request);
		return true;
	}

	@Override
	public boolean deleteChat(long dialogId) {
		ChatRequest request = new ChatRequest();
		request.dialogId = dialogId;
		// Type 14 handles a userId of 0 as deleting the whole dialog.
		request.type = 14;
		enqueueRequest(request);
		return true;
	}

	@Override
	public void reset() {
		// nativeReconnect runs as a type-15 task on the chat thread.
		postTask(this::nativeReconnect);
	}

	@Override
	public void initialize() {
		// Marks the engine active and clears scanCanceled, so connectStep and startRescan work
		// again. The start ping is queued only when a token already exists.
		active = true;
		scanCanceled = false;
		if (hasToken()) {
			postTask(new Runnable() {
				@Override
				public void run() {
					pingOnStart();
				}
			});
		}
	}

	@Override
	public int findUserId(String nickname) {
		// Connection state 1 gives 3; states other than 0, 1, 2 and 3 give 2. States 0, 2 and 3
		// give 1 with a token and 2 without.
		int state = ConnectionState.getState();
		if (state != 0) {
			if (state == 1) {
				return 3;
			}
			if (state != 2 && state != 3) {
				return 2;
			}
		}

		return hasToken() ? 1 : 2;
	}

	@Override
	public boolean isMessageInDialog(ChatDialog dialog, long messageIndex) {
		if (dialog == null) return false;

		if (currentUserId() == 0) return false;

		postTask(new Runnable() {
			@Override
			public void run() {
				// Runs on the chat thread. A failed delete publishes event 24 with -9 and no
				// payload.
				if (!nativeDelMessage(dialog.id, messageIndex)) {
					Publisher.publish(1020, 24, -9);
				}
			}
		});
		return true;
	}

	@Override
	public ChatMessage getMessage(long messageId) {
		return messagesGetById(messageId);
	}

	public boolean requestAvatarSync() {
		// Skipped without a token. Type 3 runs nativeSync and then publishes event 1008 and event
		// 1020 with qualifier 0.
		if (!hasToken()) return false;
		ChatRequest request = new ChatRequest();
		request.type = 3;
		enqueueRequest(request);

		return true;
	}

	@Override
	public void setResources(Resources resources) {
		// The Resources argument is not used; the language comes from the default Locale, for
		// example "en".
		nativeSetLanguage(Locale.getDefault().getLanguage());
	}

	/**
	 * Binds the chat to the given trading login. StorageDirs reads it back for the client info.
	 */
	@Override
	public void setText(String login) {
		settings.putString("Chat.AccountId", login);
	}

	@Override
	public void postTask(Runnable task) {
		// Each task becomes a type-15 request, which runs after nativeSync on the chat thread.
		// Type 15 is not allowed while the state is 0 or 1, so tasks stay queued until the
		// connection moves on.
		if (task == null) return;

		ChatRequest request = new ChatRequest();
		request.type = 15;
		request.task = task;
		enqueueRequest(request);
	}

	@Override
	public void refreshToken(String token) {
		// The request is built from nativeToken(), not from the token argument.
		enqueueRequest(new TokenRequest(nativeToken()));
	}

	private void startChatThread() {
		// Also starts the download dispatcher, so downloads run whenever the chat thread does.
		if ((chatThread == null) || !chatThread.isAlive()) {
			running = true;
			downloads.start();
			this.chatThread = new Thread(chatRunnable);
			this.chatThread.setName("Chat");
			this.chatThread.start();
		}
	}

	private void startUploadThread() {
		if ((uploadThread == null) || !uploadThread.isAlive()) {
			uploadThread = new Thread(uploadRunnable);
			uploadThread.setName("Chat Uploader");
			uploadThread.start();
		}
	}

	/**
	 * Exec jobs just run their task. File jobs may be written to disk, compressed, thumbnailed and
	 * then uploaded natively, and a successful image upload is moved into the attachment cache.
	 * Returns false only for a file job with no input stream.
	 */
	private boolean runUploadJob(UploadJob job) {
		if (job.exec != null) {
			job.exec.run();
			return true;
		}

		if (job.input == null) {
			return false;
		}

		long messageId = job.messageId;
		String cachePath = storage.getTitle();
		String tempPath = cachePath + job.getFileName();

		try {
			// A zero id means nativePostFile failed. The finally block still deletes the temp file
			// and closes the stream.
			if (messageId == 0) {
				logger.log("Chat", "File upload error");
				return true;
			}

			if (job.writeToDisk) {
				String targetPath = cachePath + job.getFileName();
				writeStreamToFile(job.input, job.size, targetPath);
			}

			// Compression rewrites the temp file in place, so job.size is updated to the new
			// length whenever that length is positive.
			if (job.compress && compressFile(tempPath, job.size, job.mime)) {
				long fileSize = FileUtils.getFileSizeFromPath(tempPath);
				if (fileSize > 0) {
					job.size = (int) fileSize;
				}
			}

			String cacheFile = cachePath + job.getFileName();
			cacheThumbnails(job.messageId, cacheFile);

			// The tracker first holds the local message id. After the upload it is swapped to the
			// returned id, but only if nobody changed it in between.
			AtomicLong currentUpload = UploadTracker.current;
			currentUpload.set(job.messageId);

			long uploadId = nativeFileUpload(job, tempPath, InputModeUtils.getImeFlags(context));
			currentUpload.compareAndSet(job.messageId, uploadId);

			// A negative result is published as the qualifier of event 17, and the tracker is
			// cleared if it still holds that result.
			if (uploadId < 0) {
				logger.log("Chat", "File upload error");
				Publisher.publish(1020, 17, (int) uploadId);
				job.input.close();
				currentUpload.compareAndSet(uploadId, 0);
			} else {
				ChatMessage message = messagesGetById(uploadId);
				if (message != null) {
					// move the uploaded image into the attachment cache
					for (MessageAttachment attachment : message.getAttachments()) {
						if (!attachment.isImage()) {
							continue;
						}

						File destination = fileCache.getFile(attachment);
						File sourceFile = new File(tempPath);

						if (destination != null && destination.exists()) {
							continue;
						}

						if (destination == null) {
							continue;
						}

						sourceFile.renameTo(destination);
					}
				}

				UploadTracker.current.compareAndSet(uploadId, 0);
			}
		} catch (IOException e) {
			return true;
		} finally {
			try {
				// Deleting after a successful rename finds no file, so a moved image stays in the
				// attachment cache.
				new File(tempPath).delete();
				job.input.close();
			} catch (IOException ignored) {
				logger.log("Chat", "Error closing file descriptor");
			}
		}

		return true;
	}

	/**
	 * Each pass asks the native layer which message id to upload next and runs the queued job with
	 * that id. When no queued job matches, native uploads are closed and the thread ends;
	 * enqueueUpload starts a new one for the next job.
	 */
	private void uploadLoop() {
		while (true) {
			long activeMessageId = nativeBeginFile();

			UploadJob job = null;
			synchronized (uploadJobs) {
				for (int i = 0; i < uploadJobs.size(); i++) {
					UploadJob candidate = uploadJobs.get(i);
					if ((candidate != null) && (candidate.messageId == activeMessageId)) {
						job = candidate;
						break;
					}
				}

				if (job == null) {
					nativeCloseUploads();
					uploadThread = null;
					return;
				}
			}
			
			// A job reported as not handled stays queued, and the loop asks the native layer
			// again.
			if (!runUploadJob(job)) continue;

			// Removing the job, ending the native file and publishing event 4 happen under one
			// lock, so isDialogPinned cannot see a job that is half removed.
			synchronized (uploadJobs) {
				uploadJobs.removeElement(job);
				nativeEndFile(job.messageId);
				Publisher.publish(1020, 4, 0);
			}
		}
	}

	/**
	 * Wraps a plain task as an upload job so it runs on the upload thread, in the same loop as
	 * file uploads.
	 */
	private void postUpload(Runnable task) {
		if (task == null) return;
		UploadJob job = new UploadJob();
		job.exec = task;
		enqueueUpload(job);
	}
	
	/**
	 * Adds a request to the right queue, first replacing an older request of the same kind where a
	 * rule below applies. It then makes sure the chat thread is alive and wakes it.
	 */
	private void enqueueRequest(ChatRequest request) {
		if (request == null) return;

		synchronized (priorityRequests) {
			// Equality here is ChatRequest.equals, so an equal request already queued is dropped.
			if (priorityRequests.contains(request)) return;

			// a newer request of the same kind replaces the queued one
			if (request.type == 7) {
				for (int i = 0; i < priorityRequests.size(); i++) {
					if (priorityRequests.get(i).type == request.type) {
						priorityRequests.set(i, request);
						return;
					}
				}
			} else if (request.type == 2) {
				// Type-2 requests are compared against deferredRequests, where they are stored,
				// and match on dialog and text.
				for (int i = 0; i < deferredRequests.size(); i++) {
					ChatRequest other = deferredRequests.get(i);
					if ((other.type == request.type) && (other.dialogId == request.dialogId) && TextUtils.equals(other.text, request.text)) {
						deferredRequests.set(i, request);
						return;
					}
				}
			} else if (request.type == 4) {
				for (int i = 0; i < priorityRequests.size(); i++) {
					ChatRequest other = priorityRequests.get(i);
					if ((other.type == request.type) && (other.dialogId == request.dialogId)) {
						priorityRequests.set(i, request);
						return;
					}
				}
			} else if (request.type == 26) {
				for (int i = 0; i < priorityRequests.size(); i++) {
					ChatRequest other = priorityRequests.get(i);
					if ((other.type == request.type) && (other.dialogId == request.dialogId)) {
						priorityRequests.set(i, request);
						return;
					}
				}
			}

			// Type 2 and StoreMiniatureRequest wait in the deferred queue; every other request
			// goes to the priority queue.
			if ((request.type == 2) || (request instanceof StoreMiniatureRequest)) {
				deferredRequests.add(request);
			} else {
				priorityRequests.add(request);
			}

			// A chat thread that ended after a type-9 logout is restarted by the next request.
			if ((chatThread == null) || !chatThread.isAlive()) {
				startChatThread();
			}

			// Wakes the chat thread from its first wait without a timeout or from its idle
			// one-second wait.
			priorityRequests.notify();
		}
	}

	/**
	 * Queues the job and starts the upload thread when none is alive; the thread then picks jobs
	 * in the order the native layer asks for them.
	 */
	private void enqueueUpload(UploadJob job) {
		if (job == null) return;

		synchronized (uploadJobs) {
			uploadJobs.add(job);
			if ((uploadThread == null) || !uploadThread.isAlive()) {
				startUploadThread();
			}
			uploadJobs.notify();
		}
	}

	/**
	 * Blurs in place through the native call and rebuilds the bitmap from the changed pixels. A
	 * 128x96 thumbnail uses a 12288-int buffer.
	 */
	private static Bitmap blurBitmap(Bitmap input) {
		if (input == null) return null;

		int width = input.getWidth();
		int height = input.getHeight();

		// only small thumbnails are blurred
		if (width >= 256 || height >= 256) {
			return input;
		}

		Bitmap.Config config = input.getConfig();
		if (config == null) return input;

		int[] pixels = new int[width * height];
		input.getPixels(pixels, 0, width, 0, 0, width, height);
		if (!nativeBlurImage(pixels, width, height)) {
			return input;
		}

		input = Bitmap.createBitmap(pixels, 0, width, width, height, config);
		return input;
	}

	/**
	 * Each pass first runs a connect step when the retry time has passed, then serves one request.
	 * Priority requests always go before deferred ones, and an empty queue leads to a one-second
	 * wait and a possible server rescan.
	 */
	private void runChatLoop() {
		running = true;
		downloads.start();
		nextRetryTime = 0;
		boolean wasOnline = networkState.isOnline();

		while (running) {
			if (System.currentTimeMillis() > nextRetryTime) {
				if (!connectStep()) {
					backoffCount++;
					// The delay grows by one second per failed step and is capped at 30: the third
					// failure waits 3000 ms, and the fortieth waits 30000 ms.
					nextRetryTime = System.currentTimeMillis() + (Math.min(backoffCount, 30) * 1000L);
				}

				// Coming back online clears nextRetryTime, so the next pass connects again without
				// waiting out the backoff.
				if (networkState.isOnline()) {
					if (!wasOnline) {
						nextRetryTime = 0;
						wasOnline = true;
					}
				} else {
					wasOnline = false;
				}
			}

			ChatRequest request = null;
			synchronized (priorityRequests) {
				if (priorityRequests.size() > 0) {
					int bestIndex = 0;
					int bestPriority = Integer.MAX_VALUE;
					for (int i = 0; i < priorityRequests.size(); i++) {
						int priority = getPriority(priorityRequests.get(bestIndex));
						if (priority < bestPriority) {
							bestIndex = i;
							bestPriority = priority;
						}
					}

					request = priorityRequests.get(bestIndex);
					priorityRequests.remove(bestIndex);
					// nativeTick runs each time a priority request is taken, and on idle passes
					// where no rescan was started.
					nativeTick();
				} else if (deferredRequests.size() > 0) {
					request = deferredRequests.get(0);
					deferredRequests.remove(0);
				}
			}

			if (request == null) {
				synchronized (priorityRequests) {
					try {
						priorityRequests.wait(1000);
					} catch (InterruptedException ignored) {
						Thread.currentThread().interrupt();
					}
				}

				// The rescan is never forced from here, so it obeys the daily limit in
				// startRescan.
				if (!startRescan(false)) {
					nativeTick();
				}
				continue;
			}

			// A request that cannot run in the current connection state goes back through
			// enqueueRequest, which adds it at the end or lets it replace a queued match.
			if (!processRequest(request)) {
				enqueueRequest(request);
				continue;
			}
		}
	}
	
	/**
	 * Connection state is read once per step. In state 0 it connects to the picked server; in
	 * state 2 it sends client info and authorizes with the native token or a stored session token.
	 * Returns false on any failure so runChatLoop backs off.
	 */
	private boolean connectStep() {
		if (scanCanceled) return false;
		
		int state = ConnectionState.getState();
		boolean needAuth = false;
		
		if (state == 0) {
			// With no native token and no stored session token there is nothing to connect for, so
			// the step counts as a success and no backoff grows.
			if (!hasToken() && TextUtils.isEmpty(tokenStore.getSessionToken())) {
				return true;
			}
			
			// An inactive engine stops connecting until initialize runs again.
			if (!active) {
				scanCanceled = true;
				return false;
			}
			
			ServerEntry entry = pickServer();
			String target = (entry != null) ? entry.toString() : null;
			if (connect(target) == 0) {
				connectFailures++;
				// Every second failed connect demotes the server and restarts the count, so a list
				// in order 1, 2, 3, 4 becomes 2, 3, 4, 1 after server 1 fails twice.
				if (connectFailures >= 2) {
					rememberServer(entry);
					connectFailures = 0;
				}
				return false;
			}
		}
		
		if (state == 2) {
			String authToken;
			if (hasToken()) {
				authToken = nativeToken();
			} else {
				String stored = tokenStore.getSessionToken();
				if (TextUtils.isEmpty(stored)) {
					return true;
				}
				authToken = stored;
				needAuth = true;
				// The stored session token is cleared before use, so it is tried once; needAuth
				// makes a success publish the login event and request an avatar sync.
				tokenStore.setSessionToken(null);
			}

			long deviceIdValue = parseHexId(this.deviceId.get());
			long currentUserId = currentUserId();
			String osVersion = Build.VERSION.RELEASE;
			// Only the major part of the OS release is sent: "12.1" gives 12, and "13" gives 13.
			int osMajor = osVersion.contains(".") ? Integer.valueOf(osVersion.substring(0, osVersion.indexOf('.'))) : Integer.valueOf(osVersion);
			int sdkInt = Build.VERSION.SDK_INT;
			String accountId = accountInfo.getAccountId();
			// The account id is parsed as decimal, while the device id above is parsed as
			// hexadecimal.
			long accId = TextUtils.isEmpty(accountId) ? 0 : Long.parseLong(accountId);
			nativeSetClientInfo(
					deviceIdValue,
					currentUserId,
					osMajor,
					sdkInt,
					accId,
					clientInfo.getMajorId(),
					clientInfo.getMinorId());

			int result = nativeAuthorize(authToken);
			if (result < 0) {
				// Only results -2 and -5 are published, as the payload of event 8 with qualifier
				// 0; other negative results just fail the step.
				if ((result == -2) || (result == -5)) {
					Publisher.publish(1020, 8, 0, result);
				}
				return false;
			}

			if (needAuth) {
				Publisher.publish(1020, 8, 1, null);
				requestAvatarSync();
			}
			
			// Reaching this point ends the backoff: both failure counters return to zero.
			Publisher.publish(1020, 33, 0);
			connectFailures = 0;
			backoffCount = 0;
		}

		return true;
	}
	
	/**
	 * Returns false when the request may not run in the current connection state, and true when it
	 * ran or its type is unknown.
	 */
	private boolean processRequest(ChatRequest request) {
		// while disconnected only account requests may run
		if (ConnectionState.getState() == 0) {
			if (request.type != 9
					&& request.type != 26
					&& !(request instanceof ChangePasswordRequest)
					&& !(request instanceof VerifyCredentialsRequest)
					&& !(request instanceof RegisterUserRequest)
					&& !(request instanceof CheckAccountRequest)
					&& request.type != 12
					&& !(request instanceof TokenRequest)) {
				return false;
			}
		}

		// In state 1 only the type-9 logout may run.
		if (ConnectionState.getState() == 1) {
			if (request.type != 9) {
				return false;
			}
		}

		// The lookup uses the exact runtime class, so a subclass of a handled request class falls
		// through to the branches below.
		RequestHandler handler = this.handlers.get(request.getClass());
		if (handler != null) {
			handler.handle(request);
			return true;
		}

		// For each typed request, a null callback means the native call is skipped entirely.
		if (request instanceof ChannelsRequest) {
			ChannelsRequest channels = (ChannelsRequest) request;
			DataCallback<ChatDialog[]> cb = channels.callback;
			if (cb != null) {
				try {
					ChatDialog[] result = nativeGetRecommendedChannels(channels.getCount());
					cb.onSuccess(result);
				} catch (Exception e) {
					cb.onFailure(e);
				}
			}
			return true;
		}

		if (request instanceof SearchChannelsRequest) {
			SearchChannelsRequest search = (SearchChannelsRequest) request;
			DataCallback<List<ChatDialog>> cb = search.callback;
			if (cb != null) {
				try {
					ArrayList<ChatDialog> results = new ArrayList<>();
					nativeSearchChannels(search.getQuery(), results);
					cb.onSuccess(results);
				} catch (Exception e) {
					cb.onFailure(e);
				}
			}
			return true;
		}

		if (request instanceof SetUserBannedRequest) {
			SetUserBannedRequest mute = (SetUserBannedRequest) request;
			long userId = mute.userId;
			boolean banned = mute.banned;
			DataCallback<Boolean> cb = mute.callback;
			if (cb != null) {
				try {
					boolean ok = nativeSetUserBanned(userId, banned);
					cb.onSuccess(ok);
				} catch (Exception e) {
					cb.onFailure(e);
				}
			}
			return true;
		}

		if (request instanceof LoadHistoryRequest) {
			LoadHistoryRequest history = (LoadHistoryRequest) request;
			long dialogId = history.dialogId;
			long fromId = history.fromMessageId;
			int count = history.count;
			DataCallback<List<Identifiable>> cb = history.callback;
			if (cb != null) {
				try {
					ArrayList<Identifiable> results = new ArrayList<>();
					nativeLoadHistoryMessages(dialogId, fromId, count, results);
					cb.onSuccess(results);
				} catch (Exception e) {
					cb.onFailure(e);
				}
			}
			return true;
		}

		if (request instanceof LoadNewRequest) {
			LoadNewRequest newer = (LoadNewRequest) request;
			long dialogId = newer.dialogId;
			long fromId = newer.fromMessageId;
			DataCallback<List<Identifiable>> cb = newer.callback;
			if (cb != null) {
				try {
					ArrayList<Identifiable> results = new ArrayList<>();
					nativeLoadNewMessages(dialogId, fromId, results);
					cb.onSuccess(results);
				} catch (Exception e) {
					cb.onFailure(e);
				}
			}
			return true;
		}

		// Type 12 authorizes with the request text. Any positive result publishes success and
		// queues an avatar sync; zero or negative results are published as the payload.
		if (request.type == 12) {
			int result = nativeAuthorize(request.text);
			if (result > 0) {
				Publisher.publish(1020, 8, 1, null);
				requestAvatarSync();
			} else {
				Publisher.publish(1020, 8, 0, result);
			}
			return true;
		}

		// Ends runChatLoop after this request; the chat thread then disconnects. A later
		// enqueueRequest starts a new chat thread.
		if (request.type == 9) {
			nativeLogout();
			running = false;
			downloads.stop();
			Publisher.publish(1020, 9, 0, null);
			avatarStore.clear();
		} else if (request.type == 7) {
			ArrayList<ChatUser> users = new ArrayList<>();
			if (nativeSearch(request.text, users)) {
				Publisher.publish(1020, 7, request.requestId, users);
			}
		} else if (request.type == 22) {
			ArrayList<ChatDialog> dialogs = new ArrayList<>();
			if (nativeSearchChannels(request.text, dialogs)) {
				lastSearchQuery = request.text;
				lastSearchTime = SystemClock.elapsedRealtime();
				searchResults = dialogs;
				Publisher.publish(1020, 22, request.requestId, dialogs);
			}
		} else if (request.type == 19) {
			// the friends list is reused for a minute
			if (SystemClock.elapsedRealtime() < (friendsTime + 60000)) {
				Publisher.publish(1020, 19, request.requestId, friends);
			} else {
				ArrayList<ChatUser> requestList = new ArrayList<>();
				// Any type-19 request within 60000 ms of the last successful load gets the stored
				// list, whatever its dialogId.
				if (nativeFriendsGet((int) request.dialogId, requestList)) {
					friends = requestList;
					friendsTime = SystemClock.elapsedRealtime();
					Publisher.publish(1020, 19, request.requestId, friends);
				}
			}
		} else if (request.type == 3) {
			nativeSync();
			Publisher.publish(1008, 0, 0, null);
			Publisher.publish(1020, 0, 0, null);
		} else if (request.type == 15) {
			nativeSync();
			Runnable task = request.task;
			if (task != null) {
				task.run();
			}
		} else if (request.type == 6) {
			nativeSendMessages();
		} else if (request.type == 4) {
			nativeLoadMessages(request.dialogId, true);
		} else if (request.type == 5) {
			nativeLoadMessages(request.dialogId, false);
		} else if (request.type == 13) {
			// A zero or negative id is published as the qualifier of event 13 with no dialog.
			long dialogId = newPrivateChat(request.userId);
			if (dialogId <= 0) {
				Publisher.publish(1020, 13, (int) dialogId, null);
				return true;
			}
			Publisher.publish(1020, 13, 0, dialogById(dialogId));
		} else if (request.type == 20) {
			nativeDialogSyncUsers(request.dialogId, true);
		} else if (request.type == 16) {
			inviteAccessUserToGroup(request.dialogId, request.userId, request.flags);
		} else if (request.type == 21) {
			if (!nativeAccessSet(request.dialogId, request.userId, request.flags)) {
				this.logger.log("Chat", "unable to change user permissions");
			}
		} else if (request.type == 14) {
			if (request.dialogId > 0) {
				ChatDialog dialog = dialogById(request.dialogId);
				if (request.userId == 0) {
					// The native delete result becomes the qualifier of event 14, and the dialog
					// is read before the delete so it can still be sent as the payload.
					Publisher.publish(1020, 14, nativeDeleteChat(request.dialogId), dialog);
				} else {
					nativeDeleteChatUser(request.dialogId, request.userId);
					Publisher.publish(1020, 38, 0, dialog);
					Publisher.publish(1020, 1, 0, dialog);
				}
			}
		} else if (request.type == 26) {
			// Requests with a dialog id of 0 or less are dropped silently.
			if (request.dialogId > 0) {
				nativeDialogMute(request.dialogId, request.flags != 0 ? true : false);
				Publisher.publish(1020, 26, request.flags, dialogById(request.dialogId));
			}
		} else if (request.type == 27) {
			nativeInvalidateChat();
		}

		// Unknown types also return true, so they are dropped rather than requeued.
		return true;
	}
	
	/**
	 * Copies size bytes into a new file, closing only the output stream; the caller keeps
	 * ownership of the input. Returns false when the copy fails or the file cannot be opened.
	 */
	public boolean writeStreamToFile(FileInputStream stream, int size, String outputPath) {
		try {
			try (FileOutputStream out = new FileOutputStream(outputPath)) {
				if (FileUtils.copyStream(stream, out, size)) {
					return true;
				}
				logger.log("Chat", "File upload error");
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Compresses the file in place; a failure is logged and returns false, so runUploadJob keeps
	 * the old size.
	 */
	private boolean compressFile(final String path, int size, String mime) {
		boolean success = ImageCompressor.compress(path, size, mime);
		if (!success) {
			logger.log("Chat", "File compress error");
			return false;
		}
		return true;
	}

	/**
	 * Pings four servers, sorts them fastest first and stores the list with the scan time. When no
	 * server answers and the engine is inactive, it sets scanCanceled instead.
	 */
	private void rescanServers() {
		String status = "rescan";
		logger.log("Chat", "start rescan");

		Vector<ServerEntry> serverList = new Vector<>();
		// setSize creates four empty slots, which the loop fills with entries indexed 1 to 4.
		serverList.setSize(4);

		for (int i = 0; i < serverList.size(); i++) {
			ServerEntry entry = new ServerEntry();
			entry.serverIndex = i + 1;
			entry.pingTime = pingToServer(entry.toString());
			serverList.set(i, entry);
		}

		Collections.sort(serverList, new Comparator<ServerEntry>() {
			@Override
			public int compare(ServerEntry first, ServerEntry second) {
				if (first.pingTime > second.pingTime) return 1;
				else if (first.pingTime < second.pingTime) return -1;
				return 0;
			}
		});

		boolean hasReachable = false;
		for (int i = 0; i < serverList.size(); i++) {
			// A ping of Integer.MAX_VALUE or more, including the default Long.MAX_VALUE, counts as
			// unreachable.
			if (serverList.get(i).pingTime < Integer.MAX_VALUE) {
				hasReachable = true;
			}
		}

		if (!hasReachable && !active) {
			status = "rescan canceled[doze]";
			scanCanceled = true;
			logger.log("Chat", status);
			return;
		}

		// The stored list and the scan time are updated together under the lock that pickServer
		// and rememberServer also use.
		synchronized (serversLock) {
			lastScanTime = System.currentTimeMillis();
			settings.put("Chat.Servers", serverList);
			settings.putLong("Chat.LastScan", lastScanTime);
		}

		logger.log("Chat", status + " finished");
	}

	/**
	 * Uses the selector's current index, which is 1-based: an index of 3 with four stored entries
	 * returns the third in sorted order. An out-of-range index falls back to the first stored
	 * entry, and a missing or unreadable list falls back to a default entry.
	 */
	private ServerEntry pickServer() {
		synchronized (serversLock) {
			try {
				ServerSelector selector = new ServerSelector(settings);
				int index = selector.currentIndex() - 1;
				Vector<ServerEntry> cached = (Vector<ServerEntry>) settings.get("Chat.Servers");

				if ((index >= 0) && (cached != null) && (index < cached.size())) {
					return cached.get(index);
				}

				if ((cached != null) && (cached.size() > 0)) {
					return cached.get(0);
				}
			} catch (ClassCastException e) {
				// stored list is unusable, fall back to the default server
			}

			return new ServerEntry();
		}
	}

	/**
	 * Parses the id as hexadecimal, so "1a" gives 26; null or empty input gives 0.
	 */
	private long parseHexId(String hex) {
		return (hex != null && !TextUtils.isEmpty(hex)) ? Long.parseLong(hex, 16) : 0;
	}

	/**
	 * Starts a background ping thread when no scan ran in the last day, none is running, scanning
	 * is not canceled, the network is online and the native connection state is 3. Returns whether
	 * it started one.
	 */
	private boolean startRescan(boolean force) {
		// servers are rescanned at most once a day unless forced
		if (!force && (lastScanTime + 86400000L > System.currentTimeMillis())) {
			return false;
		}

		if ((pingThread != null) || scanCanceled) {
			return false;
		}

		if (!networkState.isOnline()) {
			return false;
		}

		if (connectionState() != 3) {
			return false;
		}

		pingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				rescanServers();
				pingThread = null;
			}
		});

		pingThread.setName("Chat ping");
		pingThread.start();
		return true;
	}

	/**
	 * Moves the failing server, matched by serverIndex, to the end of the stored list. It does
	 * nothing while offline or before any scan has stored a list.
	 */
	private void rememberServer(ServerEntry entry) {
		if (!networkState.isOnline()) return;

		synchronized (serversLock) {
			Vector<ServerEntry> list = (Vector<ServerEntry>) settings.get("Chat.Servers");
			if ((list == null) || (entry == null)) {
				return;
			}

			// a failing server is moved to the end of the list
			for (int i = 0; i < list.size(); i++) {
				ServerEntry cached = list.get(i);
				if ((cached != null) && (cached.serverIndex == entry.serverIndex)) {
					list.remove(i);
					list.add(cached);
					break;
				}
			}

			settings.put("Chat.Servers", list);
		}
	}

	/**
	 * JNI bindings. The first of these calls, in initStorage, catches UnsatisfiedLinkError; the
	 * others are called from the chat, upload, ping and caller threads as shown above.
	 */
	private native boolean baseInitialize(String mainFileName, String dialogsFileName, String usersFileName, String cachePrefix);
	private native int connect(String serverAddress);
	private native int connectionState();
	private native void disconnect();
	private native boolean hasToken();
	private native boolean inviteAccessUserToGroup(long dialogId, long accessId, long role);
	private native boolean inviteUserToGroup(long dialogId, long accessId);
	private native ChatMessage messagesGetById(long messageId);
	private native boolean nativeAccessSet(long accessId, long role, int unused);
	private native int nativeAuthorize(String token);
	/**
	 * uploadLoop calls this to learn which message to upload next, and stops when no queued job
	 * matches the id.
	 */
	private native long nativeBeginFile();
	private static native boolean nativeBlurImage(int[] pixels, int width, int height);
	private native boolean nativeChatClose(long dialogId, boolean close);
	private native boolean nativeChatUpdate(long id, String description,
											boolean isPublic, boolean requireKey, boolean isEncrypted,
											String coverUri, String accessKey, String inviteLink, int maxMembers);
	private native void nativeCloseDownloads();
	private native void nativeCloseUploads();
	private native boolean nativeDelMessage(long messageId, long offset);
	private native int nativeDeleteChat(long dialogId);
	private native boolean nativeDeleteChatUser(long dialogId, long accessId);
	private native boolean nativeDialogMute(long dialogId, boolean mute);
	private native void nativeDialogSyncUsers(long dialogId, boolean ro);
	private native void nativeEndFile(long messageId);
	private native byte[] nativeEnrichGet(long dialogId, byte[] key);
	/**
	 * A negative result is an error code that runUploadJob publishes; otherwise it is the id used
	 * to look up the uploaded message.
	 */
	private native long nativeFileUpload(UploadJob job, String filePath, int flags);
	private static native long nativeFirstUnreadMessageId(long messageId);
	private static native int nativeFirstUnreadMessagePosition(long messageId);
	private native boolean nativeFriendsGet(int mode, List<ChatUser> users);
	private native ChatDialog[] nativeGetRecommendedChannels(int count);
	private native boolean nativeInvalidateChat();
	private static native boolean nativeIsDialogReaded(long dialogId);
	private static native int nativeLastReaded(long messageId);
	private native boolean nativeLoadMessages(long dialogId, boolean fromMessages);
	private native boolean nativeLogout();
	private native long nativePostFile(long messageId, long offset, String name, int size, boolean isImage);
	private native boolean nativePostMessage(long dialogId, long replyTo, String text, long[] cursors, long key);
	private native boolean nativePreviewChannel(long chatId, String name,
												String desc, String coverUri, int usersCount);
	private native boolean nativeSearch(String name, List<ChatUser> users);
	private native boolean nativeSendMessages();
	private native boolean nativeSetClientInfo(long major, long minor, int versionCode, int versionSdk,
											   long buildNumber, int client, int platform);
	private native void nativeSetLanguage(String language);
	private native boolean nativeSync();
	/**
	 * Called after each priority request is taken and on idle passes without a rescan.
	 */
	private native boolean nativeTick();
	private native long newGroupChat(String title, String description,
									 boolean isPublic, boolean requireKey, boolean isEncrypted,
									 long[] members, long[] admins, String coverUri, String accessKey, int type);
	private native long newPrivateChat(long peerId);
	private static native void pingOnStart();
	/**
	 * rescanServers stores the result as the server's pingTime and sorts on it.
	 */
	private static native long pingToServer(String serverName);

	@Override
	public native boolean addMiniature(int type, byte[] key, byte[] data, int width, int height);

	/**
	 * A value of 0 is treated as signed out by addAttachment, sendMessage and isMessageInDialog.
	 */
	@Override
	public native long currentUserId();

	@Override
	public native ChatUser currentUserRecord();

	@Override
	public native ChatDialog dialog(int index);

	@Override
	public native ChatDialog dialogById(long dialogId);

	@Override
	public native String dialogSubTitle(long dialogId);

	@Override
	public native ChatUser dialogUser(long dialogId, int userIndex, int[] onlineData);

	@Override
	public native int dialogUsersCount(long dialogId);

	@Override
	public native int dialogsCount();

	@Override
	public final native void filter(String term);

	@Override
	public final native long filteredCount();

	@Override
	public final native ChatMessage filteredGet(long position);

	@Override
	public native long findPositionInFilterById(long dialogId);

	public native boolean isCompletedComposite();

	public native boolean isCompositeInProcess();

	public final native long messagesCount();

	@Override
	public final native long messagesCount(long dialogId);

	@Override
	public final native ChatMessage messagesGet(long dialogId, int index);

	/**
	 * Package-private. isDialogDeleted calls it with true on the caller's thread and then with
	 * false on the chat thread.
	 */
	native boolean nativeDialogMarkAsReaded(long dialogId, boolean readed);

	public native boolean nativeGetBannedUsers(List<ChatUser> users);

	@Override
	public native boolean nativeGetDialogs(boolean archived, List<Object> target);

	@Override
	public native boolean nativeGetMessages(long dialogId, int offset, List<Identifiable> target);

	public native boolean nativeLoadHistoryMessages(long dialogId, long messageId, int direction, List<Identifiable> target);

	public native boolean nativeLoadNewMessages(long dialogId, long messageId, List<Identifiable> target);

	@Override
	public native boolean nativeMessagesSearch(String query, boolean global, List<ChatMessage> target);

	/**
	 * Reached through decryptPayload. getAttachmentInfo passes a two-int array that receives the
	 * width and height.
	 */
	public native byte[] nativeMiniature(int flags, byte[] blob, int[] params);

	public native DialogItem[] nativeMkViewIndex(boolean bUseFilter);

	native void nativeReconnect();

	/**
	 * Serves the typed SearchChannelsRequest, which fills a callback, and the type-22 request,
	 * which fills the search cache.
	 */
	public native boolean nativeSearchChannels(String group, List<ChatDialog> dialogs);

	/**
	 * Called synchronously by isFileCached before any queued remote search.
	 */
	@Override
	public native boolean nativeSearchChatsLocal(String value, List<ChatDialog> target);

	public native boolean nativeSetUserBanned(long userId, boolean ro);

	/**
	 * connectStep authorizes with this token when hasToken is true, and refreshToken queues it in
	 * a TokenRequest.
	 */
	public native String nativeToken();

	@Override
	public native boolean resetCompletedComposite();

	@Override
	public native void saveCaches();

	@Override
	public native void setCurrentDialog(long dialogId);

	@Override
	public final native long unreadTotal(long unused);

	@Override
	public native ChatUser userById(long id);

	@Override
	public native String userName(long userId);
}
