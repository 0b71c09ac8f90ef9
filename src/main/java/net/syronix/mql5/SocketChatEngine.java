/*
 * Runs a chat client whose network and storage work is done by native methods. Most public methods
 * wrap a request in a ChatCommand and queue it for one "Chat" thread. That thread keeps the
 * connection up (server choice, reconnect backoff, token authorization), runs queued commands and
 * reports results as Publisher events. File transfers run on separate uploader and downloader
 * threads fed by UploadJob and DownloadJob vectors, and a miniature cache guarded by _mMiniatures
 * is shared between those threads and the image accessors. Password and social logins go over
 * HTTPS POST, and the chat token they return reaches the chat thread through _mReceivedToken.
 */
package net.syronix.mql5;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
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
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.syronix.common.tools.Keep;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.tools.CryptUtil;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ChatDialog;
import net.syronix.metatrader4.types.ChatMessage;
import net.syronix.metatrader4.types.ChatUser;
import net.syronix.metatrader4.types.TradeInfoRecord;
import net.syronix.mql5.Mql5Api.ChatEngineBase;
import net.syronix.mql5.Mql5Api.ChatMiniature;
import net.syronix.mql5.Mql5Api.ChatRequest;
import net.syronix.mql5.Mql5Api.ChatUserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatPermissions;
import unnamed.ClientSession;
import unnamed.ConnectionFactory;
import unnamed.DeviceIdProvider;
import unnamed.FileAttachment;
import unnamed.HeaderUtils;
import unnamed.LocaleUtils;
import unnamed.NumberUtils;
import unnamed.PermissionUtils;
import unnamed.PublisherCallback;
import unnamed.StoragePaths;

/**
 * Chat engine that talks to the chat servers through the native socket client.
 */
@Keep
public class SocketChatEngine extends ChatEngineBase {
   /**
    * Result codes returned by authorize and the response parsers. Every value is zero or negative,
    * so processCommand can tell them apart from the raw HTTP codes (200, 403, 500) that some of
    * those methods return unchanged.
    */
   private static final int AUTH_USER_FAIL = 0;
   private static final int AUTH_USER_OK = -1;
   private static final int AUTH_USER_NO_MQID = -2; // mqid is unavailable
   private static final int AUTH_USER_CHOOSE_LOGIN = -3;
   private static final int AUTH_USER_EXIST_LOGIN = -4; // user with the entered username already exists
   private static final int AUTH_USER_EXIST_EMAIL = -5; // user with the entered email already exists
   private static final int AUTH_USER_INVALID_EMAIL = -6; // invalid email address

   // server response
   public static final String RESPONSE_USER_NAME = "UserName";
   /**
    * RESPONSE_USER_NAME and RESPONSE_EMAIL are JSON keys whose array values carry error text. The
    * other strings are compared for exact equality with that text, or with the whole body for
    * RESPONSE_EMAIL_EXISTS, to pick an AUTH_USER_EXIST_* or AUTH_USER_INVALID_EMAIL result.
    */
   public static final String RESPONSE_EMAIL = "Email";
   public static final String RESPONSE_EMAIL_EXISTS = "[EmailExists]";
   public static final String RESPONSE_EMAIL_INVALID = "Invalid email";
   public static final String RESPONSE_LOGIN_ALREADY_EXISTS = "This login already exists";
   public static final String RESPONSE_EMAIL_IS_ALREADY_USED = "Entered email is already used.";

   // connection states
   public static final int STATE_NO_CONNECT = 0;
   /**
    * Values returned by connectionState. processCommand drops most commands while the state is
    * STATE_NO_CONNECT, and only logout (type 9) while it is STATE_OLD_CLIENT.
    */
   public static final int STATE_OLD_CLIENT = 1;
   public static final int STATE_CONNECTED = 2;
   public static final int STATE_AUTHORIZED = 3;

   // ping servers
   private static final long SERVERS_SCAN_PERIOD = 1000L * 60 * 60 * 24 * 3; // 3 days
   private static final long TICK_RESOLUTION = 1000L; // 1 sec
   /**
    * Both intervals are 60,000 ms cache windows. A channel search with the same query, or a
    * friends request, inside this window is answered from the last stored list without a native
    * call.
    */
   private static final long CHANNELS_INVALIDATE_INTERVAL = 60 * 1000L;
   private static final long FRIENDS_UPDATE_INTERVAL = 60 * 1000L;

   // images
   private static final int MAX_IMG_MINIATURE_SIZE = 128; // pixels
   /**
    * Passed to shrinkImagesCache after each full image is loaded, so at most five full-size
    * bitmaps stay referenced, counted from the front of the most-recent-first list.
    */
   private static final int MAX_IMG_CACHE_SIZE = 5; // full-size images kept in the cache

   // file io
   private static final int FILE_CHUNK_SIZE = 1023 * 1024;
   /**
    * FILE_CHUNK_SIZE is 1023 * 1024 = 1,047,552 bytes and also sizes the copy buffer.
    * fileIoPreferredPortionSize picks the 4096-byte size for connection types 1, 2, 3 and 5.
    */
   private static final int FILE_CHUNK_SIZE_SMALL = 4096;

   /**
    * MAX_MESSAGE_LEN_BYTES is twice this, 10,240.
    */
   public static final int MAX_MESSAGE_LEN = 5 * 1024;
   private static final int MAX_MESSAGE_LEN_BYTES = MAX_MESSAGE_LEN * 2;

   /**
    * The single thread executor, that is responsible for network interaction with chat server (commands execution).
    */
   private Thread _mCommandDispatcher;
   /**
    * A list with active commands to perform.
    */
   private final List<ChatCommand> _mCommands = new ArrayList<>();
   /**
    * Queue for type 2 commands only. The chat thread takes from it only when _mCommands is empty,
    * so these never delay other commands. _mCommands is the lock and notify target for both
    * queues.
    */
   private final List<ChatCommand> _mCmdIcon = new ArrayList<>();
   /**
    * A flag that describes the state of the work.
    */
   private volatile boolean _mRunning = false;
   /**
    * A semaphore that is used to wait for the completion of user chat initialization.
    */
   private final Semaphore _mWaitForLoading = new Semaphore(0);
   /**
    * A context reference.
    */
   private Context _mContext;
   /**
    * Messages with images that are currently visible.
    */
   private final Vector<ChatMessage> _mVisibleImg = new Vector<>();
   /**
    * A vector of files that are opened for a sending.
    */
   private final Vector<UploadJob> _mUploads = new Vector<>();
   /**
    * User or dialog ids whose avatar upload is in progress. setAvatar adds the id before queueing
    * the upload and the upload runnable removes it on success and on failure. Access is
    * synchronized on the set itself.
    */
   private final HashSet<Long> _mUploadAvatars = new HashSet<>();
   /**
    * A thread for uploading files.
    */
   private Thread _mUploadDispatcher;
   /**
    * Created in the constructor only when the terminal is initialized. Each new uploader thread
    * reuses it, which is why startChatUploaderThread can make a fresh Thread every time.
    */
   private Runnable _mUploadRunnable;
   /**
    * A queue of download jobs.
    */
   private final Vector<DownloadJob> _mDownloads = new Vector<>();
   /**
    * A thread for downloading files.
    */
   private Thread _mDownloadDispatcher;
   /**
    * The message identifier of the file being uploaded.
    */
   private final AtomicLong _mFileLock = new AtomicLong();
   /**
    * A vector of the image miniatures cache.
    */
   private final Vector<ChatMiniature> _mMiniatures = new Vector<>();
   /**
    * A max allowed size of a preview image side.
    */
   private int _mMiniatureMaxSize = Integer.MAX_VALUE;
   /**
    * A flag meaning the access to the external storage.
    */
   private boolean _mHasStorageAccess = false;
   /**
    * A list of the last loaded friends.
    */
   private List<ChatUser> _mFriends = new ArrayList<>();

   /**
    * Elapsed-realtime stamp of the last successful native friends fetch. 0 forces the first type
    * 19 command to go to the native side.
    */
   private long _mFriendsLastUpdate = 0L;
   /**
    * A list of the last loaded channels.
    */
   private List<ChatDialog> _mChannels = new ArrayList<>();
   /**
    * Query and time of the last channel search. searchChannels serves _mChannels only when both
    * the query matches and the time is inside CHANNELS_INVALIDATE_INTERVAL.
    */
   private String _mChannelsQuery = "";
   private volatile long _mChannelsLastUpdate = 0;
   /**
    * Time of the last servers scan.
    */
   private long _mLastRescan = 0;
   /**
    * Host used to build the HTTPS status endpoint in authorize and sendMqid. setApiPoint replaces
    * it; volatile because command-thread reads race with caller writes.
    */
   private static volatile String _sCdn = "api1.chat.example";

   /**
    * Overrides the chat access point and reloads it.
    */
   public static void setAccessPoint(final int access) {
      // The setting is stored one-based: selectServer subtracts 1, so 0 means no override and 2
      // selects index 1 of the saved server list.
      Settings.setInt("Chat.AccessOverride", access);
      Mql5Api.instance().reloadAccessPoint();
   }

   /**
    * Only cdn is stored; apiAccess is not read.
    */
   public static void setApiPoint(final String cdn, final int apiAccess) {
      _sCdn = cdn;
   }

   /**
    * Returns the encrypted chat authorization key.
    *
    * @return Encoded token string.
    */
   public static String getAuthChatKey(String token) {
      // Builds a JSON object with the token, the value 5 under "mt", current login and server, a
      // 1/0 real-account flag, the Syronix id and the Unix time in seconds. Returns null when
      // there is no terminal instance or any put throws.
      JSONObject tokenInfo = new JSONObject();
      try {
         tokenInfo.put("token", token);
         tokenInfo.put("mt", 5);

         final TerminalNetwork net = Terminal.instance();
         if (net == null) {
            return null;
         }
         long id = net.currentLogin();
         String srv = net.currentServer();
         tokenInfo.put("mt_login", id);
         tokenInfo.put("mt_server", srv);
         tokenInfo.put("real", isCurrentAccountReal() ? 1 : 0);
         tokenInfo.put("syronix_id", Settings.getSyronixId());
         tokenInfo.put("timestamp", System.currentTimeMillis() / 1000);
      } catch (Exception ignore) {
         return null;
      }
      // Encrypts the JSON text with CryptUtil mode 2 and Base64-encodes it with DEFAULT flags,
      // which insert line breaks in long output.
      return new String(Base64.encode(CryptUtil.encryptText(tokenInfo.toString(), 2), Base64.DEFAULT));
   }

   /**
    * Time of the next connection attempt.
    */
   private long _mNextConnection = 0L;
   /**
    * _mAttemptsTotal drives the reconnect backoff in chatsMainLoop. _mAttemptsServer counts failed
    * connects to one server and triggers markServerAsBad at 2. A successful authorization resets
    * both.
    */
   private int _mAttemptsTotal = 0;
   private int _mAttemptsServer = 0;
   /**
    * Token obtained from an HTTP login or social sign-in. processConnectionState uses it once,
    * when the native side has no token, and then clears it.
    */
   private String _mReceivedToken = null;

   /**
    * Event 4003 evicts cached miniatures for the message id given as param; see clearMiniatures
    * for how ids are matched.
    */
   private final PublisherCallback _mMiniatureHandler = new PublisherCallback() {
      @Override
      public void onEvent(int param, int id, Object data) {
         clearMiniatures(param);
      }
   };
   /**
    * Reacts only to the two external storage permissions. A param of 0 grants access and any other
    * value revokes it, then onImage wakes the downloader so pending images are re-evaluated.
    */
   private final PublisherCallback _mPermissionsHandler = new PublisherCallback() {
      @Override
      public void onEvent(int param, int id, Object data) {
         if ("android.permission.READ_EXTERNAL_STORAGE".equals(data)
               || "android.permission.WRITE_EXTERNAL_STORAGE".equals(data)) {
            _mHasStorageAccess = param == 0;
            onImage();
         }
      }
   };
   private final PublisherCallback _mInconsistencyHandler = new PublisherCallback() {
      @Override
      public void onEvent(int param, int id, Object data) {
         // the chat data is inconsistent - invalidate it
         ChatCommand command = new ChatCommand();
         // Type 27 makes processCommand call nativeInvalidateChat on the chat thread; it is one of
         // the types dropped while disconnected.
         command.type = 27;
         addCommand(command);
      }
   };

   /**
    * Creates and initializes a class instance in a specified context.
    *
    * @param appContext - a context that creates object.
    */
   SocketChatEngine(Context appContext) {
      super(appContext);

      _mContext = appContext;

      // Without an initialized terminal the engine stays inert: no runnables, handlers or threads
      // are set up, so later uploads and downloads have no Runnable to run.
      if (!Terminal.isInitialized()) {
         return;
      }

      _mUploadRunnable = new Runnable() {
         @Override
         public void run() {
            uploadMainLoop();
         }
      };
      _mDownloadRunnable = new Runnable() {
         @Override
         public void run() {
            downloadMainLoop();
         }
      };

      // The runnables are already assigned at this point, but a null context skips handlers, the
      // cache setup and the chat thread.
      final Context context = appContext;
      if (context == null) {
         Journal.add("Chat", "initialization failed");
         return;
      }
      // Restores the time of the last server scan so scanServersAsync does not rescan on every
      // start; the scan runs again only 259,200,000 ms (three days) after it.
      _mLastRescan = Settings.getLong("Chat.LastScan", 0L);

      // setup the context
      setupInContext(context);

      // install the handlers
      Publisher.subscribe((short) 4003, _mMiniatureHandler);
      // 9000 is the permission-result event and 4004 the inconsistency event, as handled by the
      // callbacks above.
      Publisher.subscribe((short) 9000, _mPermissionsHandler);
      Publisher.subscribe((short) 4004, _mInconsistencyHandler);

      // create the cache
      _mHasStorageAccess = PermissionUtils.isGranted(context,
            "android.permission.READ_EXTERNAL_STORAGE");
      // The full-image decode limit becomes the larger screen side; for 1080 x 2340 pixels it is
      // 2340. Without resources it stays Integer.MAX_VALUE, so full images are not downsampled.
      Resources res = context.getResources();
      if (res != null) {
         DisplayMetrics metrics = res.getDisplayMetrics();
         _mMiniatureMaxSize = metrics.widthPixels;
         if (_mMiniatureMaxSize < metrics.heightPixels) {
            _mMiniatureMaxSize = metrics.heightPixels;
         }
      }

      // start thread
      startChatThread();
   }

   private void startChatThread() {
      // Starts a new dispatcher only when none is alive, so addCommand can call this on every
      // enqueue. The thread initializes language and local storage, publishes two 4001 events and
      // then stays in chatsMainLoop.
      if (_mCommandDispatcher == null || !_mCommandDispatcher.isAlive()) {
         _mRunning = true;
         _mCommandDispatcher = new Thread(new Runnable() {
            @Override
            public void run() {
               final Context context = _mContext;
               if (context != null) {
                  SocketChatEngine.this.setupChat(context.getResources());
                  initializeBase(_mContext);
                  Publisher.publish(4001, 0, 0, null);
                  Publisher.publish(4001, 4, 0, null);
                  chatsMainLoop();
               }
               Journal.add("Chat", "chat thread was stopped");
            }
         });
         _mCommandDispatcher.setName("Chat");
         _mCommandDispatcher.start();
      }
   }

