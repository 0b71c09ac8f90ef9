/*
 * Immutable holder of a message id, its ts value and text, set once in the constructor and read
 * only through getters.
 */
package net.syronix.channels;

public class LastMessage {
    private final long id;
    private final long ts;
    private final String text;

    public LastMessage(final long id, final long ts, final String text) {
        this.id = id;
        this.ts = ts;
        this.text = text;
    }

    public long getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public long getTs() {
        return this.ts;
    }
}
