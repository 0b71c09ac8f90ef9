package unnamed;

/**
 * Why a registration email was rejected, or VALID.
 */
public enum EmailStatus {
    /**
     * Listed in the order EmailValidator checks them, and the first failing check is reported.
     */
    ERR_EMPTY,
    ERR_LENGTH_MIN,
    ERR_NOT_MATCH_PATTERN,
    ERR_FAKE_EMAIL,
    VALID
}
