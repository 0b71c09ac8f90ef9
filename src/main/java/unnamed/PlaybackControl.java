package unnamed;

public interface PlaybackControl {
    void start();
    void pause();
    void release();
    /**
     * Current state of the player.
     */
    int getState();
}
