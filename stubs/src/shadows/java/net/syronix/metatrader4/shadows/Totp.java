// Stands in for libmt4's one-time-password generator: time-based codes (HMAC-SHA1, 30 s step, 6 digits) from a hex secret.
package net.syronix.metatrader4.shadows;

import java.security.GeneralSecurityException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The time-based one-time password of a secret; the one place the stand-ins compute it. */
public final class Totp {
    public static final int STEP_SECONDS = 30;
    public static final int DIGITS = 6;

    private Totp() {
    }

    /** A new secret: 20 random bytes written as 40 hex digits. */
    public static String newSecret(Random random) {
        final byte[] key = new byte[20];
        random.nextBytes(key);
        final StringBuilder sb = new StringBuilder();
        for (byte b : key) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The secret the stand-in terminal keeps for its generator (null before the first code). */
    public static String secret() {
        synchronized (TerminalCore.core) {
            return TerminalCore.core.otpSecret;
        }
    }

    /** The terminal's clock, device time corrected by the delta set with setUnixTimeDelta, in seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000 + ShadowTerminalNative.timeDelta;
    }

    /** The code of a hex secret at the terminal's current time. */
    public static int code(String hexSecret) {
        return code(hexSecret, now());
    }

    /** The code of a hex secret at the given Unix time (seconds). */
    public static int code(String hexSecret, long unixSeconds) {
        final byte[] key = new byte[hexSecret.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexSecret.substring(2 * i, 2 * i + 2), 16);
        }
        return code(key, unixSeconds / STEP_SECONDS);
    }

    /** HOTP of the key at the given counter: HMAC-SHA1 of the 8-byte big-endian counter, dynamically truncated. */
    public static int code(byte[] key, long counter) {
        final byte[] message = new byte[8];
        for (int i = 7; i >= 0; i--) {
            message[i] = (byte) counter;
            counter >>>= 8;
        }
        final byte[] hash;
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            hash = mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        final int offset = hash[hash.length - 1] & 0x0f;
        final int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
            | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        int modulus = 1;
        for (int i = 0; i < DIGITS; i++) {
            modulus *= 10;
        }
        return binary % modulus;
    }

    /** True when the typed code matches the secret's code at now, one step before or one after. */
    public static boolean check(String hexSecret, String typed) {
        if (hexSecret == null || typed == null) {
            return false;
        }
        final long t = now();
        for (int d = -1; d <= 1; d++) {
            if (String.format("%06d", code(hexSecret, t + d * STEP_SECONDS)).equals(typed.trim())) {
                return true;
            }
        }
        return false;
    }
}
