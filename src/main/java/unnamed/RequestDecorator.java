package unnamed;

import net.syronix.channels.SignedQueryBuilder;

/**
 * Adds its parameters to a chat web API request before it is signed.
 */
public interface RequestDecorator {
    /**
     * Parameters added here are in the request before signing, so they are part of what is signed.
     */
    void decorate(SignedQueryBuilder builder);
}
