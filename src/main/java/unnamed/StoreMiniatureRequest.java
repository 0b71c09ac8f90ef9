package unnamed;

/**
 * Asks for an avatar or icon: by URL, or, without one, by the avatar hash from the chat store.
 * The id is that of the dialog or user it belongs to.
 */
public class StoreMiniatureRequest extends ChatRequest {
    private final String url;
    private final long id;
    private final byte[] data;

    public StoreMiniatureRequest(String url, long id, byte[] data) {
        this.url = url;
        this.id = id;
        // The array is kept as passed, so getData returns the same array.
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }
}