   /**
    * Each path starts from the same base directory with a different file name appended, so four
    * builders are needed. All four must be non-null or nothing is opened.
    */
   private boolean initializeBase(Context context) {
      StringBuilder chatPath = StoragePaths.basePath(context);
      StringBuilder dialogsPath = StoragePaths.basePath(context);
      StringBuilder friendsPath = StoragePaths.basePath(context);
      StringBuilder miniaturesPath = StoragePaths.basePath(context);
      if (chatPath != null && friendsPath != null && dialogsPath != null && miniaturesPath != null) {
         chatPath.append("chat.dat");
         dialogsPath.append("dialogs.dat");
         friendsPath.append("friends.dat");
         miniaturesPath.append("miniatures.dat");
         try {
            if (!baseInitialize(chatPath.toString(), dialogsPath.toString(), friendsPath.toString(),
                  miniaturesPath.toString())) {
               Journal.add("Chat", "base initialization failed");
            }
            Journal.add("Chat", "initialization success");
            // The permit is released even when baseInitialize returned false; only a missing
            // native library (UnsatisfiedLinkError) or missing storage paths leave waitForLoading
            // blocked.
            _mWaitForLoading.release();
            return true;
         } catch (UnsatisfiedLinkError e) {
            return false;
         }
      }
      Journal.add("Chat", "storage initialization failed");
      return false;
   }

   /**
    * Each pass first checks the connection when its retry time has come, then runs one queued
    * command. With nothing queued it sleeps up to one second and does periodic work.
    */
   private void chatsMainLoop() {
      _mRunning = true;
      Context context = context();
      setupInContext(context);

      _mNextConnection = 0L;

      boolean chatIsAllowed = ChatPermissions.isAllowed();

      while (_mRunning) {

         if (System.currentTimeMillis() > _mNextConnection) {
            if (!processConnectionState()) {
               ++_mAttemptsTotal;
               // Linear backoff capped at 30 attempts: the first failure waits 2 s, the fifth 10
               // s, and from the thirtieth on 60 s.
               _mNextConnection = System.currentTimeMillis() + Math.min(_mAttemptsTotal, 30) * 2000L;
            }

            // When chat permission changes from denied to allowed the retry time is cleared, so
            // the next pass tries to connect at once instead of waiting out the backoff.
            if (ChatPermissions.isAllowed()) {
               if (!chatIsAllowed) {
                  _mNextConnection = 0L;
                  chatIsAllowed = true;
               }
            } else {
               chatIsAllowed = false;
            }
         }

         ChatCommand command = null;

         // Ordinary commands always go before icon commands; both queues are read under the
         // _mCommands lock that addCommand uses.
         synchronized (_mCommands) {
            if (_mCommands.size() > 0) {
               command = _mCommands.remove(0);
            } else if (_mCmdIcon.size() > 0) {
               command = _mCmdIcon.remove(0);
            }
         }

         if (command == null) {
            synchronized (_mCommands) {
               try {
                  // addCommand calls notify on this same object, so a new command ends the wait
                  // early; otherwise the loop wakes after 1000 ms to retry the connection.
                  _mCommands.wait(1000);
               } catch (InterruptedException ignored) {
               }
            }

            // nativeTick is skipped on the pass that starts a server scan, and runs on all other
            // idle passes.
            if (!scanServersAsync(false)) {
               nativeTick();
            }
            continue;
         }

         processCommand(command);
      }
   }

