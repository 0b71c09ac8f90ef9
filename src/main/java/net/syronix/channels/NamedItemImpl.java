/*
 * Keeps a session token string in memory; getSessionToken returns the last value set, or null
 * before any set.
 */
package net.syronix.channels;

public class NamedItemImpl implements SessionStore {
    private String name;

    public NamedItemImpl() {
    }

    @Override
    public String getSessionToken() {
        return this.name;
    }

    @Override
    public void setSessionToken(String name) {
        this.name = name;
    }
}
