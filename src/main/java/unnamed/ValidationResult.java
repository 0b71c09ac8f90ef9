/*
 * Outcome of validating input: empty, failing a pattern, or valid.
 */
package unnamed;

public enum ValidationResult {
    ERR_EMPTY,
    ERR_NOT_MATCH_PATTERN,
    VALID
}
