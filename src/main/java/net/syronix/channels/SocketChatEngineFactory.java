/*
 * Builds a SocketChatEngine from its collaborators, passing each argument straight through in the
 * order given. No checks or defaults are applied.
 */
package net.syronix.channels;

import android.content.Context;

import java.util.Set;

import unnamed.AccountInfoProvider;
import unnamed.AttachmentCache;
import unnamed.AttachmentStore;
import unnamed.AuthTokenProvider;
import unnamed.ChatLogger;
import unnamed.ErrorReporter;
import unnamed.HttpClient;
import unnamed.ImageCache;
import unnamed.LabelProvider;
import unnamed.NetworkMonitor;
import unnamed.PreferenceStore;
import unnamed.ProfileStore;
import unnamed.RequestHandler;

public final class SocketChatEngineFactory {
  public static SocketChatEngine create(Context context, ChatLogger logger,
      PreferenceStore preferenceStore, HttpClient httpClient, AttachmentStore storage,
      Set<? extends RequestHandler> dbs,
      Object sessionStore,
      ImageCache cache, ProfileStore settings, AccountInfoProvider callbacks, DownloadDispatcher dispatcher,
      NetworkMonitor executor,
      LabelProvider labelProvider, AuthTokenProvider authTokenProvider, ErrorReporter ids,
      AttachmentCache attachmentCache) {
    // sessionStore is taken as Object and cast to SessionStore here. A value of any other non-null
    // type fails with ClassCastException at creation rather than later inside the engine.
    return new SocketChatEngine(context, logger, preferenceStore, httpClient, storage, dbs,
        (SessionStore)sessionStore,
        cache, settings, callbacks, dispatcher, executor, labelProvider, authTokenProvider, ids, attachmentCache
    );
  }
}
