/*
 * Get and set for the session token, which AuthApiClient writes after auth replies that carry user
 * info.
 */
package net.syronix.channels;

interface SessionStore {
    String getSessionToken();

    void setSessionToken(String value);
}