   /**
    * Returns false to make chatsMainLoop schedule the next try with backoff, true when nothing
    * needs retrying. Doze mode, set here or by scanServers, keeps returning false until onStart
    * clears it.
    */
   private boolean processConnectionState() {
      if (_mDozeMode) {
         // the client is turned off
         return false;
      }
      int state = connectionState();
      String token = nativeToken();
      // With no native token and no received token there is nothing to authorize, so the state
      // counts as settled rather than failed.
      if (state == STATE_NO_CONNECT) {
         if (TextUtils.isEmpty(token) && TextUtils.isEmpty(_mReceivedToken)) {
            // the client is not authorized - we have nothing to say
            return true;
         }
         // A disconnected client that is not on screen enters doze mode instead of reconnecting.
         if (!_mIsOnScreen) {
            // there is no user interaction - pause work
            _mDozeMode = true;
            return false;
         }
         // the client is not connected - connect
         ChatServer selectedServer = selectServer();
         // A null server is passed as a null host string; connect returns 0 on failure.
         if (connect(selectedServer == null ? null : selectedServer.toString()) == 0) {
            // connection error
            ++_mAttemptsServer;
            // Two failures in a row move the current server to the end of the saved list, so
            // selectServer returns a different one next time.
            if (_mAttemptsServer >= 2) {
               // the current server is not available - select another one
               markServerAsBad(selectedServer);
               _mAttemptsServer = 0;
            }
            return false;
         }
      }
      if (state == STATE_CONNECTED) {
         // the client is not authorized yet - send the authorization stamp
         boolean syncRequired = false;
         // The native token takes precedence. _mReceivedToken is used only when it is empty and is
         // consumed, so it is sent once. A sync follows because this is a fresh login.
         if (TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(_mReceivedToken)) {
               // we don't have any tokens yet
               return true;
            }
            token = _mReceivedToken;
            _mReceivedToken = null;
            syncRequired = true;
         }

         Settings.getSyronixId();
         // Client statistics are sent before every token authorization.
         long userId = TerminalAccounts.userId(Settings.getSyronixId());
         long build = Mql5Api.instance().getTerminalBuild();
         String release = Build.VERSION.RELEASE;
         // Keeps only the major part of the release string: "8.1.0" gives 8 and "10" gives 10.
         int major = release.contains(".") ? Integer.parseInt(release.substring(0, release.indexOf('.')))
               : Integer.parseInt(release);
         // The id string is parsed as a decimal long; an empty id is sent as 0.
         String gsfId = new DeviceIdProvider(context()).getId();
         nativeSetClientInfo(
               userId,
               build,
               major,
               Build.VERSION.SDK_INT,
               TextUtils.isEmpty(gsfId) ? 0L : Long.parseLong(gsfId));
         int auth = nativeAuthorize(token);
         // A negative result counts as a failed attempt; only -2 and -5 are published under 4001
         // sub-code 8 with the code as data.
         if (auth < 0) {
            if (auth == -2 || auth == -5) {
               Publisher.publish(4001, 8, 0, Integer.valueOf(auth));
            }
            // the authorization failed
            return false;
         }

         if (syncRequired) {
            Publisher.publish(4001, 8, 1, null);
            sync();
         }

         // Any successful authorization resets both attempt counters, so the backoff starts again
         // from 2 s.
         _mAttemptsServer = 0;
         _mAttemptsTotal = 0;
      }
      return true;
   }

   @Override
   void shutdown() {
   }

   /**
    * Adds the new command to process into the commands queue. An unprocessed command of the same kind
    * is replaced by the new one.
    *
    * @param command - a command to process.
    * @see ChatCommand
    * @see SocketChatEngine#processCommand(ChatCommand)
    */
   private void addCommand(ChatCommand command) {
      // A command equal to one already queued is dropped. Types 7, 2, 4 and 26 replace a queued
      // command of the same kind in place, keeping its position, instead of being appended.
      if (command == null) {
         return;
      }
      synchronized (_mCommands) {
         if (_mCommands.contains(command)) {
            // the identical task is already running - ignore
            return;
         }
         // replace old unprocessed commands from the queue by the actual one
         if (command.type == 7) {
            // Only one friend search (type 7) is kept pending: a new query overwrites any queued
            // one, whatever its id.
            for (int index = 0; index < _mCommands.size(); index++) {
               ChatCommand existCommand = _mCommands.get(index);
               if (existCommand.type == command.type) {
                  // replace old command
                  _mCommands.set(index, command);
                  return;
               }
            }
         } else if (command.type == 2) {
            // Icon commands (type 2) are replaced only when id and query both match, and they live
            // in the separate _mCmdIcon queue.
            for (int index = 0; index < _mCmdIcon.size(); index++) {
               ChatCommand existCommand = _mCmdIcon.get(index);
               if (existCommand.type == command.type && existCommand.id == command.id
                     && TextUtils.equals(existCommand.query, command.query)) {
                  // replace old command
                  _mCmdIcon.set(index, command);
                  return;
               }
            }
         } else if (command.type == 4) {
            // Message list loads (type 4) and mute changes (type 26) collapse per dialog id, so
            // repeated requests for one dialog leave only the latest.
            for (int index = 0; index < _mCommands.size(); index++) {
               ChatCommand existCommand = _mCommands.get(index);
               if (existCommand.type == command.type && existCommand.id == command.id) {
                  // replace old command
                  _mCommands.set(index, command);
                  return;
               }
            }
         } else if (command.type == 26) {
            for (int i = 0; i < _mCommands.size(); i++) {
               ChatCommand existCommand = _mCommands.get(i);
               if (existCommand.type == command.type
                     && existCommand.id == command.id) {
                  _mCommands.set(i, command);
                  return;
               }
            }
         }
         // New commands go to the end, giving FIFO order within each queue.
         if (command.type == 2) {
            _mCmdIcon.add(command);
         } else {
            _mCommands.add(command);
         }

         // Restarts the chat thread if it died, then notify wakes its one-second wait so the
         // command is picked up at once.
         if (_mCommandDispatcher == null || !_mCommandDispatcher.isAlive()) {
            startChatThread();
         }

         // notify about the new command
         _mCommands.notify();
      }
   }

   /**
    * Executes the command. The method is called always in the command thread, so a blocking functionality can be used.
    *
    * @param command - a command to execute.
    */
   private void processCommand(ChatCommand command) {
      // Disconnected, only the login, registration, token, mqid, logout and mute types listed run.
      // All others are discarded, not deferred; this includes type 15, so runnables queued by
      // runInChatThread are lost while disconnected.
      if (connectionState() == STATE_NO_CONNECT) {
         // without a connection only login, registration and session commands are processed
         if (command.type != 9
               && command.type != 26
               && command.type != 8
               && command.type != 10
               && command.type != 31
               && command.type != 30
               && command.type != 33
               && command.type != 32
               && command.type != 12
               && command.type != 28) {
            return;
         }
      }
      // An outdated client can only log out.
      if (connectionState() == STATE_OLD_CLIENT && command.type != 9) {
         return;
      }
      if (command.type == 8) {
         // login and password authorization
         String cdn = _sCdn;
         int status;
         try {
            status = authorize(command.login, command.query, cdn);
         } catch (IOException e) {
            Journal.add("Chat", "unable to authorize user: \"" + command.login + "\" at "
                  + cdn + " [" + e.getMessage() + "]");
            status = AUTH_USER_FAIL;
         }

         // Only AUTH_USER_OK and AUTH_USER_NO_MQID count as success; any other status, including
         // HTTP codes returned by authorize, is published under 4001 sub-code 8 as data.
         if (status == AUTH_USER_NO_MQID) {
            // user is logged in, but without mqid
            Journal.add("Chat", "authorize user: " + command.login + "; no mqid, notifications are disabled");
         } else if (status == AUTH_USER_OK) {
            Journal.add("Chat", "authorize user: " + command.login);
         } else {
            // authorization failed
            Publisher.publish(4001, 8, 0, Integer.valueOf(status));
         }
      } else if (command.type == 31) {
         // Type 31 comes from authFacebook(String, String). Success publishes sub-code 8 with
         // param 2, an existing account param 4, and every failure, including network errors,
         // param 0.
         try {
            int status = authFacebook(command);
            if (status == AUTH_USER_OK) {
               if (!TextUtils.isEmpty(command.login)) {
                  Journal.add("Chat", "Facebook auth success, login: " + command.login);
               }
               Publisher.publish(4001, 8, 2, null);
            } else if (status == AUTH_USER_EXIST_LOGIN) {
               Journal.add("Chat", "Facebook login. Account already exist login: " + command.login);
               Publisher.publish(4001, 8, 4, null);
            } else if (status == 403 || status == 500) {
               Journal.add("Chat", "registration error");
               Publisher.publish(4001, 8, 0, null);
            } else {
               Publisher.publish(4001, 8, 0, null);
            }
         } catch (IOException e) {
            Journal.add("Chat", "unable to register account: network error");
            Publisher.publish(4001, 8, 0, null);
         }
      } else if (command.type == 30) {
         // Type 30 comes from registerFacebook(String, String, String). AUTH_USER_CHOOSE_LOGIN
         // maps to param 3, but parseSocialRegResp, which produces the status, never returns it.
         try {
            int status = registerFacebook(command);
            if (status == AUTH_USER_CHOOSE_LOGIN) {
               Publisher.publish(4001, 8, 3, null);
            } else if (status == AUTH_USER_EXIST_LOGIN) {
               Journal.add("Chat", "Facebook register. Account already exist login: " + command.login);
               Publisher.publish(4001, 8, 4, null);
            } else if (status == AUTH_USER_OK) {
               if (!TextUtils.isEmpty(command.login)) {
                  Journal.add("Chat", "Facebook auth success, login: " + command.login);
               }
               Publisher.publish(4001, 8, 2, null);
            } else if (status == 403 || status == 500) {
               Journal.add("Chat", "registration error");
               Publisher.publish(4001, 8, 0, null);
            } else {
               Publisher.publish(4001, 8, 0, null);
            }
         } catch (IOException e) {
            Journal.add("Chat", "unable to register account: network error");
            Publisher.publish(4001, 8, 0, null);
         }
      } else if (command.type == 33) {
         // Types 33 and 32 mirror 31 and 30 for authGoogle and registerGoogle, except that success
         // publishes param 6 instead of 2.
         try {
            int status = authGoogle(command);
            if (status == AUTH_USER_OK) {
               if (!TextUtils.isEmpty(command.login)) {
                  Journal.add("Chat", "Google auth success, login: " + command.login);
               }
               Publisher.publish(4001, 8, 6, null);
            } else if (status == AUTH_USER_EXIST_LOGIN) {
               Journal.add("Chat", "Google login. Account already exist email: " + command.login);
               Publisher.publish(4001, 8, 4, null);
            } else if (status == 403 || status == 500) {
               Journal.add("Chat", "Google registration error");
               Publisher.publish(4001, 8, 0, null);
            } else {
               Publisher.publish(4001, 8, 0, null);
            }
         } catch (IOException e) {
            Journal.add("Chat", "unable to register account: network error");
            Publisher.publish(4001, 8, 0, null);
         }
      } else if (command.type == 32) {
         try {
            int status = registerGoogle(command);
            if (status == AUTH_USER_CHOOSE_LOGIN) {
               Publisher.publish(4001, 8, 3, null);
            } else if (status == AUTH_USER_EXIST_LOGIN) {
               Journal.add("Chat", "Google register. Account already exist email: " + command.login);
               Publisher.publish(4001, 8, 4, null);
            } else if (status == AUTH_USER_OK) {
               if (!TextUtils.isEmpty(command.login)) {
                  Journal.add("Chat", "Google auth success, login: " + command.login);
               }
               Publisher.publish(4001, 8, 6, null);
            } else if (status == 403 || status == 500) {
               Journal.add("Chat", "Google registration error");
               Publisher.publish(4001, 8, 0, null);
            } else {
               Publisher.publish(4001, 8, 0, null);
            }
         } catch (IOException e) {
            Journal.add("Chat", "unable to register (Google OAuth) account: network error");
            Publisher.publish(4001, 8, 0, null);
         }
      } else if (command.type == 12) {
         // Type 12 authorizes the native client directly with the token in query; a positive
         // status publishes success and queues a sync.
         int status = nativeAuthorize(command.query);
         if (status > 0) {
            Publisher.publish(4001, 8, 1, null);
            sync();
         } else {
            Publisher.publish(4001, 8, 0, Integer.valueOf(status));
         }
      } else if (command.type == 28) {
         try {
            // Type 28, queued by setMqid, reports the mqid to the status endpoint with the current
            // native token. sendMqid returns false without a request when either value is empty.
            sendMqid(nativeToken(), _sCdn);
         } catch (IOException e) {
            Journal.add("Chat", "unable to send mqid");
         }
      } else if (command.type == 9) {
         // Logout clears the native session first, publishes the 4001 sub-code 9 event, then
         // clears the API session.
         nativeLogout();
         Publisher.publish(4001, 9, 0, null);
         Mql5Api.instance().clearSession();
      } else if (command.type == 7) {
         ArrayList<ChatUser> list = new ArrayList<>();
         // Results are published under the caller's requestId so the receiver can match a reply to
         // its search.
         if (nativeSearch(command.query, list)) {
            Publisher.publish(4001, 7, command.requestId, list);
         }
      } else if (command.type == 22) {
         ArrayList<ChatDialog> list = new ArrayList<>();
         // A successful channel search refreshes the cache that searchChannels consults.
         if (nativeSearchChannels(command.query, list)) {
            _mChannelsQuery = command.query;
            _mChannelsLastUpdate = SystemClock.elapsedRealtime();
            _mChannels = list;
            Publisher.publish(4001, 22, command.requestId, list);
         }
      } else if (command.type == 19) {
         // Within 60 s of the last fetch the cached list is published whatever sort value
         // command.id carries.
         if (SystemClock.elapsedRealtime() < _mFriendsLastUpdate + FRIENDS_UPDATE_INTERVAL) {
            Publisher.publish(4001, 19, command.requestId, _mFriends);
         } else {
            ArrayList<ChatUser> friends = new ArrayList<>();
            if (nativeFriendsGet((int) command.id, friends)) {
               _mFriends = friends;
               _mFriendsLastUpdate = SystemClock.elapsedRealtime();
               Publisher.publish(4001, 19, command.requestId, _mFriends);
            }
         }
      } else if (command.type == 3) {
         // A plain sync publishes event 4000 and then 4001 after nativeSync returns.
         nativeSync();
         Publisher.publish(4000, 0, 0, null);
         Publisher.publish(4001, 0, 0, null);
      } else if (command.type == 15) {
         // Type 15 is how runInChatThread runs code: a native sync always happens before the
         // callback.
         nativeSync();
         Runnable runnable = command.callback;
         if (runnable != null) {
            runnable.run();
         }
      } else if (command.type == 6) {
         // Sends the messages that postMessage already stored through nativePostMessage.
         nativeSendMessages();
      } else if (command.type == 4) {
         nativeLoadMessages(command.id, true);
      } else if (command.type == 5) {
         nativeLoadMessages(command.id, false);
      } else if (command.type == 13) {
         // A result of zero or less is published as the failure code; otherwise the new dialog is
         // looked up and published with param 0.
         long result = newPrivateChat(command.userId);
         if (result <= 0) {
            Publisher.publish(4001, 13, (int) result, null);
            return;
         }
         ChatDialog dialog = dialogById(result);
         Publisher.publish(4001, 13, 0, dialog);
      } else if (command.type == 20) {
         nativeDialogSyncUsers(command.id, true);
      } else if (command.type == 16) {
         inviteUserToGroup(command.id, command.userId);
      } else if (command.type == 21) {
         if (!nativeAccessSet(command.id, command.userId, command.permissions)) {
            Journal.add("Chat", "unable to change user permissions");
         }
      } else if (command.type == 14) {
         // One type covers both deletions: userId 0 deletes the whole dialog and publishes its
         // status, any other userId removes that member without an event.
         if (command.id > 0) {
            if (command.userId == 0) {
               int status = nativeDeleteChat(command.id);
               Publisher.publish(4001, 14, status, dialogById(command.id));
            } else {
               nativeDeleteChatUser(command.id, command.userId);
            }
         }
      } else if (command.type == 26) {
         // permissions carries the mute flag set by dialogMute (1 mutes, 0 unmutes) and is echoed
         // as the event param.
         if (command.id > 0) {
            nativeDialogMute(command.id, command.permissions != 0);
            Publisher.publish(4001, 26, command.permissions, dialogById(command.id));
         }
      } else if (command.type == 10) {
         try {
            // register(ChatCommand) returns 200 on success, AUTH_USER_EXIST_* for known conflicts
            // and otherwise an HTTP code or 0.
            int status = register(command);
            if (status == 200) {
               if (!TextUtils.isEmpty(command.login)) {
                  Journal.add("Chat", "registration success, login: " + command.login);
               }
               Publisher.publish(4001, 8, 5, null);
            } else if (status == AUTH_USER_EXIST_LOGIN || status == AUTH_USER_EXIST_EMAIL) {
               // The form query is placed behind a placeholder URL only so Uri can parse userName
               // and email back out of it for the journal line.
               String url = "https://www.chat.example/?" + command.query;
               if (Patterns.WEB_URL.matcher(url).matches()) {
                  Uri uri = Uri.parse(url);
                  String userName = uri.getQueryParameter("userName");
                  String email = uri.getQueryParameter("email");
                  Journal.add("Chat",
                        status == AUTH_USER_EXIST_LOGIN
                              ? String.format("MQL5 login/password register. Account already exist %s: %s", "login",
                              userName)
                              : status == AUTH_USER_EXIST_EMAIL
                              ? String.format("MQL5 login/password register. Account already exist %s: %s", "email",
                              email)
                              : String.format("MQL5 login/password register. Account already exist %s: %s", "",
                              command.login));
               }
               Publisher.publish(4001, 8, 4, null);
            } else if (status == 403 || status == 500) {
               Journal.add("Chat", "registration error");
               Publisher.publish(4001, 8, 0, null);
            } else {
               Publisher.publish(4001, 8, 0, null);
            }
         } catch (IOException e) {
            Journal.add("Chat", "unable to register account: network error");
            Publisher.publish(4001, 8, 0, null);
         }
      } else if (command.type == 27) {
         // Type 27 is queued by the 4004 inconsistency handler.
         nativeInvalidateChat();
      }
   }

   /**
    * A flag indicating that the client is not in active state.
    */
   private volatile boolean _mDozeMode = false;
   /**
    * _mSyncServers guards the saved server list and _mLastRescan between the scan thread,
    * selectServer and markServerAsBad. _mScanThread is non-null while a scan runs and blocks a
    * second one.
    */
   private final Object _mSyncServers = new Object();
   private volatile Thread _mScanThread = null;

   /**
    * Pings numbered servers 1 to 4 on the scan thread and saves them sorted by ascending ping, so
    * selectServer's first entry is the fastest.
    */
   private void scanServers() {
      Journal.add("Chat", "start rescan");

      Vector<ChatServer> servers = new Vector<>();
      servers.setSize(4);

      for (int i = 0; i < servers.size(); ++i) {
         ChatServer server = new ChatServer();
         server.serverNumber = i + 1;
         server.ping = pingToServer(server.toString());
         servers.set(i, server);
      }
      // Compares with explicit branches instead of subtraction, so pings near Long.MAX_VALUE
      // cannot overflow the result.
      Collections.sort(servers, new Comparator<ChatServer>() {
         @Override
         public int compare(ChatServer o1, ChatServer o2) {
            long p1 = o1.ping;
            long p2 = o2.ping;
            return p1 > p2 ? 1 : (p1 < p2 ? -1 : 0);
         }
      });
      boolean isAlive = false;
      for (int i = 0; i < servers.size(); ++i) {
         // A server counts as reachable only when its ping is below Integer.MAX_VALUE.
         if (servers.get(i).ping < Integer.MAX_VALUE) {
            isAlive = true;
            break;
         }
      }
      // check if there is any network activity
      if (!isAlive && !_mIsOnScreen) {
         _mDozeMode = true;
         Journal.add("Chat", "rescan canceled[doze]");
         return;
      }
      // When nothing answered and the client is off screen, the previous list and scan time are
      // kept and doze mode starts. Otherwise the new order and time are saved together under the
      // lock.
      synchronized (_mSyncServers) {
         _mLastRescan = System.currentTimeMillis();
         Settings.setObject("Chat.Servers", servers);
         Settings.setLong("Chat.LastScan", _mLastRescan);
      }
      Journal.add("Chat", "rescan finished");
   }

   /**
    * Returns true only when a scan thread was started. Without force a scan is due 259,200,000 ms
    * after _mLastRescan.
    */
   private boolean scanServersAsync(boolean force) {
      if (!force && _mLastRescan + SERVERS_SCAN_PERIOD > System.currentTimeMillis()) {
         return false;
      }
      // No scan is started while one is running, in doze mode, or before the native client has a
      // token.
      if (_mScanThread == null && !_mDozeMode && nativeToken() != null) {
         if (!ChatPermissions.isAllowed()) {
            return false;
         }
         Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
               scanServers();
               _mScanThread = null;
            }
         });
         _mScanThread = thread;
         thread.setName("Chat ping");
         thread.start();
         return true;
      }
      return false;
   }

   /**
    * Returns a pointer to the server descriptor, that must be a reached for chat initialization.
    *
    * @return The pointer to the server.
    */
   @SuppressWarnings("unchecked")
   private ChatServer selectServer() {
      // Starts from a default ChatServer (serverNumber 0), returned when no list is saved or the
      // saved object is not a Vector.
      ChatServer result = new ChatServer();
      synchronized (_mSyncServers) {
         try {
            // A valid override index wins over the ping order; an index past the list end falls
            // back to the first, fastest entry.
            int override = Settings.getInt("Chat.AccessOverride", 0) - 1;
            Vector<ChatServer> servers = (Vector<ChatServer>) Settings.getObject("Chat.Servers");
            if (override >= 0 && servers != null) {
               if (override < servers.size()) {
                  return servers.get(override);
               }
            }
            if (servers != null) {
               if (servers.size() > 0) {
                  result = servers.get(0);
               }
            }
         } catch (ClassCastException ignore) {
         }
      }
      return result;
   }

   /**
    * Moves the matching server, compared by serverNumber, to the end of the saved list instead of
    * deleting it, so a list of four always keeps four candidates. Skipped when chat is not
    * allowed.
    */
   @SuppressWarnings("unchecked")
   private void markServerAsBad(ChatServer server) {
      if (!ChatPermissions.isAllowed()) {
         return;
      }
      synchronized (_mSyncServers) {
         Vector<ChatServer> servers = (Vector<ChatServer>) Settings.getObject("Chat.Servers");
         if (servers == null || server == null) {
            return;
         }
         for (int i = 0; i < servers.size(); ++i) {
            ChatServer s = servers.get(i);
            if (s != null && s.serverNumber == server.serverNumber) {
               servers.remove(i);
               servers.add(s);
               break;
            }
         }
         Settings.setObject("Chat.Servers", servers);
      }
   }

   /**
    * Downloads to the .part file in fixed portions; the job is passed in, so its progress fields
    * are reachable from the native side.
    */
   private native boolean nativeFileDownload(long messageId, String fileName, int chunkSize, DownloadJob task);

   /**
    * Uploads a file to chat.
    *
    * @param task      The upload job.
    * @param fileName  The path of the file to upload.
    * @param chunkSize The chunk size.
    * @return The chat message identifier.
    */
   private native long nativeFileUpload(UploadJob task, String fileName, int chunkSize);

   @Override
   native ChatUser userById(long id);

   @Override
   native String userName(long uid);

   @Override
   public native int dialogUsersCount(long did);

   @Override
   public native ChatUser dialogUser(long did, int index, int[] description);

   @Override
   public native String dialogSubTitle(long index);

   @Override
   public native long[] nativeMkViewIndex(boolean sortChanged);

   @Override
   native ChatDialog dialog(int index);

   @Override
   native int dialogsCount();

   /**
    * Returns the total number of unread messages in all dialogs.
    *
    * @return The total number of unread messages in all dialogs.
    */
   @Override
   public final native long unreadTotal();

   @Override
   final native ChatDialog dialogById(long id);

   @Override
   public final native void filter(String query);

   @Override
   public final native long filteredCount();

   @Override
   public final native ChatMessage filteredGet(long index);

   @Override
   public final native long messagesCount();

   @Override
   public final native long messagesCount(long did);

   @Override
   public final native ChatMessage messagesGet(long did, int index);

   private native ChatMessage messagesGetById(long id);

   /**
    * Set device statistics for data analysis
    *
    * @param login      User account ID.
    * @param build      Terminal build.
    * @param major      Android major version.
    * @param sdkVersion Android API version.
    * @param gsfId      Android device identifier.
    */
   private native boolean nativeSetClientInfo(long login, long build, int major, int sdkVersion, long gsfId);

   /**
    * Positive means authorized (type 12 treats > 0 as success); processConnectionState treats any
    * negative value as failure.
    */
   private native int nativeAuthorize(String token);

   public native String nativeToken();

   private native void nativeCloseDownloads();

   private native void nativeCloseUploads();

   /**
    * Registers the outgoing file and returns the message id that keys the UploadJob, its miniature
    * and its temporary file name.
    */
   private native long nativePostFile(long did, String fileName, int size, boolean isImage);

   /**
    * Waits for the next file to upload.
    *
    * @return The message identifier of the file.
    */
   private native long nativeBeginFile();

   private native void nativeEndFile(long id);

   private native boolean nativeInvalidateChat();

   public native boolean nativeSearchChannels(String query, List<ChatDialog> results);

   private native boolean nativeFriendsGet(int sort, List<ChatUser> friends);

   private static native boolean nativeIsChatLoaded(long id);

   private static native int nativeLastReaded(long id);

   private native int nativeFileState(long id);

   public native byte[] nativeMiniature(long messageId, byte[] hash, int[] bitmapPar);

   @Override
   native void setCurrentDialog(long did);

   @Override
   native void saveCaches();

   private static native void nativeSetLanguage(String lang);

   private static native void pingOnStart();

   private native boolean nativeSendMessages();

   native void nativeReconnect();

   /**
    * Loads messages for the particular dialog.
    *
    * @param did - dialogs identifier.
    * @param top - load the latest messages instead of the history.
    * @return True in case of successful synchronization.
    */
   private native boolean nativeLoadMessages(long did, boolean top);

   private native void nativeDialogSyncUsers(long did, boolean forced);

   /**
    * Invites the user to the group chat.
    */
   private native boolean inviteUserToGroup(long did, long uid);

   /**
    * Setting access rights to chat for specific user.
    */
   private native boolean nativeAccessSet(long did, long uid, int access);

   private native long newPrivateChat(long uid);

   private native long newGroupChat(String name, boolean isEmail, boolean isPrivate, boolean isFriends, long[] uids);

   private native boolean nativeChatUpdate(long did, String name, boolean displayForAll, boolean readOnly, String description, String links, String image);

   private native boolean nativeChatClose(long did, boolean displayForAll);

   private native boolean nativePostMessage(long did, String message);

   private native boolean nativePreviewChannel(long did, String name, String description, String links, int usersCount);

   /**
    * Removes the message from the chat.
    */
   private native boolean nativeDelMessage(long did, long mid);

   private native int nativeDeleteChat(long did);

   /**
    * Removes the user from chat.
    */
   private native boolean nativeDeleteChatUser(long did, long uid);

   native boolean nativeDialogMarkAsReaded(long did, boolean send);

   /**
    * Setting the mute mode for the chat thread.
    */
   private native boolean nativeDialogMute(long did, boolean mute);

   private native boolean nativeSearch(String text, List<ChatUser> users);

   private native boolean nativeAvatarSet(long uid, byte[] pic);

   /**
    * Called in two phases: with a null destination it returns the byte count (negative on
    * failure), then with a buffer of that size to fill it.
    */
   private native int nativeAvatarGet(long uid, byte[] hash, boolean bygroup, byte[] destination);

   /**
    * Measures the ping to the server.
    *
    * @return Ping to the server in milliseconds.
    */
   private static native long pingToServer(String server);

   /**
    * Returns 0 on failure, which processConnectionState counts toward marking the server bad.
    */
   private native int connect(String server);

   /**
    * Determines the status of the connection to the server.
    *
    * @return One of the STATE_* values.
    */
   private native int connectionState();

   private native boolean nativeLogout();

   private native boolean nativeSync();

   private native boolean nativeTick();

   private native boolean baseInitialize(String data, String dict, String opn, String imgDir);

   private static native boolean nativeBlurImage(int[] pixels, int width, int height);

   @Override
   native long currentUserId();

   @Override
   public native ChatUser currentUserRecord();

   @Override
   protected boolean waitForLoading(int timeoutMS) {
      try {
         // The permit is put back after a successful acquire, so the semaphore works as a latch
         // that any number of waiters can pass once initializeBase has released it.
         if (_mWaitForLoading.tryAcquire(timeoutMS, TimeUnit.MILLISECONDS)) {
            _mWaitForLoading.release();
            return true;
         }
      } catch (InterruptedException ignore) {
      }
      return false;
   }

   /**
    * Builds URL-encoded form bodies for the status endpoint. Each value added through putParam is
    * also appended, in order, to signBuffer, so the signature covers exactly the parameter values
    * in insertion order.
    */
   private class QueryBuilder {
      /**
       * Read once when the builder is created; authorize and the response parsers check it
       * afterwards to choose between AUTH_USER_OK and AUTH_USER_NO_MQID.
       */
      private final String mqid =
            Settings.getString("GCM.UID", null);

      private final Uri.Builder queryBuilder =
            new Uri.Builder();

      private final StringBuilder signBuffer =
            new StringBuilder();

      /**
       * The balance is formatted with the trade's digit count before it enters the query and the
       * signature.
       */
      private void putDouble(final String key, final double value, final int places) {
         putParam(key, NumberUtils.formatDouble(value, places));
      }

      private void putLong(final String key, final long value) {
         // Locale.US keeps the digits ASCII whatever the device locale.
         putParam(key, String.format(Locale.US, "%1$d", value));
      }

      private void putParam(final String key, final String value) {
         queryBuilder.appendQueryParameter(key, value);
         signBuffer.append(value);
      }

      /**
       * Reads the current account and trade info from the terminal; without a terminal or a login
       * the account fields are left out.
       */
      private String buildQuery(String login, String password, String token) {
         final Terminal net = Terminal.instance();
         final TradeInfoRecord trade = new TradeInfoRecord();
         AccountRecord account = null;
         if (net != null) {
            final long accountNumber = net.currentLogin();
            if (accountNumber != 0L) {
               account = net.accountsGet(accountNumber);
            }
            net.tradeGetInfo(trade);
         }

         // reset the query
         queryBuilder.clearQuery();
         // Both buffers are reset so one builder can build several queries without earlier values
         // leaking into the body or the signature.
         signBuffer.setLength(0);

         // put some data
         if (TextUtils.isEmpty(token)) {
            // Password logins send the login and a hashed password; a token login sends only the
            // token.
            putParam("login", login);
            putParam("password", Mql5Api.hashPassword(password));
         } else {
            putParam("token", token);
         }
         if (account != null) {
            putLong("account", account.login);
            putParam("broker", account.broker);
         }
         putParam("mt", "5");
         // Balance, currency, account type, leverage and language are sent only when the account
         // has a currency and a positive leverage.
         if (account != null && !TextUtils.isEmpty(account.currency) && account.leverage > 0) {
            final String accType = account.demo ? "1" : "0";
            putDouble("balance", trade.balance, trade.digits);
            putParam("currency", account.currency);
            putParam("acc_type", accType);
            putParam("leverage", String.valueOf(account.leverage));
            putParam("lang", LocaleUtils.toParam(Locale.getDefault()));
         }
         if (!TextUtils.isEmpty(mqid)) {
            putParam("mqid", mqid);
         }
         // The signature is added directly to the query, not through putParam, so it is not part
         // of its own input.
         queryBuilder.appendQueryParameter("signature", sign());
         return queryBuilder.build().getEncodedQuery();
      }

      /**
       * Creates the signature for the query.
       *
       * @return The signature string.
       */
      private String sign() {
         try {
            // A five-digit random number, 10000 to 99999.
            final int random = (int) (Math.random() * 90000.0 + 10000.0);
            final long current = System.currentTimeMillis();
            // The digest input is the parameter values, then the random number, the current
            // milliseconds and a fixed string literal.
            signBuffer.append(random).append(current);
            signBuffer.append("SIGNATURE_SECRET");
            byte[] binary = signBuffer.toString().getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(binary);
            binary = md.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : binary) {
               buffer.append(String.format("%02x", b & 0xff));
            }
            // Hex-encoding the 16-byte MD5 digest yields 32 characters.
            if (buffer.length() != 32) {
               buffer.setLength(32);
            }
            // The result is 32 hex digits followed by the same random number and milliseconds, so
            // the receiver can repeat the computation. A null is returned if UTF-8 or MD5 is
            // unavailable.
            return buffer.append(random).append(current).toString().toLowerCase();

         } catch (final UnsupportedEncodingException e) {
            return null;
         } catch (final NoSuchAlgorithmException e) {
            return null;
         }
      }

      /**
       * Returns a query string for authorization by token.
       *
       * @param token - security token for chat.
       * @return The query string.
       */
      String buildTokenQuery(String token) {
         return buildQuery(null, null, token);
      }

      /**
       * Returns a query string for authorization by login and password.
       *
       * @param login    - user login.
       * @param password - user password.
       * @return The query string.
       */
      String buildLoginQuery(String login, String password) {
         return buildQuery(login, password, null);
      }
   }

   /**
    * Serializable because the sorted list is stored with Settings.setObject. A fresh server has
    * the largest ping, so servers never pinged sort last.
    */
   static class ChatServer implements Serializable {
      long ping = Long.MAX_VALUE;
      int serverNumber = 0;

      @Override
      public String toString() {
         // serverNumber 0 or less gives the unnumbered host; 3 gives the host with 3 after "msg".
         // Port 443 is always used.
         return serverNumber <= 0 ? "msg.chat.example:443" : "msg" + serverNumber + ".chat.example:443";
      }
   }

   @Override
   void onStart() {
      // Coming on screen leaves doze mode, so the next loop pass may reconnect and the scan may
      // run again.
      _mIsOnScreen = true;
      _mDozeMode = false;

      runInChatThread(new Runnable() {
         @Override
         public void run() {
            pingOnStart();
         }
      });
   }

   @Override
   void onStop() {
      _mIsOnScreen = false;
   }

   /**
    * Read by the chat and scan threads to decide between reconnecting and doze mode.
    */
   private volatile boolean _mIsOnScreen = false;

   private HttpURLConnection request(String url, String query) {
      return request(url, query, null);
   }

   /**
    * An account counts as real only when it exists, is not demo and is not a contest account.
    */
   private static boolean isCurrentAccountReal() {
      boolean result = false;
      Terminal terminal = Terminal.instance();
      if (terminal != null) {
         AccountRecord account = terminal.accountsGet(terminal.currentLogin());
         if (account != null && !account.demo && !account.contest) {
            result = true;
         }
      }
      return result;
   }

   /**
    * userId is the target user, permissions carries an access level or the mute flag, and callback
    * is the code run by type 15.
    */
   private static class ChatCommand extends ChatRequest {
      long userId;
      int permissions;
      Runnable callback;
   }

   /**
    * Opens a POST connection with 9 s connect and 3 s read timeouts, the session's user agent, the
    * extra headers and the session cookie, then writes the query as UTF-8. The caller reads the
    * response and must disconnect.
    */
   private HttpURLConnection request(String url, String query, Map<String, String> headers) {
      HttpURLConnection connection = null;
      try {
         connection = ConnectionFactory.open(new URL(url));
         if (connection == null) {
            return null;
         }
         final ClientSession cookies = cookies();
         if (cookies == null) {
            return null;
         }

         // Returns null when there is no session, before any header is set.
         connection.setConnectTimeout(9000);
         connection.setReadTimeout(3000);
         connection.setUseCaches(false);
         connection.setRequestMethod("POST");

         String agent = cookies.userAgent;
         if (!TextUtils.isEmpty(agent)) {
            connection.setRequestProperty("User-Agent", HeaderUtils.encode(agent));
         }

         if (headers != null && headers.size() > 0) {
            for (final Map.Entry<String, String> item : headers.entrySet()) {
               final String name = item.getKey();
               final String value = item.getValue();
               if (name != null && value != null) {
                  connection.setRequestProperty(name, HeaderUtils.encode(value));
               }
            }
         }
         // The cookie header is built for the chat server name from ChatEngineBase.
         String cookiesString = HeaderUtils.cookieHeader(cookies, ChatEngineBase.serverName());
         if (!TextUtils.isEmpty(cookiesString)) {
            connection.setRequestProperty("Cookie", HeaderUtils.encode(cookiesString));
         }

         // A null query sends no body.
         if (query != null) {
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            outputStream.close();
         }
         return connection;
      } catch (IOException ignore) {
         // On I/O failure the half-open connection is closed and null is returned, which callers
         // map to AUTH_USER_FAIL, 0 or false.
         if (connection != null) {
            connection.disconnect();
         }
         return null;
      }
   }

   /**
    * Downloads the chat avatar icon.
    */
   private boolean loadIcon(String bsid) throws IOException {
      // Fetches an avatar by URL with GET and the session cookie, caches the decoded bitmap under
      // the URL, and publishes two refresh events. An undecodable body is cached as a null bitmap.
      URL url = new URL(bsid);
      HttpURLConnection conn = ConnectionFactory.open(url);
      if (conn == null) {
         return false;
      }
      try {
         conn.setConnectTimeout(9000);
         conn.setReadTimeout(3000);
         conn.setUseCaches(false);
         conn.setRequestMethod("GET");

         ClientSession cookies = cookies();
         if (cookies == null) {
            return false;
         }
         // Unlike request, a missing user agent aborts the download.
         String agent = cookies.userAgent;
         if (!TextUtils.isEmpty(agent)) {
            conn.setRequestProperty("User-Agent",
                  HeaderUtils.encode(agent));
         } else {
            return false;
         }
         String cookiesString = HeaderUtils.cookieHeader(cookies, ChatEngineBase.serverName());
         if (!TextUtils.isEmpty(cookiesString)) {
            conn.setRequestProperty("Cookie", HeaderUtils.encode(cookiesString));
         }

         InputStream stream = conn.getInputStream();
         Bitmap bitmap = BitmapFactory.decodeStream(stream);
         Mql5Api.instance().cacheIcon(bsid, null, bitmap);
         Publisher.publish(4001, 0, 1, null);
         Publisher.publish(4001, 2, 0, null);
      } finally {
         conn.disconnect();
      }
      return true;
   }

   private boolean loadIcon(long uid, byte[] hash, boolean bygroup) {
      // A negative size means the native side has no avatar; returning false lets downloadAvatar
      // fall back to the chat-thread lookup.
      final int bytesCount = nativeAvatarGet(uid, hash, bygroup, null);
      if (bytesCount < 0) {
         return false;
      }
      // A size of 0 means an empty avatar: no second call is made and a null bitmap is cached for
      // the hash.
      final byte[] buffer = bytesCount == 0 ? null : new byte[bytesCount];
      Bitmap bitmap = null;
      if (buffer != null) {
         final int bytesRead = nativeAvatarGet(uid, hash, bygroup, buffer);
         if (bytesRead < 0) {
            return false;
         }
         final InputStream stream = new ByteArrayInputStream(buffer);
         bitmap = BitmapFactory.decodeStream(stream);
      }
      Mql5Api.instance().cacheIcon(null, hash, bitmap);
      Publisher.publish(4001, 1, 1, null);
      Publisher.publish(4001, 2, 0, null);
      return true;
   }

   /**
    * Uploads file to network.
    */
   private boolean uploadFile(UploadJob task) {
      // invoke a runnable
      if (task.exec != null) {
         // Runnable jobs from runInUploadThread are run in place of an upload and count as done.
         task.exec.run();
         return true;
      }
      // ensure incoming stream was provided
      if (task.input == null) {
         return false;
      }

      // The temporary file name comes from the local message id that nativePostFile returned.
      final long messageId = task.messageId;
      final String partPath = task.partPath();
      try {
         // Returning true here and on copy failure still removes the job in uploadMainLoop, so
         // broken uploads are not retried.
         if (partPath == null || messageId == 0) {
            Journal.add("Chat", "File upload error");
            return true;
         }
         // copy input file into cache
         final FileOutputStream output = new FileOutputStream(partPath);
         // The source stream is copied to the cache first so the preview and the upload both read
         // a seekable local file.
         if (!copy(task.input, output, task.size)) {
            Journal.add("Chat", "File upload error");
            return true;
         }
         // create the preview in the cache
         int[] outSize = new int[2];
         // The preview is capped at 128 pixels and blurred; it replaces the null placeholder that
         // addCommand stored for this message.
         Bitmap bitmap = createImage(partPath, MAX_IMG_MINIATURE_SIZE, outSize);
         bitmap = blur(bitmap);
         storeMiniature(task.messageId, bitmap, outSize, false);
         // execute the operation in the main thread
         _mFileLock.set(task.messageId);
         // _mFileLock holds the local id during the upload so downloadFileFromSdCard skips this
         // file. Once the server id is returned the lock is moved to it, but only if no one
         // changed it meanwhile.
         final long msg = nativeFileUpload(task, partPath, fileIoPreferredPortionSize());
         _mFileLock.compareAndSet(task.messageId, msg);

         // A negative result is published as the error code under sub-code 17, and the lock is
         // released only if it still holds that code.
         if (msg < 0) {
            Journal.add("Chat", "File upload error");
            Publisher.publish(4001, 17, (int) msg);
            task.input.close();
            _mFileLock.compareAndSet(msg, 0);
            return true;
         }
         // move uploaded file to SD-card
         final ChatMessage source = messagesGetById(msg);
         // The do/while(false) lets each check leave the block with break. Only image messages
         // whose destination file does not yet exist get the cached upload moved there by rename.
         do {
            if (source == null || !source.isImage()) {
               break;
            }
            File dest = null;
            final FileAttachment dst = source.fileDownload(null);
            final File src = new File(partPath);

            if (dst != null) {
               dest = dst.getFile();
            }
            if (dest != null && dest.exists()) {
               break;
            }
            // move to SD-card
            if (dst != null) {
               src.renameTo(dest);
            }
         }
         while (false);

         // Cleared only if the lock still names this message, so a newer upload's lock is left in
         // place.
         _mFileLock.compareAndSet(msg, 0);
         return true;
      } catch (final IOException exc) {
         return true;
      } finally {
         try {
            // Always removes the temporary copy, which after a successful rename no longer exists,
            // and closes the source stream.
            if (partPath != null) {
               new File(partPath).delete();
            }
            task.input.close();
         } catch (final IOException exc) {
            Journal.add("Chat", "Error closing file descriptor");
         }
      }
   }

   /**
    * Created in the constructor only with an initialized terminal and reused by every new
    * downloader thread.
    */
   private Runnable _mDownloadRunnable;

   /**
    * Starts a downloader only when none is alive; it keeps running until _mRunning is cleared.
    */
   private void startChatDownloadThread() {
      if (_mDownloadDispatcher != null && _mDownloadDispatcher.isAlive()) {
         return;
      }
      _mDownloadDispatcher = new Thread(_mDownloadRunnable);
      _mDownloadDispatcher.setName("Chat Downloader");
      _mDownloadDispatcher.start();
   }

   /**
    * Each pass takes one job under the _mDownloads lock, or waits without timeout until addCommand
    * or onImage notifies, then downloads outside the lock so new jobs can still be queued.
    */
   private void downloadMainLoop() {
      while (_mRunning) {
         DownloadJob task;

         synchronized (_mDownloads) {
            // peekNextDownloadJob can add a job for a visible image, so it runs under the same
            // lock as the queue changes.
            task = peekNextDownloadJob();
         }

         if (task == null) {
            synchronized (_mDownloads) {
               try {
                  // wait for a new job
                  _mDownloads.wait();
               } catch (final InterruptedException exc) {
               }
            }
         }

         // Canceled jobs stay in the vector; imageDownload relies on that to avoid recreating a
         // download the user canceled.
         if (task != null && downloadFile(task)) {
            synchronized (_mDownloads) {
               if (!task.canceled) {
                  _mDownloads.removeElement(task);
               }
            }
         }
      }
   }

   /**
    * Runs one upload at a time with no exit except the branch below. nativeBeginFile blocks until
    * the next file is ready and returns its message id.
    */
   private void uploadMainLoop() {
      for (; ; ) {
         // wait for a file descriptor
         final long msg = nativeBeginFile();
         // Jobs are found by message id; a match also needs a non-null entry.
         UploadJob task = null;
         synchronized (_mUploads) {
            // find the upload task
            for (int i = 0; i < _mUploads.size(); i++) {
               // use the message identifier instead of a native pointer
               task = _mUploads.get(i);
               if (task != null && task.messageId == msg) {
                  break;
               }
               task = null;
            }
            // An id with no matching job closes all native uploads and ends the thread. Clearing
            // the field makes the next addCommand(UploadJob) start a new uploader.
            if (task == null) {
               // close all uploads
               nativeCloseUploads();
               // remove thread links
               _mUploadDispatcher = null;
               // finish thread
               return;
            }
         }
         // false comes only from a job with neither runnable nor input, which is kept and not
         // ended natively.
         if (!uploadFile(task)) {
            continue;
         }
         synchronized (_mUploads) {
            _mUploads.removeElement(task);
            // The job is removed and ended natively under the _mUploads lock, so cancelFile cannot
            // find it midway.
            nativeEndFile(task.messageId);
            Publisher.publish(4001, 4, 0);
         }
      }
   }

   /**
    * Returns the miniature of the image attached to the message.
    *
    * @param message - chat message.
    * @return The miniature or NULL.
    */
   @Override
   public ChatMiniature imageAttachment(Activity foreground, ChatMessage message) {
      // The do/while(false) only lets a null message fall through to return null.
      do {
         if (message == null) {
            break;
         }
         // When mineInt is 1 the cache is scanned by message id first; in every other case
         // miniature does the same lookup itself.
         if (message.mineInt == 1) {
            // find the requested miniature by its server identifier
            synchronized (_mMiniatures) {
               for (int index = 0; index < _mMiniatures.size(); index++) {
                  ChatMiniature miniature = _mMiniatures.get(index);
                  if (miniature.messageId == message.id) {
                     return miniature;
                  }
               }
               return miniature(message.id, message.fileHash);
            }
         } else {
            return miniature(message.id, message.fileHash);
         }
      }
      while (false);
      return null;
   }

   @Override
   public void onImage() {
      // Makes sure a downloader exists and wakes it so it re-runs peekNextDownloadJob against the
      // current visible images, then publishes sub-code 17.
      if (_mDownloadDispatcher == null || !_mDownloadDispatcher.isAlive()) {
         startChatDownloadThread();
      }
      synchronized (_mDownloads) {
         _mDownloads.notify();
      }
      Publisher.publish(4001, 17, 0);
   }

   @Override
   public int lastReaded(long did) {
      return nativeLastReaded(did);
   }

   /**
    * Returns a miniature for the file.
    *
    * @param messageId - chat message identifier.
    * @param fileHash  - file hash.
    * @return The miniature of the file.
    */
   @Override
   public ChatMiniature miniature(long messageId, byte[] fileHash) {
      // On a cache miss the native side fills outSize with the original dimensions. The result is
      // cached even when no bitmap could be decoded, so later calls return it until
      // clearMiniatures evicts it.
      synchronized (_mMiniatures) {
         for (int i = 0; i < _mMiniatures.size(); i++) {
            ChatMiniature miniature = _mMiniatures.get(i);
            if (miniature.messageId == messageId) {
               return miniature;
            }
         }
         int[] outSize = new int[2];
         final byte[] raw = nativeMiniature(messageId, fileHash, outSize);
         final ChatMiniature miniature = new ChatMiniature();
         miniature.messageId = messageId;
         miniature.bitmap = raw != null ? BitmapFactory.decodeByteArray(raw, 0, raw.length) : null;
         miniature.bitmap = blur(miniature.bitmap);
         miniature.width = outSize[0];
         miniature.height = outSize[1];

         // Misses are appended at the end, while storeMiniature and full-image loads put entries
         // at the front.
         _mMiniatures.add(miniature);
         return miniature;
      }
   }

   /**
    * Removes the miniatures of the given message from the cache.
    *
    * @param messageId - chat message identifier.
    */
   private void clearMiniatures(long messageId) {
      // Ids are compared modulo Integer.MAX_VALUE because the event delivers an int param. Message
      // id 2147483650 leaves 3 and so matches param 3.
      synchronized (_mMiniatures) {
         for (int index = 0; index < _mMiniatures.size(); index++) {
            ChatMiniature miniature = _mMiniatures.get(index);
            if (miniature.messageId % Integer.MAX_VALUE == messageId % Integer.MAX_VALUE) {
               _mMiniatures.remove(index);
               // The index steps back after a removal so the element that moved into this slot is
               // checked too.
               --index;
            }
         }
      }
   }

   /**
    * Clears the full-size images from the cache.
    * It keeps only the 'latest' images.
    *
    * @param level - number of images to keep.
    */
   @Override
   public void shrinkImagesCache(int level) {
      // Walks the cache front to back and drops full bitmaps beyond the first level entries that
      // hold one. With level 5 the sixth and later cached bitmaps are released, while miniatures
      // stay.
      int imgCount = 0;

      synchronized (_mMiniatures) {
         for (int index = 0; index < _mMiniatures.size(); index++) {
            final ChatMiniature miniature = _mMiniatures.get(index);
            if (miniature.cachedBitmap != null) {
               if (imgCount >= level) {
                  miniature.cachedBitmap = null;
               }
               ++imgCount;
            }
         }
      }
   }

   /**
    * Blurs small images.
    *
    * @return The blurred image, or the source if it can't be blurred.
    */
   private static Bitmap blur(Bitmap source) {
      // Only images under 256 pixels on both sides are blurred; larger ones, images without a
      // config, and failed native blurs return the source unchanged.
      if (source == null) {
         return null;
      }
      final int w = source.getWidth();
      final int h = source.getHeight();
      if (w >= 256 || h >= 256) {
         return source;
      }
      final Bitmap.Config config = source.getConfig();
      if (config == null) {
         return source;
      }
      // The pixels are copied out row by row with stride w, blurred in place by the native call,
      // then used to build a new bitmap with the same config.
      final int[] pixels = new int[w * h];
      source.getPixels(pixels, 0, w, 0, 0, w, h);
      if (nativeBlurImage(pixels, w, h) == false) {
         return source;
      }
      return Bitmap.createBitmap(pixels, 0, w, w, h, config);
   }

   /**
    * Creates bitmap image from the file. The image is downsampled to fit into the given size.
    *
    * @param name - path to the image file.
    * @return The bitmap image.
    */
   private Bitmap createImage(String name, int maxSize, int[] outSize) {
      // Opening failures return null; the stream overload closes the file it is given.
      try {
         FileInputStream file = new FileInputStream(name);
         return createImage(file, maxSize, outSize);
      } catch (FileNotFoundException e) {
         return null;
      }
   }

   /**
    * Doubles the sample size until both halved sides fit. A 1000 x 600 image with a 128 limit goes
    * 500 x 300, 250 x 150, 125 x 75 and gives 8. The result is always a power of two.
    */
   private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int width = options.outWidth;
      int height = options.outHeight;
      int inSampleSize = 1;

      // halve the dimensions until both fit into the requested size
      while (height > reqHeight || width > reqWidth) {
         width /= 2;
         height /= 2;
         inSampleSize *= 2;
      }
      return inSampleSize;
   }

   private Bitmap createImage(FileInputStream file, int maxSize, int[] outSize) {
      byte[] bytes = null;
      if (file == null) {
         return null;
      }
      Bitmap bitmap = null;
      try {
         // The whole file is read into memory using available(); a short read is treated as an I/O
         // error.
         final int fileSize = file.available();
         bytes = new byte[fileSize];
         final int loaded = file.read(bytes);
         if (loaded != fileSize) {
            throw new IOException("I/O error, while load image");
         }
         InputStream tmp = new ByteArrayInputStream(bytes);
         final BitmapFactory.Options opts = new BitmapFactory.Options();
         opts.inJustDecodeBounds = true;
         // The first decode reads only the bounds, which go to outSize before scaling, so callers
         // get the original dimensions.
         BitmapFactory.decodeStream(tmp, null, opts);

         if (outSize != null && outSize.length >= 2) {
            outSize[0] = opts.outWidth;
            outSize[1] = opts.outHeight;
         }
         opts.inSampleSize = calculateInSampleSize(opts, maxSize, maxSize);
         opts.inJustDecodeBounds = false;
         // reset returns the byte stream to its start, since no mark was set, so the same bytes
         // can be decoded again and then read for EXIF.
         tmp.reset();

         bitmap = BitmapFactory.decodeStream(tmp, null, opts);
         tmp.reset();

         // apply the EXIF orientation
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && bitmap != null) {
            // Reading EXIF from a stream is done only on API 24 and later; on older systems the
            // image keeps its stored orientation.
            ExifInterface exif = new ExifInterface(tmp);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                  ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                  || orientation == ExifInterface.ORIENTATION_ROTATE_180
                  || orientation == ExifInterface.ORIENTATION_ROTATE_270
                  || orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                  || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL
                  || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {

               Matrix matrix = new Matrix();
               switch (orientation) {
                  case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                     // Flips scale by -1 around the bitmap's center; rotations turn around the
                     // origin, which createBitmap then shifts back into view.
                     matrix.postScale(-1, 1, bitmap.getWidth() / 2, 0);
                     break;
                  case ExifInterface.ORIENTATION_ROTATE_180:
                     matrix.postRotate(180);
                     break;
                  case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                     matrix.postScale(1, -1, 0, bitmap.getHeight() / 2);
                     break;
                  case ExifInterface.ORIENTATION_ROTATE_90:
                     matrix.postRotate(90);
                     break;
                  case ExifInterface.ORIENTATION_ROTATE_270:
                     matrix.postRotate(270);
                     break;
                  case ExifInterface.ORIENTATION_TRANSVERSE:
                     matrix.postScale(-1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                     break;
               }
               Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                     bitmap.getHeight(), matrix, false);
               // The downsampled source is recycled once the transformed copy exists, leaving one
               // bitmap in memory.
               bitmap.recycle();
               bitmap = newBitmap;
            }
         }
      } catch (OutOfMemoryError e) {
         Journal.add("Chat", "no enough memory to create image-view");
         return null;
      } catch (IOException exc) {
         Journal.add("Chat", "I/O error, while load image");
         return null;
      } finally {
         try {
            file.close();
         } catch (IOException exc) {
         }
      }
      return bitmap;
   }

   /**
    * Updates an existing entry, even with a null bitmap, and moves it to the front. A new entry is
    * created only for a non-null bitmap. Either change publishes sub-code 17.
    */
   private void storeMiniature(long messageId, Bitmap bitmap, int[] outSize, boolean loading) {
      synchronized (_mMiniatures) {
         // update the existing miniature and move it to the top
         for (int i = 0; i < _mMiniatures.size(); i++) {
            ChatMiniature miniature = _mMiniatures.get(i);
            if (miniature.messageId == messageId) {
               _mMiniatures.remove(i);
               miniature.bitmap = bitmap;
               miniature.loading = loading;
               if (outSize != null && outSize.length >= 2) {
                  miniature.width = outSize[0];
                  miniature.height = outSize[1];
               }
               _mMiniatures.add(0, miniature);
               Publisher.publish(4001, 17, 0);
               return;
            }
         }
         // create new miniature
         if (bitmap == null) {
            // Calls with a null bitmap, such as the one in addCommand(UploadJob), only refresh an
            // existing entry.
            return;
         }
         ChatMiniature miniature = new ChatMiniature();
         miniature.messageId = messageId;
         miniature.bitmap = bitmap;
         miniature.loading = loading;
         if (outSize != null && outSize.length >= 2) {
            miniature.width = outSize[0];
            miniature.height = outSize[1];
         }
         _mMiniatures.add(0, miniature);
         Publisher.publish(4001, 17, 0);
      }
   }

   /**
    * Returns true when the job is finished or canceled, which lets downloadMainLoop remove it.
    * false marks the job canceled so it stays listed and is not retried.
    */
   private boolean downloadFile(DownloadJob job) {
      if (job.canceled) {
         return true;
      }
      if (job.exec != null) {
         job.exec.run();
         return true;
      }
      final long messageId = job.messageId;
      final String fileName = job.partPath();
      // A job without a cache directory or message id cannot get a temporary file name.
      if (fileName == null || messageId == 0) {
         job.canceled = true;
         Journal.add("Chat", "unable to download file");
         return false;
      }
      // the file is on the external drive?
      if (job.checkSdCard && downloadFileFromSdCard(job)) {
         return true;
      }
      // A failed native download goes through the IOException branch, which cancels the job and
      // publishes sub-code 17 with param 1.
      try {
         // The job object is passed so its progress fields are reachable from the native side;
         // fileState reads readed.
         final boolean ok = nativeFileDownload(messageId, fileName, fileIoPreferredPortionSize(), job);
         if (!ok) {
            throw new IOException();
         }
         // check if the operation was canceled
         if (job.canceled) {
            return true;
         }
         // copy file to the SD-card
         if (!copy(fileName, job)) {
            job.canceled = true;
            Journal.add("Chat", "unable to download file");
            return false;
         }
         // Progress is set to the full size only after the copy to the destination succeeded.
         job.readed = job.size;

         // Clears the loading flag on every miniature of this message, not just the first.
         synchronized (_mMiniatures) {
            for (int i = 0; i < _mMiniatures.size(); i++) {
               ChatMiniature miniature = _mMiniatures.get(i);
               if (miniature.messageId == messageId) {
                  miniature.loading = false;
               }
            }
         }
         // Param 0 reports a download a user requested; internal or canceled ones report param 1.
         if (!job.internalUse && !job.canceled) { // non-internal task
            Publisher.publish(4001, 17, 0, job.output);
         } else {
            Publisher.publish(4001, 17, 1, job.output);
         }

         // remove internal file
         new File(fileName).delete();

         // load the image from the external drive
         if (!downloadFileFromSdCard(job)) {
            // The downloaded file is loaded back from its destination to fill the full-image
            // cache; if that fails the job is marked canceled.
            job.canceled = true;
         }
      } catch (final IOException exc) {
         Journal.add("Chat", "unable to download file: I/O error");
         job.canceled = true;
         Publisher.publish(4001, 17, 1, job.output);
         return false;
      }
      return true;
   }

   /**
    * Loads the downloaded image from the external storage into the cache.
    */
   private boolean downloadFileFromSdCard(DownloadJob job) {
      // Skips the file that is being uploaded under this id, and, while the lock holds a negative
      // upload code, skips destinations that are not yet available for jobs with a size.
      final long current = _mFileLock.get();
      if (current == job.messageId) {
         return false;
      }
      final FileAttachment output = job.output;
      if (output != null && !output.isAvailable() && job.size > 0 && current < 0) {
         return false;
      }
      final FileInputStream input = output == null ? null : output.openInput();
      if (input == null) {
         return false;
      }
      final FileChannel fc = input.getChannel();
      try {
         // The file must be exactly the expected size, so a partly written file is never decoded.
         if (fc == null || fc.size() != job.size) {
            Journal.add("Chat", "unable to load image: unexpected file size");
            return false;
         }
      } catch (final IOException exc) {
         Journal.add("Chat", "I/O error, while load image");
         return false;
      }

      // create bitmap
      final Bitmap bitmap = createImage(input, _mMiniatureMaxSize, null);
      if (bitmap == null) {
         return false;
      }
      // The decoded image becomes the cached full bitmap and its miniature moves to the front,
      // then the cache is trimmed to five full images. A message without a miniature gets no cache
      // entry.
      synchronized (_mMiniatures) {
         for (int i = 0; i < _mMiniatures.size(); ++i) {
            final ChatMiniature miniature = _mMiniatures.get(i);
            if (miniature.messageId == job.messageId) {
               _mMiniatures.remove(i);
               miniature.cachedBitmap = bitmap;
               _mMiniatures.add(0, miniature);
               break;
            }
         }
         shrinkImagesCache(MAX_IMG_CACHE_SIZE);
         Publisher.publish(4001, 17, 0);
         return true;
      }
   }

   /**
    * Creates the download job for the requested image attachment.
    *
    * @return The download job or NULL.
    */
   private DownloadJob imageDownload(ChatMessage message) {
      // Creates an internal job only for messages whose mineInt is 1. Returns null when the user
      // canceled this download, storage access is missing, no miniature exists, or the full image
      // is already cached.
      if (message == null) {
         return null;
      }
      if (message.mineInt != 1) {
         return null;
      }
      synchronized (_mDownloads) {
         for (int index = 0; index < _mDownloads.size(); index++) {
            DownloadJob task = _mDownloads.get(index);
            if (task.messageId == message.id && task.canceled) {
               return null;
            }
         }
      }
      // access to the storage is denied by the system
      if (!_mHasStorageAccess) {
         return null;
      }
      // check if the image is already available
      synchronized (_mMiniatures) {
         for (int index = 0; index < _mMiniatures.size(); index++) {
            final ChatMiniature miniature = _mMiniatures.get(index);
            if (miniature.messageId == message.id) {
               if (miniature.cachedBitmap != null) {
                  return null;
               }
               // add the download task
               DownloadJob result = new DownloadJob();
               // The job first tries the local destination, and readed -1 marks it as not started.
               result.checkSdCard = true;
               result.output = message.fileDownload(null);
               result.messageId = message.id;
               result.size = message.fileSize;
               result.readed = -1;
               result.internalUse = true;
               // The job is kept only if its destination already exists or storage can be written.
               if (result.output != null
                     && (result.output.isAvailable() || Mql5Api.instance().isStorageAvailable())) {
                  return result;
               }
               return null;
            }
         }
         return null;
      }
   }

   /**
    * Copies the downloaded file to its destination.
    *
    * @param name - path of the downloaded file.
    * @param job  - download job.
    * @return True on success, false on error.
    */
   private boolean copy(String name, DownloadJob job) {
      // Opens the downloaded temporary file and the job's destination and copies job.size bytes
      // between them. Both streams are closed in every case.
      FileInputStream input = null;
      FileOutputStream output = null;
      try {
         input = new FileInputStream(name);
         if (job.output == null) {
            return false;
         }
         output = job.output.openOutput();
         return copy(input, output, job.size);
      } catch (final IOException exc) {
         return false;
      } finally {
         try {
            if (input != null) {
               input.close();
            }
            if (output != null) {
               output.close();
            }
         } catch (final IOException exc) {
            Journal.add("Chat", "Error closing file descriptor");
         }
      }
   }

   /**
    * Copies the given number of bytes from one stream to another.
    *
    * @param src  - input stream.
    * @param dst  - outcome stream.
    * @param size - copying size.
    * @return True if copied successfully.
    */
   private boolean copy(FileInputStream src, FileOutputStream dst, int size) {
      // Copies exactly size bytes in portions of at most 1,047,552. A size of 0 or less copies
      // nothing and still succeeds.
      if (src == null || dst == null) {
         return false;
      }
      try {
         byte[] buffer = new byte[FILE_CHUNK_SIZE];
         for (int position = 0; position < size; ) {
            int available = size - position;
            if (available > FILE_CHUNK_SIZE) {
               available = FILE_CHUNK_SIZE;
            }
            // The loop advances by the number of bytes actually read, which may be fewer than
            // requested; a stream that ends before size bytes fails the copy.
            int read = src.read(buffer, 0, available);
            if (read < 0) {
               return false;
            }
            dst.write(buffer, 0, read);
            position += read;
         }
         dst.flush();
      } catch (final IOException exc) {
         return false;
      }
      return true;
   }

   /**
    * Types 1, 2, 3 and 5 use 4096-byte portions; any other type uses 1,047,552.
    */
   private int fileIoPreferredPortionSize() {
      int type = TerminalNetwork.networkGetConnectionType();
      // slow connections use small chunks
      if (type != 1 && type != 2 && type != 3 && type != 5) {
         return FILE_CHUNK_SIZE;
      }
      return FILE_CHUNK_SIZE_SMALL;
   }

   /**
    * Adds the new command to the upload container.
    */
   private void addCommand(UploadJob job) {
      // Appends the job, starts the uploader if needed, refreshes any existing miniature for the
      // message and wakes the uploader, all under the _mUploads lock.
      if (job == null) {
         return;
      }
      synchronized (_mUploads) {
         _mUploads.add(job);
         if (_mUploadDispatcher == null || !_mUploadDispatcher.isAlive()) {
            startChatUploaderThread();
         }
         storeMiniature(job.messageId, null, null, false);
         _mUploads.notify();
      }
   }

   private void startChatUploaderThread() {
      if (_mUploadDispatcher != null && _mUploadDispatcher.isAlive()) {
         return;
      }
      _mUploadDispatcher = new Thread(_mUploadRunnable);
      _mUploadDispatcher.setName("Chat Uploader");
      _mUploadDispatcher.start();
   }

   /**
    * Adds the new command to the download container.
    */
   private void addCommand(DownloadJob job) {
      // Downloads are matched by message id. A new job without a runnable never duplicates an
      // active one, and a canceled entry is reactivated in place instead of being queued again.
      if (job == null) {
         return;
      }
      synchronized (_mDownloads) {
         for (int i = 0; i < _mDownloads.size(); i++) {
            DownloadJob _job = _mDownloads.get(i);
            if (_job.messageId == job.messageId) {
               // An internal request for a message already queued is ignored, whatever state the
               // existing job is in.
               if (job.internalUse && job.exec == null) {
                  return;
               }
               // Canceled jobs are reactivated and stay in their place. A request that brings a
               // runnable is added in front and wakes the downloader.
               if (_job.canceled || job.exec != null) { // required reopen of already downloaded file
                  if (job.exec != null) {
                     _mDownloads.add(0, job);
                  }
                  _job.canceled = false;
                  if (_mDownloadDispatcher == null || !_mDownloadDispatcher.isAlive()) {
                     startChatDownloadThread();
                  }
                  _mDownloads.notify();
                  Publisher.publish(4001, 17, 0);
               }
               return;
            }
         }
         // New jobs go to the front, so the most recent request is served first.
         _mDownloads.add(0, job);
         if (_mDownloadDispatcher == null || !_mDownloadDispatcher.isAlive()) {
            startChatDownloadThread();
         }
         _mDownloads.notify();
      }
      Publisher.publish(4001, 17, 0);
   }

   /**
    * Returns the next active download job, or creates one for a visible image.
    */
   private DownloadJob peekNextDownloadJob() {
      // try to return next active task
      for (int index = 0; index < _mDownloads.size(); index++) {
         // Runnable jobs run even when disconnected; download jobs only with a connection.
         // Canceled jobs are skipped.
         final DownloadJob task = _mDownloads.get(index);
         if (task != null && !task.canceled) {
            if (task.exec != null || connectionState() != STATE_NO_CONNECT) {
               return task;
            }
         }
      }
      // Disconnected, no new image jobs are created.
      if (connectionState() == STATE_NO_CONNECT) {
         return null;
      }
      // extract new tasks from the visible images
      Mql5Api.instance().loadVisibleImages(_mVisibleImg);
      // The visible message list is refilled on each call and the first image still needing a
      // download becomes a front-of-queue job.
      for (int index = 0; index < _mVisibleImg.size(); index++) {
         final ChatMessage message = _mVisibleImg.get(index);
         final DownloadJob task = imageDownload(message);
         if (task != null) {
            // insert in the beginning of the list
            _mDownloads.add(0, task);
            return task;
         }
      }
      return null;
   }

   @Override
   void runInChatThread(final Runnable task) {
      if (task == null) {
         return;
      }
      // Wrapped as a type 15 command, so the task runs on the chat thread after a nativeSync, and
      // only while connected.
      ChatCommand command = new ChatCommand();
      command.type = 15;
      command.callback = task;
      addCommand(command);
   }

   private void runInDownloaderThread(Runnable task) {
      if (task == null) {
         return;
      }
      // The wrapper has message id 0, so addCommand(DownloadJob) matches it with other wrappers
      // and puts it in front.
      DownloadJob taskWrapper = new DownloadJob();
      taskWrapper.exec = task;
      addCommand(taskWrapper);
   }

   private void runInUploadThread(Runnable task) {
      if (task == null) {
         return;
      }
      // The wrapper has message id 0 and runs when uploadMainLoop receives that id from
      // nativeBeginFile.
      UploadJob taskWrapper = new UploadJob();
      taskWrapper.exec = task;
      addCommand(taskWrapper);
   }

   @Override
   public boolean accessSet(ChatDialog dialog, ChatUser user, int permissions) {
      // The access change runs later on the chat thread; true only means it was queued, and a
      // native failure is just journaled.
      if (user != null && dialog != null) {
         ChatCommand command = new ChatCommand();
         command.id = dialog.id;
         command.userId = user.id;
         command.permissions = permissions;
         command.type = 21;
         addCommand(command);
         return true;
      }
      return false;
   }

   @Override
   boolean cancelFile(long messageId) {
      // Positive ids are downloads: the job is marked canceled and stays listed. Other ids are
      // uploads: the job is marked and removed.
      if (messageId > 0L) {
         synchronized (_mDownloads) {
            for (int i = 0; i < _mDownloads.size(); i++) {
               DownloadJob job = _mDownloads.get(i);
               if (job.messageId == messageId) {
                  job.canceled = true;
                  Publisher.publish(4001, 17, 1, job.output);
                  return true;
               }
            }
         }
      } else {
         synchronized (_mUploads) {
            for (int i = 0; i < _mUploads.size(); i++) {
               UploadJob job = _mUploads.get(i);
               if (job.messageId == messageId) {
                  job.canceled = true;
                  _mUploads.remove(job);
                  Publisher.publish(4001, 17, 1, null);
                  return true;
               }
            }
         }
      }
      return false;
   }

   @Override
   boolean chatClose(final long did) {
      // chatClose and chatReopen both call nativeChatClose, with displayForAll true to close and
      // false to reopen.
      if (did <= 0L) {
         return false;
      }
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            nativeChatClose(did, true);
         }
      });
      return true;
   }

   @Override
   boolean chatReopen(final long did) {
      if (did <= 0L) {
         return false;
      }
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            nativeChatClose(did, false);
         }
      });
      return true;
   }

   @Override
   boolean chatUpdate(final long did, final String name, final boolean displayForAll, final boolean readOnly,
                      final String description, final String links, final String image) {
      // A name is required; the update runs on the chat thread with no result reported.
      if (!TextUtils.isEmpty(name) && did > 0L) {
         runInChatThread(new Runnable() {
            @Override
            public void run() {
               nativeChatUpdate(did, name, displayForAll, readOnly, description, links, image);
            }
         });
         return true;
      }
      return false;
   }

   @Override
   public boolean createGroupChat(final String name, final boolean isEmail, final boolean isPrivate,
                                  final boolean isFriends, final long[] uids, final byte[] avatar) {
      // The new dialog id, or a failure code of zero or less, is published under sub-code 18. The
      // avatar is uploaded with the dialog id as its owner.
      if (TextUtils.isEmpty(name)) {
         return false;
      }
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            long did = newGroupChat(name, isEmail, isPrivate, isFriends, uids);
            if (did <= 0L) {
               Publisher.publish(4001, 18, (int) did, null);
               return;
            }
            if (avatar != null) {
               setAvatar(did, avatar);
            }
            Publisher.publish(4001, 18, 0, dialogById(did));
         }
      });
      return true;
   }

   @Override
   boolean deleteDialog(long did) {
      // Both deletions use type 14; deleteDialog leaves userId at 0, which processCommand reads as
      // deleting the whole dialog.
      ChatCommand command = new ChatCommand();
      command.id = did;
      command.type = 14;
      addCommand(command);
      return true;
   }

   @Override
   boolean deleteDialogUser(long did, long uid) {
      ChatCommand command = new ChatCommand();
      command.id = did;
      command.userId = uid;
      command.type = 14;
      addCommand(command);
      return true;
   }

   @Override
   boolean deleteMessage(final ChatDialog dialog, final long mid) {
      // Needs a logged-in user. A failed native delete publishes sub-code 24 with -9.
      if (dialog != null && currentUserId() != 0L) {
         runInChatThread(new Runnable() {
            @Override
            public void run() {
               if (!nativeDelMessage(dialog.id, mid)) {
                  Publisher.publish(4001, 24, -9);
               }
            }
         });
         return true;
      }
      return false;
   }

   @Override
   boolean dialogMarkAsReaded(final long did) {
      // The first call passes send=true on the caller's thread and its result is returned; a
      // second call with send=false is queued for the chat thread.
      boolean result = nativeDialogMarkAsReaded(did, true);
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            nativeDialogMarkAsReaded(did, false);
         }
      });
      return result;
   }

   @Override
   boolean dialogMute(long did, boolean mute) {
      // The mute flag travels as 1 or 0 in permissions; queued mute changes for the same dialog
      // collapse to the latest.
      ChatCommand command = new ChatCommand();
      command.id = did;
      command.permissions = mute ? 1 : 0;
      command.type = 26;
      addCommand(command);
      return true;
   }

   @Override
   public void dialogSyncUsers(long did) {
      ChatCommand command = new ChatCommand();
      command.type = 20;
      command.id = did;
      addCommand(command);
   }

   @Override
   public void downloadAvatar(final String url, final byte[] hash, final long uid) {
      // With no URL the group avatar is tried first on the caller's thread; if that fails, or a
      // URL is given, the lookup moves to the chat thread. HTTP failures cache a null icon so the
      // request is not repeated.
      if (TextUtils.isEmpty(url) && loadIcon(uid, hash, true)) {
         return;
      }
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            try {
               if (TextUtils.isEmpty(url)) {
                  loadIcon(uid, hash, false);
               } else {
                  loadIcon(url);
               }
            } catch (FileNotFoundException e) {
               Journal.add("Chat", "icon doesn't exist on server: \"" + url + "\" [" + e.getMessage() + "]");
               Mql5Api.instance().cacheIcon(url, hash, null);
            } catch (IOException e) {
               Journal.add("Chat", "unable to download icon: \"" + url + "\" [" + e.getMessage() + "]");
               Mql5Api.instance().cacheIcon(url, hash, null);
            }
         }
      });
   }

   @Override
   public int fileState(long messageId) {
      // Native state wins when non-negative. Otherwise an active queued download reports its byte
      // count, and -1 means unknown.
      int state = nativeFileState(messageId);
      if (state >= 0) {
         return state;
      }
      synchronized (_mDownloads) {
         for (int i = 0; i < _mDownloads.size(); i++) {
            DownloadJob job = _mDownloads.get(i);
            if (job.messageId == messageId && !job.canceled) {
               return job.readed;
            }
         }
         return -1;
      }
   }

   @Override
   public boolean friendsGet(int sort, int requestId) {
      // The sort value travels in command.id; see the type 19 branch for the caching.
      ChatCommand command = new ChatCommand();
      command.id = sort;
      command.requestId = requestId;
      command.type = 19;
      addCommand(command);
      return true;
   }

   @Override
   public boolean invite(ChatDialog dialog, ChatUser user) {
      if (user != null && dialog != null) {
         ChatCommand command = new ChatCommand();
         command.id = dialog.id;
         command.userId = user.id;
         command.type = 16;
         addCommand(command);
         return true;
      }
      return false;
   }

   @Override
   boolean isAvatarInUpload(long uid) {
      // True from the moment setAvatar is called until its upload runnable finishes.
      synchronized (_mUploadAvatars) {
         return _mUploadAvatars.contains(uid);
      }
   }

   @Override
   boolean isChatLoaded(long did) {
      return nativeIsChatLoaded(did);
   }

   @Override
   public boolean loadMessageHistory(ChatDialog dialog) {
      if (dialog == null) {
         return false;
      }
      // History (type 5) is not collapsed like the list load (type 4), so each request stays
      // queued.
      ChatCommand command = new ChatCommand();
      command.id = dialog.id;
      command.type = 5;
      addCommand(command);
      return true;
   }

   @Override
   public boolean loadMessageList(ChatDialog dialog) {
      if (dialog == null) {
         return false;
      }
      ChatCommand command = new ChatCommand();
      command.id = dialog.id;
      command.type = 4;
      addCommand(command);
      return true;
   }

   @Override
   boolean login(String login, String password) {
      // The password travels in command.query.
      if (login != null && password != null) {
         ChatCommand command = new ChatCommand();
         command.type = 8;
         command.login = login;
         command.query = password;
         addCommand(command);
         return true;
      }
      return false;
   }

   @Override
   int loginState(String login) {
      // Returns 3 for an outdated client, otherwise 1 when the native side has a token and 2 when
      // it does not.
      int state = connectionState();
      if (state != STATE_NO_CONNECT) {
         if (state == STATE_OLD_CLIENT) {
            return 3;
         }
         if (state != STATE_CONNECTED && state != STATE_AUTHORIZED) {
            return 2;
         }
      }
      return TextUtils.isEmpty(nativeToken()) ? 2 : 1;
   }

   @Override
   boolean logout() {
      ChatCommand command = new ChatCommand();
      command.type = 9;
      addCommand(command);
      return true;
   }

   @Override
   public ChatDialog openPrivateDialog(ChatUser user) {
      if (user == null) {
         return null;
      }
      // Always returns null; the dialog, or a failure code, arrives later as a 4001 sub-code 13
      // event.
      ChatCommand command = new ChatCommand();
      command.userId = user.id;
      command.type = 13;
      addCommand(command);
      return null;
   }

   @Override
   public boolean postFile(ChatDialog dialog, FileInputStream input, String name, String mime, int size) {
      if (dialog != null && input != null) {
         if (currentUserId() == 0L) {
            return false;
         }
         // A MIME type starting with "image/" marks the file as an image, which later decides
         // whether the upload is moved to the destination file.
         boolean isImage = mime != null && mime.startsWith("image/");
         UploadJob job = new UploadJob();
         job.input = input;
         // The id is reserved natively before queueing and keys the job, its temporary file and
         // its miniature.
         job.messageId = nativePostFile(dialog.id, name, size, isImage);
         job.size = size;
         job.mime = mime;
         addCommand(job);
         return true;
      }
      return false;
   }

   @Override
   public boolean postMessage(ChatDialog dialog, String text) {
      if (dialog != null && !TextUtils.isEmpty(text)) {
         if (currentUserId() == 0L) {
            return false;
         }
         ChatCommand command = new ChatCommand();
         command.query = text;
         command.id = dialog.id;
         command.type = 6;
         // The text is stored natively at once on the caller's thread; the queued type 6 only
         // triggers sending.
         nativePostMessage(command.id, text);
         addCommand(command);
         return true;
      }
      return false;
   }

   @Override
   public boolean previewChannel(ChatDialog dialog) {
      if (dialog == null) {
         return false;
      }
      // Runs directly on the caller's thread using the dialog's own fields.
      return nativePreviewChannel(dialog.id, dialog.name, dialog.description, dialog.links, dialog.totalUsers);
   }

   @Override
   void reconnect() {
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            nativeReconnect();
         }
      });
   }

   @Override
   public boolean searchChannels(String query, int requestId) {
      if (query == null) {
         return false;
      }
      // A repeat of the last query within 60 s is answered synchronously from the cache.
      if (SystemClock.elapsedRealtime() < _mChannelsLastUpdate + CHANNELS_INVALIDATE_INTERVAL
            && TextUtils.equals(_mChannelsQuery, query)) {
         Publisher.publish(4001, 22, requestId, _mChannels);
         return true;
      }
      ChatCommand command = new ChatCommand();
      command.query = query;
      command.requestId = requestId;
      command.type = 22;
      addCommand(command);
      return true;
   }

   @Override
   public boolean searchFriends(String query, int requestId) {
      if (query == null) {
         return false;
      }
      // A newer search replaces any queued one (see addCommand, type 7).
      ChatCommand command = new ChatCommand();
      command.query = query;
      command.requestId = requestId;
      command.type = 7;
      addCommand(command);
      return true;
   }

   @Override
   public void setMqid(String mqid) {
      // The report is queued before the base class stores the value; the chat thread reads the
      // mqid from settings when it runs.
      ChatCommand command = new ChatCommand();
      command.type = 28;
      addCommand(command);
      super.setMqid(mqid);
   }

   @Override
   public void setupChat(Resources resources) {
      // Only the language code of the default locale is passed on; resources are not read.
      nativeSetLanguage(Locale.getDefault().getLanguage());
   }

   @Override
   public boolean subscribeToChannel(final ChatDialog channel) {
      if (channel == null) {
         return false;
      }
      runInChatThread(new Runnable() {
         @Override
         public void run() {
            // Sets access level 0 for the current user and publishes 1 or 0 with the channel id.
            int result = nativeAccessSet(channel.id, currentUserId(), 0) ? 1 : 0;
            if (result == 0) {
               Journal.add("Chat", "unable to subscribe to channel");
            }
            Publisher.publish(4001, 23, result, Long.valueOf(channel.id));
         }
      });
      return true;
   }

   @Override
   public boolean sync() {
      // Collapsing is only by equality, so several syncs can be queued.
      ChatCommand command = new ChatCommand();
      command.type = 3;
      addCommand(command);
      return true;
   }

   @Override
   public boolean downloadFile(long messageId, int size, FileAttachment output) {
      return downloadFile(messageId, size, output, false);
   }

   private boolean downloadFile(long messageId, int size, FileAttachment output, boolean internalUse) {
      // Public requests are marked non-internal, which changes the sub-code 17 param in
      // downloadFile.
      DownloadJob job = new DownloadJob();
      job.output = output;
      job.messageId = messageId;
      job.size = size;
      job.internalUse = internalUse;
      String partPath = job.partPath();
      if (partPath != null) {
         // The length of an existing .part file becomes the starting progress; without one the
         // length is 0.
         job.readed = (int) new File(partPath).length();
      }
      addCommand(job);
      return true;
   }

   @Override
   public boolean listFriends(String query) {
      return false;
   }

   @Override
   void setAvatar(final long uid, final byte[] data) {
      // The id is marked as uploading and the change published before queueing, so
      // isAvatarInUpload is true right away.
      synchronized (_mUploadAvatars) {
         _mUploadAvatars.add(uid);
         Publisher.publish(4001, 0, 1, null);
      }
      runInUploadThread(new Runnable() {
         @Override
         public void run() {
            boolean status = nativeAvatarSet(uid, data);
            if (status) {
               Bitmap bitmap = null;
               if (data != null) {
                  ByteArrayInputStream tmp = new ByteArrayInputStream(data);
                  bitmap = BitmapFactory.decodeStream(tmp);
               }
               try {
                  if (data != null) {
                     // The icon is cached under the SHA-256 of the uploaded bytes.
                     byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
                     Mql5Api.instance().cacheIcon(null, hash, bitmap);
                  }
               } catch (NoSuchAlgorithmException exception) {
               }
               synchronized (_mUploadAvatars) {
                  _mUploadAvatars.remove(uid);
               }
               Publisher.publish(4001, 0, 1, null);
               Publisher.publish(4001, 2, 0, null);
            } else {
               Journal.add("Chat", "unable to upload avatar");
               synchronized (_mUploadAvatars) {
                  _mUploadAvatars.remove(uid);
               }
               Publisher.publish(4001, 0, 1, null);
               Publisher.publish(4001, 2, 0, null);
            }
         }
      });
   }

   // OAuth
   @Override
   boolean authFacebook(String email, String token) {
      // Requires the GCM.UID setting and a non-empty encrypted token; the request is signed over
      // mid, token and seconds and then queued as type 31.
      final String mid = Settings.getString("GCM.UID", null);
      if (TextUtils.isEmpty(mid)) {
         return false;
      }

      // Used as the rnd field and as part of the signature.
      final String rnd = getCurrentSecondString();
      final String fbtok = encrypt(token);
      if (TextUtils.isEmpty(fbtok)) {
         return false;
      }
      final String signature = Mql5Api.signAuth(mid, fbtok, rnd);
      if (signature == null) {
         return false;
      }
      final Uri.Builder builder = new Uri.Builder();
      builder.appendQueryParameter("mid", mid);
      builder.appendQueryParameter("fbtok", fbtok);
      builder.appendQueryParameter("tok", HeaderUtils.clientToken());
      builder.appendQueryParameter("sign", signature);
      builder.appendQueryParameter("rnd", rnd);
      final String query = builder.build().getEncodedQuery();

      ChatCommand command = new ChatCommand();
      command.type = 31;
      command.login = email;
      command.query = query;
      addCommand(command);
      return true;
   }

   @Override
   boolean authGoogle(String email, String username, String accessToken) {
      // Same flow as authFacebook with the token sent as "ggtok" and queued as type 33, but
      // GCM.UID is not required here.
      final String mid = Settings.getString("GCM.UID", null);
      final String rnd = getCurrentSecondString();
      final String token = encrypt(accessToken);
      if (TextUtils.isEmpty(token)) {
         return false;
      }
      final String signature = Mql5Api.signAuth(mid, token, rnd);
      if (signature == null) {
         return false;
      }
      final Uri.Builder builder = new Uri.Builder();
      builder.appendQueryParameter("mid", mid);
      builder.appendQueryParameter("ggtok", token);
      builder.appendQueryParameter("tok", HeaderUtils.clientToken());
      builder.appendQueryParameter("sign", signature);
      builder.appendQueryParameter("rnd", rnd);
      final String query = builder.build().getEncodedQuery();

      ChatCommand command = new ChatCommand();
      command.type = 33;
      command.login = username;
      command.query = query;
      addCommand(command);
      return true;
   }

   private static String getCurrentSecondString() {
      // Unix time in whole seconds.
      return Long.toString(System.currentTimeMillis() / 1000);
   }

   /**
    * Method for registration by social networks.
    *
    * @param cloginname as a login for MQL user
    * @param clogin     as a login from Facebook
    * @param tok        as a token from Facebook
    * @return True if the command was queued.
    */
   @Override
   boolean registerFacebook(String cloginname, String clogin, String tok) {
      // Signs over the chosen login name, the encrypted token and the time. clogin is queued only
      // for journal lines.
      final String mid = Settings.getString("GCM.UID", null);
      if (TextUtils.isEmpty(mid)) {
         return false;
      }

      final String rnd = getCurrentSecondString();
      final String fbtok = encrypt(tok);
      if (TextUtils.isEmpty(fbtok)) {
         return false;
      }
      final String signature = Mql5Api.signRegister(cloginname, fbtok, rnd);
      if (signature == null) {
         return false;
      }
      final Uri.Builder builder = new Uri.Builder();
      builder.appendQueryParameter("mid", mid);
      builder.appendQueryParameter("username", cloginname);
      builder.appendQueryParameter("fbtok", fbtok);
      builder.appendQueryParameter("tok", HeaderUtils.clientToken());
      builder.appendQueryParameter("sign", signature);
      builder.appendQueryParameter("rnd", rnd);
      final String query = builder.build().getEncodedQuery();

      ChatCommand command = new ChatCommand();
      command.type = 30;
      command.login = clogin;
      command.query = query;
      addCommand(command);
      return true;
   }

   @Override
   boolean registerGoogle(String cloginName, String clogin, String tok) {
      // Same as registerFacebook with "ggtok" and type 32, without the GCM.UID check.
      final String mid = Settings.getString("GCM.UID", null);
      final String rnd = getCurrentSecondString();
      final String ggtok = encrypt(tok);
      if (TextUtils.isEmpty(ggtok)) {
         return false;
      }
      final String signature = Mql5Api.signRegister(cloginName, ggtok, rnd);
      if (signature == null) {
         return false;
      }
      final Uri.Builder builder = new Uri.Builder();
      builder.appendQueryParameter("mid", mid);
      builder.appendQueryParameter("username", cloginName);
      builder.appendQueryParameter("ggtok", ggtok);
      builder.appendQueryParameter("tok", HeaderUtils.clientToken());
      builder.appendQueryParameter("sign", signature);
      builder.appendQueryParameter("rnd", rnd);
      final String query = builder.build().getEncodedQuery();

      ChatCommand command = new ChatCommand();
      command.type = 32;
      command.login = clogin;
      command.query = query;
      addCommand(command);
      return true;
   }

   private static String encrypt(String value) {
      // Encrypts with CryptUtil mode 1 and hex-encodes the result.
      byte[] encrypted = CryptUtil.encryptText(value, 1);
      return CryptUtil.toHex(encrypted);
   }

   @Override
   public boolean register(String login, String email) {
      // Signs login and email, requires GCM.UID, and queues a type 10 command whose body is the
      // encoded form.
      final String signature = Mql5Api.signCredentials(login, email);
      if (signature == null) {
         return false;
      }
      ChatCommand command = new ChatCommand();
      String query;
      final String mid = Settings.getString("GCM.UID", null);
      if (TextUtils.isEmpty(mid)) {
         return false;
      }
      final Uri.Builder builder = new Uri.Builder();
      builder.appendQueryParameter("mid", mid);
      builder.appendQueryParameter("userName", login);
      builder.appendQueryParameter("email", email);
      builder.appendQueryParameter("sign", signature);
      query = builder.build().getEncodedQuery();

      command.type = 10;
      command.login = login;
      command.query = query;
      addCommand(command);
      return true;
   }

   private int authorize(String login, String query, String cdn) throws IOException {
      // Posts the password login form to the status endpoint on the given host, with an
      // Accept-Language header.
      QueryBuilder builder = new QueryBuilder();
      String queryString = builder.buildLoginQuery(login, query);
      Map<String, String> headers = getSocialRegisterExtraHeaders();
      HttpURLConnection conn = request("https://" + cdn + "/api/users/status", queryString, headers);
      if (conn == null) {
         return AUTH_USER_FAIL;
      }
      try {
         int code = conn.getResponseCode();
         if (code != 200) {
            // A non-200 HTTP code is returned as is and published by processCommand.
            return code;
         }
         InputStreamReader stream = new InputStreamReader(conn.getInputStream(), "UTF-8");
         char[] inputBuffer = new char[1024];
         int n = 0;
         StringBuilder sb = new StringBuilder();
         while ((n = stream.read(inputBuffer)) > 0) {
            sb.append(new String(inputBuffer, 0, n));
         }
         final String[] parMqId = new String[1];
         // On success the token is stored for the chat thread and the profile is loaded before
         // returning.
         if (parseApiAnswer(sb.toString(), parMqId)) {
            loadUserInfo(parMqId[0]);
            // The result depends on the mqid the builder read at construction.
            if (TextUtils.isEmpty(builder.mqid)) {
               return AUTH_USER_NO_MQID;
            }
            return AUTH_USER_OK;
         }
         return AUTH_USER_FAIL;
      } finally {
         conn.disconnect();
      }
   }

   private int loadUserInfo(String token) {
      // Fetches the profile for the token, stores it under Chat.UserData and copies the non-empty
      // fields into separate settings. Any failure returns 0 silently.
      HttpURLConnection conn = request("https://www.chat.example/api/users/info", "token=" + token);
      if (conn == null) {
         return 0;
      }
      try {
         int code = conn.getResponseCode();
         if (code != 200) {
            return code;
         }
         InputStreamReader stream = new InputStreamReader(conn.getInputStream(), "UTF-8");
         char[] inputBuffer = new char[1024];
         StringBuilder sb = new StringBuilder();
         int n;
         while ((n = stream.read(inputBuffer)) > 0) {
            sb.append(new String(inputBuffer, 0, n));
         }

         JSONObject json = new JSONObject(sb.toString());
         ChatUserData data = new ChatUserData(json);
         Settings.setObject("Chat.UserData", data);
         if (!TextUtils.isEmpty(data.fullName)) {
            // Two words become first and last name, three add a middle name, and any other count
            // is stored whole as the first name.
            String[] parts = data.fullName.split(" ");
            if (parts.length == 2) {
               Settings.setString("name", parts[0]);
               Settings.setString("last_name", parts[1]);
            } else if (parts.length == 3) {
               Settings.setString("name", parts[0]);
               Settings.setString("middle_name", parts[1]);
               Settings.setString("last_name", parts[2]);
            } else {
               Settings.setString("name", data.fullName);
            }
         }
         if (!TextUtils.isEmpty(data.phone)) {
            Settings.setString("phone", data.phone);
         }
         if (!TextUtils.isEmpty(data.email)) {
            Settings.setString("email", data.email);
         }
         if (!TextUtils.isEmpty(data.citizenship)) {
            Settings.setString("citizenship", data.citizenship);
         }
      } catch (JSONException exc) {
      } catch (IOException exc) {
      } finally {
         conn.disconnect();
      }
      return 0;
   }

   private Map<String, String> getSocialRegisterExtraHeaders() {
      // Every HTTP login and registration request carries this header.
      Map<String, String> headers = new HashMap<String, String>();
      headers.put("Accept-Language", getLangHeader());
      return headers;
   }

   private boolean loginByToken(String tokenValue) {
      // Returns false only for null. The connect time is cleared so chatsMainLoop checks the
      // connection on its next pass.
      if (tokenValue == null) {
         return false;
      }
      _mReceivedToken = tokenValue;
      _mNextConnection = 0L;
      return true;
   }

   private int parseSocialRegResp(String response) {
      // A "user" object means success and its chat token is handed to loginByToken. Otherwise a
      // non-empty first entry under UserName or Email is reported as AUTH_USER_EXIST_LOGIN.
      JSONObject json = null;
      try {
         json = new JSONObject(response);
      } catch (JSONException exc) {
         return AUTH_USER_FAIL;
      }
      JSONObject user = json.optJSONObject("user");
      if (user != null) {
         String tokenValue = user.optString("chat_token");
         if (loginByToken(tokenValue)) {
            loadUserInfo(tokenValue);
            if (TextUtils.isEmpty((new QueryBuilder()).mqid)) {
               return AUTH_USER_NO_MQID;
            }
            return AUTH_USER_OK;
         }
         return AUTH_USER_FAIL;
      }

      JSONArray emailsError = json.optJSONArray(RESPONSE_USER_NAME);
      if (emailsError != null && !TextUtils.isEmpty(emailsError.optString(0))) {
         return AUTH_USER_EXIST_LOGIN;
      }
      emailsError = json.optJSONArray(RESPONSE_EMAIL);
      if (emailsError != null && !TextUtils.isEmpty(emailsError.optString(0))) {
         return AUTH_USER_EXIST_LOGIN;
      }
      return AUTH_USER_FAIL;
   }

   private int parseFacebookAuthResp(String response) {
      // A body exactly equal to "[EmailExists]" is a conflict. A JSON body without a user object
      // or without a non-empty chat token fails.
      JSONObject json = null;
      if (response.equals(RESPONSE_EMAIL_EXISTS)) {
         return AUTH_USER_EXIST_LOGIN;
      }
      try {
         json = new JSONObject(response);
      } catch (JSONException exc) {
         return AUTH_USER_FAIL;
      }
      JSONObject user = json.optJSONObject("user");
      if (user == null) {
         return AUTH_USER_FAIL;
      }

      String token = user.optString("chat_token");
      if (TextUtils.isEmpty(token)) {
         return AUTH_USER_FAIL;
      }
      if (loginByToken(token)) {
         loadUserInfo(token);
         if (TextUtils.isEmpty((new QueryBuilder()).mqid)) {
            return AUTH_USER_NO_MQID;
         }
         return AUTH_USER_OK;
      }
      JSONArray emailsError = json.optJSONArray(RESPONSE_EMAIL);
      if (emailsError == null || TextUtils.isEmpty(emailsError.optString(0))) {
         return AUTH_USER_FAIL;
      }
      return AUTH_USER_EXIST_LOGIN;
   }

   private static String getLangHeader() {
      // Locale "en_US" becomes "en-US"; an empty locale string falls back to "en-US".
      String rawCode = LocaleUtils.current().toString();
      if (!TextUtils.isEmpty(rawCode)) {
         rawCode = rawCode.replace('_', '-');
      } else {
         rawCode = "en-US";
      }
      return rawCode;
   }

   private int register(ChatCommand command) throws IOException {
      // Starts at 0, which is AUTH_USER_FAIL, for a failed connection.
      int result = 0;
      Map<String, String> headers = getSocialRegisterExtraHeaders();
      HttpURLConnection conn = request("https://www.chat.example/api/users/register",
            command.query, headers);
      if (conn == null) {
         return result;
      }
      try {
         int code = conn.getResponseCode();
         // Success returns 200 itself, the value processCommand checks for type 10.
         if (code == 200) {
            result = code;
         } else {
            InputStream errorStream = conn.getErrorStream();
            if (errorStream == null) {
               return code;
            }
            InputStreamReader stream = new InputStreamReader(errorStream, "UTF-8");
            char[] inputBuffer = new char[1024];
            int n = 0;
            StringBuilder sb = new StringBuilder();
            while ((n = stream.read(inputBuffer)) > 0) {
               sb.append(new String(inputBuffer, 0, n));
            }
            String json = sb.toString();
            if (!TextUtils.isEmpty(json)) {
               Journal.debug("Chat" + sb.toString());
               // An error body is mapped by parseRegisterResp; an empty body returns the HTTP
               // code.
               return parseRegisterResp(json, true);
            }
            return code;
         }
      } finally {
         conn.disconnect();
      }
      return result;
   }

   private int authFacebook(ChatCommand command) throws IOException {
      // Error responses are read through getSreamByRespCode, so their bodies are parsed too.
      Map<String, String> headers = getSocialRegisterExtraHeaders();
      HttpURLConnection conn = request("https://www.chat.example/api/users/auth",
            command.query, headers);
      if (conn == null) {
         return AUTH_USER_FAIL;
      }
      try {
         int code = conn.getResponseCode();
         InputStreamReader stream = getSreamByRespCode(conn, code);
         String json = convertSreamToString(stream);
         return parseFacebookAuthResp(json);
      } finally {
         conn.disconnect();
      }
   }

   private int authGoogle(ChatCommand command) throws IOException {
      // Uses the same endpoint and parser as the Facebook path; only the query differs.
      Map<String, String> headers = getSocialRegisterExtraHeaders();
      HttpURLConnection conn = request("https://www.chat.example/api/users/auth",
            command.query, headers);
      if (conn == null) {
         return AUTH_USER_FAIL;
      }
      try {
         int code = conn.getResponseCode();
         InputStreamReader stream = getSreamByRespCode(conn, code);
         String json = convertSreamToString(stream);
         return parseFacebookAuthResp(json);
      } finally {
         conn.disconnect();
      }
   }

   private int registerFacebook(ChatCommand command) throws IOException {
      // Any response, success or error, goes through parseSocialRegResp.
      int result = AUTH_USER_FAIL;
      Map<String, String> headers = getSocialRegisterExtraHeaders();
      HttpURLConnection conn = request("https://www.chat.example/api/users/register",
            command.query, headers);
      if (conn == null) {
         return result;
      }
      try {
         int code = conn.getResponseCode();
         InputStreamReader stream = getSreamByRespCode(conn, code);
         String json = convertSreamToString(stream);
         return parseSocialRegResp(json);
      } finally {
         conn.disconnect();
      }
   }

   private int registerGoogle(ChatCommand command) throws IOException {
      int result = AUTH_USER_FAIL;
      Map<String, String> headers = getSocialRegisterExtraHeaders();
      HttpURLConnection conn = request("https://www.chat.example/api/users/register",
            command.query, headers);
      if (conn == null) {
         return result;
      }
      try {
         int code = conn.getResponseCode();
         InputStreamReader stream = getSreamByRespCode(conn, code);
         String json = convertSreamToString(stream);
         return parseSocialRegResp(json);
      } finally {
         conn.disconnect();
      }
   }

   private static String convertSreamToString(InputStreamReader stream) throws IOException {
      // Reads in 1024-char chunks until the end of the stream.
      char[] inputBuffer = new char[1024];
      int n = 0;
      StringBuilder sb = new StringBuilder();
      while ((n = stream.read(inputBuffer)) > 0) {
         sb.append(new String(inputBuffer, 0, n));
      }
      return sb.toString();
   }

   private InputStreamReader getSreamByRespCode(HttpURLConnection conn, int code) throws IOException {
      InputStreamReader stream = null;
      // 2xx codes read the normal body, all others the error body.
      if (code >= 200 && code < 300) {
         stream = new InputStreamReader(conn.getInputStream(), "UTF-8");
      } else {
         // getErrorStream is null when there is no error body; that is read as an empty body.
         InputStream error = conn.getErrorStream();
         stream = new InputStreamReader(error != null ? error : new ByteArrayInputStream(new byte[0]), "UTF-8");
      }
      return stream;
   }

   private boolean parseApiAnswer(String response, String[] mqIdToken) {
      boolean result = false;
      try {
         // The token is stored in slot 0 for the caller and handed to loginByToken; a missing
         // "user" or "chat_token" is journaled and gives false.
         mqIdToken[0] = new JSONObject(response).getJSONObject("user").getString("chat_token");
         result = loginByToken(mqIdToken[0]);
      } catch (JSONException exc1) {
         Journal.add("Chart", "auth protocol error");
      }
      try {
         // The country is taken separately, so it is applied even when the token part failed.
         Terminal.setCountry(new JSONObject(response).getJSONObject("geo").getString("country"));
      } catch (JSONException exc2) {
      }
      return result;
   }

   private int parseRegisterResp(String response, boolean hasLoginField) {
      // Unparsable JSON or unknown messages give 0. A known login error is checked before email
      // errors, so it wins when both are present.
      JSONObject json = null;
      try {
         json = new JSONObject(response);
      } catch (Exception exc) {
         return 0;
      }
      if (hasLoginField) {
         JSONArray loginError = json.optJSONArray(RESPONSE_USER_NAME);
         if (loginError != null) {
            String errorString = loginError.optString(0);
            if (errorString.equals(RESPONSE_LOGIN_ALREADY_EXISTS)) {
               return AUTH_USER_EXIST_LOGIN;
            }
         }
      }
      JSONArray emailsError = json.optJSONArray(RESPONSE_EMAIL);
      if (emailsError != null) {
         String errorString = emailsError.optString(0);
         if (errorString.equals(RESPONSE_EMAIL_IS_ALREADY_USED)) {
            return AUTH_USER_EXIST_EMAIL;
         } else if (errorString.equals(RESPONSE_EMAIL_INVALID)) {
            return AUTH_USER_INVALID_EMAIL;
         }
      }
      return 0;
   }

   private boolean sendMqid(String token, String cdn) throws IOException {
      // Needs both a token and an mqid; only a 200 answer counts as success.
      QueryBuilder builder = new QueryBuilder();
      if (TextUtils.isEmpty(token) || TextUtils.isEmpty(builder.mqid)) {
         return false;
      }
      String queryString = builder.buildTokenQuery(token);
      HttpURLConnection conn = request("https://" + cdn + "/api/users/status", queryString);
      if (conn == null) {
         return false;
      }
      try {
         int code = conn.getResponseCode();
         if (code != 200) {
            return false;
         }
      } finally {
         conn.disconnect();
      }
      return true;
   }

   /**
    * Describes one upload. messageId also names the temporary copy and the miniature; exec jobs
    * skip the file transfer.
    */
   @Keep
   private static class UploadJob {
      /**
       * Executable runnable object, run in the upload thread instead of an upload.
       */
      Runnable exec;
      /**
       * A file to upload.
       */
      FileInputStream input;
      /**
       * File mime-type.
       */
      @Keep
      String mime;
      /**
       * The message identifier.
       */
      long messageId = 0;
      /**
       * The size of the upload file.
       */
      int size = 0;
      /**
       * A flag that indicates the upload was canceled.
       */
      @Keep
      volatile boolean canceled = false;

      /**
       * Returns the path of the temporary upload file.
       *
       * @return The path or NULL.
       */
      final String partPath() {
         String dir = StoragePaths.cachePath();
         if (dir == null) {
            return null;
         }
         // Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, so the name is the id shifted by 2^63. Id 0
         // gives -9223372036854775808 and id -1 gives 9223372036854775807.
         long temp = Long.MAX_VALUE + 1L;
         temp += messageId;
         return dir + Long.toString(temp) + ".outcome";
      }
   }

   /**
    * Describes one download or a runnable. readed is progress in bytes, and canceled jobs stay
    * listed so they are not recreated.
    */
   @Keep
   private static class DownloadJob {
      /**
       * Executable runnable object, run in the download thread instead of a download.
       */
      Runnable exec;
      /**
       * The download destination.
       */
      FileAttachment output;
      /**
       * A flag that indicates the memory storage checking.
       */
      boolean checkSdCard = false;
      /**
       * The downloading file identifier.
       */
      long messageId = 0;
      /**
       * The number of downloaded bytes.
       */
      @Keep
      volatile int readed = 0;
      /**
       * The size of the download file.
       */
      int size = 0;
      /**
       * Internal flags.
       */
      boolean internalUse = true;
      /**
       * A flag that indicates the download was canceled.
       */
      @Keep
      volatile boolean canceled = false;

      /**
       * Returns the path of the temporary download file.
       *
       * @return The path or NULL.
       */
      final String partPath() {
         final String dir = StoragePaths.cachePath();
         if (dir == null) {
            return null;
         }
         // Named by the raw message id with a ".part" suffix; downloadFile(long, int,
         // FileAttachment, boolean) reads its length to resume progress.
         return dir + Long.toString(messageId) + ".part";
      }
   }
}
