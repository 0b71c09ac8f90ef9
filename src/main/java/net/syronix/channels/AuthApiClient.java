/*
 * Authenticates and registers users against an accounts HTTP API, turning each reply into an
 * integer result code. Each public call builds a form-encoded query, posts it with an
 * Accept-Language header through HttpClient, reads the body and parses it. Some queries are signed
 * through ChatRepository and TokenSigner, and one through SignedQueryBuilder. After a successful
 * login or gg-token registration, the token goes to the SessionStore and the user info to the
 * ChatUserInfoSaver. The result is then -1 when the mid provider has a value and -2 when it is
 * empty. Zero means failure, other negative codes mark registration conflicts, and checkStatus and
 * registerUser can also return a raw HTTP status.
 */
package net.syronix.channels;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AuthTokenProvider;
import unnamed.ChatLogger;
import unnamed.ChatRepository;
import unnamed.ChatUserInfoSaver;
import unnamed.ErrorParser;
import unnamed.HttpClient;
import unnamed.LocaleProvider;
import unnamed.PreferenceHelper;
import unnamed.RequestDecorator;
import unnamed.ResponseParser;
import unnamed.TokenSigner;
import unnamed.TokenSource;
import unnamed.ChatUserInfo;

public class AuthApiClient {

    private final HttpClient httpClient;
    private final ChatLogger logger;
    private final ResponseParser responseParser;
    /**
     * Read afresh on each call. Its value is sent as the mid parameter, feeds the signatures, and
     * its emptiness picks -2 over -1 as the success code.
     */
    private final AuthTokenProvider midProvider;
    private final ChatUserInfoSaver sessionUpdater;
    private final LocaleProvider localeProvider;
    /**
     * Receives the token from every auth reply that yields user info.
     */
    private final SessionStore session;
    private final TokenSource tokenSource;
    /**
     * Gets any message text the status endpoint returns, even when the login itself succeeds.
     */
    private final PreferenceHelper messageHandler;
    /**
     * Each decorator is applied, in the set's iteration order, to every SignedQueryBuilder made by
     * createQueryBuilder, which only checkStatus uses.
     */
    private final Set<RequestDecorator> requestDecorators;

    public AuthApiClient(HttpClient httpClient, ChatLogger logger, ResponseParser responseParser, AuthTokenProvider midProvider, ChatUserInfoSaver sessionUpdater, LocaleProvider localeProvider, PreferenceHelper messageHandler, SessionStore session, TokenSource tokenSource, Set<RequestDecorator> requestDecorators) {
        this.httpClient = httpClient;
        this.logger = logger;
        this.responseParser = responseParser;
        this.sessionUpdater = sessionUpdater;
        this.localeProvider = localeProvider;
        this.session = session;
        this.tokenSource = tokenSource;
        this.messageHandler = messageHandler;
        this.requestDecorators = requestDecorators;
        this.midProvider = midProvider;
    }

    /**
     * Appends 1024-char chunks until read reports no more characters and returns the whole text.
     * An empty stream gives an empty string.
     */
    private static String readStream(InputStreamReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        int size;

        while ((size = reader.read(buffer)) > 0)
            builder.append(new String(buffer, 0, size));

        return builder.toString();
    }

    /**
     * Encrypts the gg token through CryptUtil with argument 1 and hex-encodes the bytes.
     * authenticate does the same inline for the password.
     */
    private String transformGgToken(String ggToken) {
        byte[] encrypted = CryptUtil.encryptString(ggToken, 1);
        return CryptUtil.toHex(encrypted);
    }

    /**
     * A new builder per request, so values from one call never leak into the next call's
     * signature.
     */
    private SignedQueryBuilder createQueryBuilder() {
        SignedQueryBuilder builder = new SignedQueryBuilder();
        for (RequestDecorator decorator : this.requestDecorators)
            decorator.decorate(builder);
        return builder;
    }

    /**
     * Current time in whole seconds as text, e.g. 12345678 ms becomes "12345". It is used both as
     * the rnd parameter and as input to the sign.
     */
    private static String timestamp() {
        long timestamp = System.currentTimeMillis();
        return Long.toString(timestamp / 1000);
    }

    /**
     * Builds a tag such as "de-AT". The provider's language wins when it is non-empty, otherwise
     * the locale's language is used. The country always comes from the locale, so an empty country
     * yields e.g. "en-".
     */
    private String acceptLanguage() {
        Locale locale = this.localeProvider.getLocale();

        StringBuilder builder = new StringBuilder();
        String language = this.localeProvider.getLanguage();
        if (TextUtils.isEmpty(language))
            language = locale.getLanguage();
        String country = locale.getCountry();
        builder.append(language).append("-").append(country);
        return builder.toString();
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", this.acceptLanguage());
        return headers;
    }

