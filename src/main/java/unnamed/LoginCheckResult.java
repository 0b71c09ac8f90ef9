package unnamed;

/**
 * Why a chat login was rejected, or VALID.
 */
public enum LoginCheckResult {
    /**
     * Only VALID accepts a login; each other value names the check that refused it.
     */
    ERR_NULL,
    ERR_NUM_OR_LETTERS_LIMIT,
    ERR_AUTO_LOGIN,
    ERR_NOT_MATCH_PATTERN,
    VALID
}
