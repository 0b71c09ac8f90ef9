package unnamed;

/**
 * An MQID, the id that binds this install to push notifications, is eight upper-case hexadecimal
 * digits, e.g. "1A2B3C4D".
 */
public final class MqidValidator {
    private MqidValidator() {
    }

    public static boolean isValid(String uid) {
        // matches needs the whole string, so lower-case letters or nine digits fail.
        return uid != null && uid.matches("[0-9A-F]{8}");
    }
}
