package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The id of the message whose file is being uploaded, or 0.
 */
public final class UploadTracker {
    /**
     * Atomic, so any thread can read or swap it; 0 means no upload.
     */
    public static final AtomicLong current = new AtomicLong(0);

    private UploadTracker() {
    }
}
