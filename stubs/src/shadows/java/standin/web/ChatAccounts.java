// Stands in for the chat/community account base behind the accounts and chat web services: accounts, passwords, sessions, mail sent.
package standin.web;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ChatRepository;

/**
 * The accounts the chat/community services know: registered with login and e-mail (the password is
 * made here and mailed), or with a Google sign-in. A sign-in gets a session token "login:secret",
 * the form libchannels' chat server takes (see ChatStore.authorize), so both agree on who signed in.
 * Static so that the chat server shadow can ask it (one small hook there); {@link #reset()} between
 * tests.
 */
public final class ChatAccounts {
    /** One account. The password is kept only in the form the app sends it (hashWithEmbeddedKey). */
    public static final class Account {
        public final String login;
        public final String email;
        final String passwordHash;
        /** The Google sign-in linked to the account (the app's encrypted id token, hex), or null. */
        final String google;
        /** The push ids (MQIDs) the account signed in with. */
        public final List<String> mqids = new ArrayList<>();

        Account(String login, String email, String passwordHash, String google) {
            this.login = login;
            this.email = email;
            this.passwordHash = passwordHash;
            this.google = google;
        }
    }

    /** A letter the service sent (registration: login and password). */
    public static final class Letter {
        public final String to;
        public final String subject;
        public final String text;
        public final String login;
        public final String password;

        Letter(String to, String subject, String text, String login, String password) {
            this.to = to;
            this.subject = subject;
            this.text = text;
            this.login = login;
            this.password = password;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>(); // by login, lower case
    private static final Map<String, String> TOKENS = new LinkedHashMap<>();    // token -> login key
    private static final List<Letter> MAIL = new ArrayList<>();

    private ChatAccounts() {
    }

    /** Forgets every account, session and letter. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        TOKENS.clear();
        MAIL.clear();
    }

    private static String key(String login) {
        return login.toLowerCase(Locale.ROOT);
    }

    public static synchronized Account byLogin(String login) {
        return login == null ? null : ACCOUNTS.get(key(login));
    }

    public static synchronized Account byEmail(String email) {
        if (email == null)
            return null;
        for (Account account : ACCOUNTS.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email))
                return account;
        }
        return null;
    }

    /** The account a login or an e-mail names (the sign-in form takes either). */
    static synchronized Account byLoginOrEmail(String name) {
        Account account = byLogin(name);
        return account != null ? account : byEmail(name);
    }

    static synchronized Account byGoogle(String google) {
        if (google == null || google.isEmpty())
            return null;
        for (Account account : ACCOUNTS.values()) {
            if (google.equals(account.google))
                return account;
        }
        return null;
    }

    /**
     * Registers an account with login and e-mail: a password is made and mailed to the e-mail.
     * Returns the account; the caller has checked that login and e-mail are free.
     */
    static synchronized Account register(String login, String email) {
        String password = newSecret(5);
        Account account = new Account(login, email, ChatRepository.hashWithEmbeddedKey(password), null);
        ACCOUNTS.put(key(login), account);
        String text = "Your account has been registered.\nLogin: " + login + "\nPassword: " + password + "\n";
        MAIL.add(new Letter(email, "Registration", text, login, password));
        return account;
    }

    /** Registers an account signed in with Google (no password, no e-mail given). */
    static synchronized Account registerGoogle(String login, String google) {
        Account account = new Account(login, null, null, google);
        ACCOUNTS.put(key(login), account);
        return account;
    }

    /** Whether the password the app sent (hashWithEmbeddedKey of what was typed) is the account's. */
    static boolean passwordMatches(Account account, String sentHash) {
        return account.passwordHash != null && sentHash != null && account.passwordHash.equalsIgnoreCase(sentHash);
    }

    /** Opens a session for the account: a new token "login:secret". */
    static synchronized String openSession(Account account) {
        String token = account.login + ":" + newSecret(16);
        TOKENS.put(token, key(account.login));
        return token;
    }

    /** The account of a session token this service issued, or null. */
    public static synchronized Account bySession(String token) {
        if (token == null)
            return null;
        String login = TOKENS.get(token);
        return login == null ? null : ACCOUNTS.get(login);
    }

    static synchronized void bindMqid(Account account, String mqid) {
        if (mqid != null && !mqid.isEmpty() && !account.mqids.contains(mqid))
            account.mqids.add(mqid);
    }

    /** Letters sent to an address, oldest first. */
    public static synchronized List<Letter> mailTo(String email) {
        List<Letter> out = new ArrayList<>();
        for (Letter letter : MAIL) {
            if (letter.to != null && letter.to.equalsIgnoreCase(email))
                out.add(letter);
        }
        return out;
    }

    /**
     * The chat server's check (hook for the libchannels shadow): a token this service issued is
     * taken; a token that names one of its accounts but that it did not issue is refused; any other
     * token (a chat user these services never saw) is left to the chat server.
     */
    public static synchronized boolean acceptsChatToken(String token) {
        if (token == null || TOKENS.containsKey(token))
            return true;
        int colon = token.indexOf(':');
        String login = colon > 0 ? token.substring(0, colon) : token;
        return !ACCOUNTS.containsKey(key(login));
    }

    static String newSecret(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data)
            out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }

    /** The JSON profile the accounts API answers a sign-in with. */
    static String profileJson(Account account, String token) {
        org.json.JSONObject object = new org.json.JSONObject();
        try {
            object.put("Token", token == null ? "" : token);
            object.put("Login", account.login);
            if (account.email != null)
                object.put("Email", account.email);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
