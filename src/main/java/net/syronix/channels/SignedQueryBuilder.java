/*
 * Builds a form-encoded query plus an MD5 signature over the same parameter values. appendParam
 * adds each value to the query and, in order, to a signature source string. buildSignedQuery adds
 * the login or token fields, mt and an optional mqid. It then hashes the source and appends the
 * result as the signature parameter. Only values enter the signature, not parameter names, so the
 * order of appends determines the hash.
 */
package net.syronix.channels;

import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import unnamed.ChatRepository;

public class SignedQueryBuilder {

    private final Uri.Builder queryBuilder = new Uri.Builder();
    /**
     * Collects parameter values in append order, and md5Signature then extends it with the random
     * value, time and salt.
     */
    private final StringBuilder signatureSource = new StringBuilder();

    /**
     * A null or empty token sends login plus a hashed password, otherwise only the token. mt=5 is
     * always added, and mqid only when non-empty.
     */
    private String buildSignedQuery(String username, String password, String token, String mqid) {
        StringBuilder builder = this.signatureSource;
        Uri.Builder query = this.queryBuilder;

        query.clearQuery();
        builder.setLength(0);
        if (TextUtils.isEmpty(token)) {
            this.appendParam("login", username);
            String passwordHash = ChatRepository.hashWithEmbeddedKey(password);
            this.appendParam("password", passwordHash);
        } else
            this.appendParam("token", token);

        this.appendParam("mt", "5");
        if (!TextUtils.isEmpty(mqid))
            this.appendParam("mqid", mqid);
        String signature = md5Signature();
        query.appendQueryParameter("signature", signature);

        return query.build().getEncodedQuery();
    }

    // MD5 over the collected values, a random number, the time and the salt, followed by the random number and time.
    private String md5Signature() {
        try {
            String text;
            // A five-digit value from 10000 to 99999, e.g. Math.random() of 0.5 gives 55000. It
            // and the millisecond time are appended before hashing and again after the hex.
            int random = (int)(Math.random() * 90000.0 + 10000.0);
            long time = System.currentTimeMillis();

            this.signatureSource.append(random).append(time);
            this.signatureSource.append("SIGNATURE_SALT_PLACEHOLDER");
            byte[] bytes = this.signatureSource.toString().getBytes(StandardCharsets.UTF_8);

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] hashed = digest.digest();

            StringBuilder hex = new StringBuilder();

            // The mask keeps each byte in 0..255, so a negative byte prints as two hex digits
            // rather than a sign-extended value.
            for (byte b : hashed)
                hex.append(String.format("%02x", b & 0xFF));

            if (hex.length() != 32) {
                hex.setLength(32);
            }

            hex.append(random).append(time);
            text = hex.toString();
            String lowercase = text.toLowerCase();
            return lowercase;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the default locale, e.g. 42 becomes "42".
     */
    public void appendLong(String key, long value) {
        String str = String.format(Locale.US, "%1$d", value);
        this.appendParam(key, str);
    }

    /**
     * The value enters the signature source in call order, so reordering appends changes the
     * signature.
     */
    public void appendParam(String key, String value) {
        this.queryBuilder.appendQueryParameter(key, value);
        this.signatureSource.append(value);
    }

    /**
     * Token-only query: no login, password or mqid, so only the token, mt and the signature are
     * added.
     */
    public String buildTokenQuery(String token) {
        return this.buildSignedQuery(null, null, token, null);
    }

    /**
     * Login query with mqid, used by AuthApiClient.checkStatus; the password is hashed before it
     * is added.
     */
    String buildLoginQuery(String username, String password, String mqid) {
        return this.buildSignedQuery(username, password, null, mqid);
    }
}
