package unnamed;

/**
 * Receives events published on net.syronix.channels.Publisher.
 */
public interface PublisherListener {
    /**
     * The meaning of arg1, arg2 and obj depends on the published event.
     */
    void onEvent(int arg1, int arg2, Object obj);
}
