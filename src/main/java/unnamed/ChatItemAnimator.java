package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the chat message list: rows added or removed animate, while a row rebound in
 * place (a status or attachment update) changes at once instead of cross-fading.
 */
public class ChatItemAnimator extends RecyclerView.ItemAnimator {

    /**
     * Add and remove keep the default durations; only changes are made instant.
     */
    public ChatItemAnimator() {
        setChangeDuration(0);
    }
}
