package unnamed;

/**
 * Gives the trading account the chat is bound to, as decimal digits, or null.
 */
public interface AccountInfoProvider {
    /**
     * Null when no account is bound; otherwise decimal digits only.
     */
    String getAccountId();
}