    /**
     * Any non-200 status reads the error stream. When the connection has none, an empty stream is
     * used, so callers get an empty string rather than a null reader.
     */
    private InputStreamReader openResponseReader(HttpURLConnection connection, int status) throws IOException {
        if (status != 200) {
            InputStream error = connection.getErrorStream();
            return new InputStreamReader(error != null ? error : new ByteArrayInputStream(new byte[0]), "UTF-8");
        }
        return new InputStreamReader(connection.getInputStream(), "UTF-8");
    }

    /**
     * The literal body [EmailExists] gives -4, and a reply with no user info or an empty token
     * gives 0. Otherwise the token is stored first, then the user info is saved, and -1 or -2 is
     * returned depending on whether mid is set.
     */
    private int parseAuthResponse(String response) {
        if (response.equals("[EmailExists]"))
            return -4;
        ChatUserInfo info = this.responseParser.parseUserInfo(response);
        if (info == null)
            return 0;
        String token = info.token;
        if (TextUtils.isEmpty(token))
            return 0;
        this.session.setSessionToken(token);
        if (!token.isEmpty()) {
            this.sessionUpdater.saveUserInfo(info);
            return TextUtils.isEmpty(this.midProvider.get()) ? -2 : -1;
        }
        return TextUtils.isEmpty(this.responseParser.getField(response, "Email")) ? 0 : -4;
    }

    /**
     * Expects a JSON object whose keys map to arrays of messages and looks only at each array's
     * first entry. UserName "This login already exists" gives -4, checked first and only when
     * parseEmail is true. For Email, "Entered email is already used." gives -5 and "Invalid email"
     * gives -6, e.g. {"Email":["Invalid email"]} yields -6. Anything else, including malformed
     * JSON, yields 0.
     */
    private int parseRegisterError(String response, boolean parseEmail) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array;

            if (parseEmail && (array = object.optJSONArray("UserName")) != null) {
                String description = array.optString(0);
                if (description.equals("This login already exists"))
                    return -4;
            }
            if ((array = object.optJSONArray("Email")) != null) {
                String description = array.optString(0);
                if (description.equals("Entered email is already used."))
                    return -5;
                if (description.equals("Invalid email"))
                    return -6;
            }
            return 0;
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * When no user info parses, ErrorParser chooses the code. Otherwise the token is stored, and a
     * non-empty token also saves the info and returns -1 or -2.
     */
    private int parseRegisterResponse(String response) {
        ChatUserInfo info = this.responseParser.parseUserInfo(response);
        if (info == null)
            return new ErrorParser().parse(response);
        session.setSessionToken(info.token);
        if (!info.token.isEmpty()) {
            this.sessionUpdater.saveUserInfo(info);
            return TextUtils.isEmpty(this.midProvider.get()) ? -2 : -1;
        }
        String ggError = this.responseParser.getField(response, "UserName");
        String userNameError = this.responseParser.getField(response, "UserName");
        return ggError == null && userNameError == null ? 0 : -4;
    }

