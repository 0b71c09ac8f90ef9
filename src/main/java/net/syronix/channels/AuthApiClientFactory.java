/*
 * Creates an AuthApiClient, passing each argument straight through. The session argument is typed
 * Object and cast to SessionStore, so callers outside the package can hand one over without naming
 * the package-private interface. A non-null value of any other type throws ClassCastException.
 */
package net.syronix.channels;

import java.util.Set;

import unnamed.AuthTokenProvider;
import unnamed.ChatLogger;
import unnamed.ChatUserInfoSaver;
import unnamed.HttpClient;
import unnamed.LocaleProvider;
import unnamed.PreferenceHelper;
import unnamed.RequestDecorator;
import unnamed.ResponseParser;
import unnamed.TokenSource;

public final class AuthApiClientFactory {
    public static AuthApiClient create(HttpClient httpClient, ChatLogger logger, ResponseParser responseParser, AuthTokenProvider midProvider, ChatUserInfoSaver userInfoSaver, LocaleProvider localeProvider, PreferenceHelper messageHandler, Object session, TokenSource tokenSource, Set<RequestDecorator> decorators) {
        return new AuthApiClient(httpClient, logger, responseParser, midProvider, userInfoSaver, localeProvider, messageHandler, (SessionStore)session, tokenSource, decorators);
    }
}
