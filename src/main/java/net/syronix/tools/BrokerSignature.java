/*
 * Computes a hex signature for a UTF-8 string through a native routine, and checks an incoming
 * body against the first value of a "Signature" header. signHex feeds the native output through
 * toHex. checkSignature recomputes the body's signature and compares it without regard to case.
 */
package net.syronix.tools;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import unnamed.Signer;

public class BrokerSignature implements Signer {

    private native byte[] generate(byte[] input);

    /**
     * Turns each byte into two lowercase hex digits. Masking with 0xFF drops the sign, so the byte
     * -1 becomes "ff" and not a negative number.
     */
    private String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();

        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }

        return sb.toString();
    }

    @Override
    public String signHex(String input) {
        byte[] data = generate(input.getBytes(StandardCharsets.UTF_8));
        // A null result from the native routine is passed on as null, not as an empty string.
        return (data == null) ? null : toHex(data);
    }

    public boolean checkSignature(Map<String, List<String>> headers, String body) {
        List<String> signature = headers.get("Signature");
        if (signature == null || signature.isEmpty()) {
            return false;
        }

        BrokerSignature brokerSignature = new BrokerSignature();
        String calculated = brokerSignature.signHex(body);
        // Only the first header value is compared. A null or empty computed signature always
        // fails.
        return !TextUtils.isEmpty(calculated) && calculated.equalsIgnoreCase(signature.get(0));
    }
}
