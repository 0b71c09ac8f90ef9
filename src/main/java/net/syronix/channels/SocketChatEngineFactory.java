package net.syronix.channels;

import android.content.Context;

import java.util.Set;

import unnamed.AttachmentCache;
import unnamed.AttachmentStore;
import unnamed.AuthTokenProvider;
import unnamed.ChatLogger;
import unnamed.Database;
import unnamed.EngineCallbacks;
import unnamed.EngineExecutor;
import unnamed.EngineSettings;
import unnamed.Factory;
import unnamed.HttpClient;
import unnamed.IdProvider;
import unnamed.ImageCache;
import unnamed.LabelProvider;
import unnamed.PreferenceStore;

/**
 * Builds a SocketChatEngine from the given dependencies.
 */
public final class SocketChatEngineFactory implements Factory {
  public static SocketChatEngine createEngine(Context context, ChatLogger logger,
      PreferenceStore preferenceStore, HttpClient httpClient, AttachmentStore storage,
      Set<Database> dbs,
      Object sessionStore,
      ImageCache cache, EngineSettings settings, EngineCallbacks callbacks, DownloadDispatcher dispatcher,
      EngineExecutor executor,
      LabelProvider labelProvider, AuthTokenProvider authTokenProvider, IdProvider ids,
      AttachmentCache attachmentCache) {
    // The session store is accepted as Object and cast here; anything other than a SessionStore
    // throws ClassCastException.
    return new SocketChatEngine(context, logger, preferenceStore, httpClient, storage, dbs,
        (SessionStore)sessionStore,
        cache, settings, callbacks, dispatcher, executor, labelProvider, authTokenProvider, ids, attachmentCache
    );
  }
}
