package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A file or image attached to a message that is still being written: the content URI it is sent
 * from and the title shown under its thumbnail (the file name, or null for an image). Each one gets
 * its own id, so two attachments of the same file are still told apart.
 */
public class OutgoingMessage {
    /**
     * Ids start at 1. The counter is atomic, so attachments made on several threads still get
     * distinct ids.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    private final long id;
    private final String uri;
    private final String title;

    public OutgoingMessage(String uri, String title) {
        // The id is assigned at construction, so equal URI and title still give different ids.
        this.id = nextId.getAndIncrement();
        this.uri = uri;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The thumbnail is loaded from the same URI the attachment is sent from.
     */
    public String getImage() {
        return uri;
    }

    public String getTitle() {
        return title;
    }
}
