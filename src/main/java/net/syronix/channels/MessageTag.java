package net.syronix.channels;

/**
 * A span of a message's text that carries extra data (a quote, a link preview): where it starts
 * and how long it is.
 */
public abstract class MessageTag {
    private final int position;
    private final int length;

    /**
     * Neither value is checked here; callers decide whether position and length fit inside the
     * message text.
     */
    protected MessageTag(int position, int length) {
        this.position = position;
        this.length = length;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }
}
