package unnamed;

import android.text.TextUtils;

import net.syronix.channels.CryptUtil;

/**
 * Binds the push token to the MQID it is sent with: SHA-256 of "mqid:token", hex-encoded.
 */
public final class TokenSigner {
    private TokenSigner() {
    }

    public static String sign(String mqid, String token) {
        // Without a token no hash is made and an empty string comes back.
        if (TextUtils.isEmpty(token))
            return "";
        // A null MQID hashes like an empty one, so ":token" is signed.
        String source = (mqid == null ? "" : mqid) + ":" + token;
        return CryptUtil.sha256Hex(source.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