    /**
     * Logs in with the password alone: it is encrypted to hex as ggtok, signed with mid and the
     * timestamp, and sent with a signed session token. Returns 0 if encryption, signing or
     * connecting fails, otherwise parseAuthResponse's code. Once a connection exists, it is
     * disconnected on every path, including exceptions.
     */
    public int authenticate(String password) throws IOException {
        String timestamp = timestamp();

        String ggToken = CryptUtil.toHex(CryptUtil.encryptString(password, 1));
        if (TextUtils.isEmpty(ggToken))
            return 0;

        // The single timestamp string feeds both this sign and the rnd parameter, so the two
        // always match.
        String sign = ChatRepository.encryptTriple(this.midProvider.get(), ggToken, timestamp);
        if (sign == null)
            return 0;

        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("mid", this.midProvider.get());
        builder.appendQueryParameter("ggtok", ggToken);
        String token = this.tokenSource.getToken();
        // tok carries the token source's token signed with mid, not the raw token.
        builder.appendQueryParameter("tok", TokenSigner.sign(this.midProvider.get(), token));
        builder.appendQueryParameter("sign", sign);
        builder.appendQueryParameter("rnd", timestamp);

        String query = builder.build().getEncodedQuery();
        java.util.Map<String, String> headers = this.headers();
        HttpURLConnection connection = this.httpClient.postWithHeaders("https://www.accounts.example/api/users/auth", query, headers);
        if (connection == null)
            return 0;

        try {
            int status = connection.getResponseCode();
            InputStreamReader reader = this.openResponseReader(connection, status);
            String response = readStream(reader);
            return this.parseAuthResponse(response);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts login and password to the given host's status endpoint, after the decorators run. The
     * query is signed by SignedQueryBuilder. A non-200 reply returns the raw HTTP status. On 200,
     * any message goes to messageHandler first, and then a reply without user info is logged and
     * gives 0.
     */
    public int checkStatus(String login, String password, String host) throws IOException {
        String query = this.createQueryBuilder().buildLoginQuery(login, password, this.midProvider.get());
        java.util.Map<String, String> headers = this.headers();
        HttpURLConnection connection = this.httpClient.postWithHeaders("https://" + host + "/api/users/status", query, headers);
        if (connection == null)
            return 0;
        try {
            int status = connection.getResponseCode();
            if (status != 200)
                return status;
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            String response = readStream(reader);
            String errorText = this.responseParser.parseMessage(response);
            if (!TextUtils.isEmpty(errorText))
                this.messageHandler.handle(errorText);
            ChatUserInfo info = this.responseParser.parseUserInfo(response);
            if (info == null) {
                this.logger.log("Chart", "auth protocol error");
                return 0;
            }
            // Saves the user info even when its token is empty, unlike the other calls, which save
            // it only with a token.
            this.sessionUpdater.saveUserInfo(info);
            if (TextUtils.isEmpty(info.token))
                return 0;
            this.session.setSessionToken(info.token);
            return TextUtils.isEmpty(this.midProvider.get()) ? -2 : -1;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Registers by username and email. mid and tok are added only when non-empty, and sign hashes
     * the two credentials. A 200 reply returns 200 without reading the body. A non-200 reply with
     * a non-empty error body returns parseRegisterError's code (-4, -5, -6 or 0), and otherwise
     * the raw status.
     */
    public int registerUser(String username, String email) throws IOException {
        String mid = this.midProvider.get();
        String triple = ChatRepository.hashCredentials(username, email);
        if (triple == null)
            return 0;
        Uri.Builder builder = new Uri.Builder();
        if (mid != null && !mid.isEmpty())
            builder.appendQueryParameter("mid", mid);
        builder.appendQueryParameter("userName", username);
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("sign", triple);

        String token = this.tokenSource.getToken();
        if (token != null && !token.isEmpty()) {
            String hash = TokenSigner.sign(mid, token);
            if (hash != null && !hash.isEmpty())
                builder.appendQueryParameter("tok", hash);
        }
        String requestBody = builder.build().getEncodedQuery();
        java.util.Map<String, String> headerMap = this.headers();
        HttpURLConnection connection = this.httpClient.postWithHeaders("https://www.accounts.example/api/users/register", requestBody, headerMap);
        if (connection == null)
            return 0;
        try {
            int status = connection.getResponseCode();
            // Only non-200 replies are read. A null error stream leaves the status unchanged as
            // the result.
            InputStream errorStream = status != 200 ? connection.getErrorStream() : null;
            if (errorStream != null) {
                InputStreamReader reader = new InputStreamReader(errorStream, StandardCharsets.UTF_8);
                String response = readStream(reader);
                if (!TextUtils.isEmpty(response))
                    status = this.parseRegisterError(response, true);
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Registers a username bound to a gg token: the token is encrypted to hex and signed with the
     * username and timestamp. The reply goes through parseRegisterResponse, so, unlike
     * registerUser, a success also stores the session token.
     */
    public int registerWithGgToken(String username, String ggToken) throws IOException {
        String timestamp = timestamp();
        String encodedToken = this.transformGgToken(ggToken);
        if (TextUtils.isEmpty(encodedToken))
            return 0;
        String sign = ChatRepository.encryptPair(username, encodedToken, timestamp);
        if (sign == null)
            return 0;

        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("mid", this.midProvider.get());
        builder.appendQueryParameter("username", username);
        builder.appendQueryParameter("ggtok", encodedToken);
        String token = this.tokenSource.getToken();
        // As in authenticate, tok is the source token signed with mid.
        builder.appendQueryParameter("tok", TokenSigner.sign(this.midProvider.get(), token));
        builder.appendQueryParameter("sign", sign);
        builder.appendQueryParameter("rnd", timestamp);
        String query = builder.build().getEncodedQuery();
        java.util.Map<String, String> headers = this.headers();
        HttpURLConnection connection = this.httpClient.postWithHeaders("https://www.accounts.example/api/users/register", query, headers);
        if (connection == null)
            return 0;
        try {
            int status = connection.getResponseCode();
            InputStreamReader reader = this.openResponseReader(connection, status);
            String response = readStream(reader);
            return this.parseRegisterResponse(response);
        } finally {
            connection.disconnect();
        }
    }
}
