/*
 * Contract for starting, pausing and refreshing playback and for reporting its item count.
 */
package unnamed;

public interface PlaybackControl {
    void start();
    void pause();
    void refresh();
    int getItemCount();
}
