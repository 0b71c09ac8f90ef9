package unnamed;

/**
 * Turns the message list's load states into the chat screen's signals: loading of the first page
 * (the overlay), loading of further pages (the progress bar), and the first page being in.
 */
public class MessageMenuCallbacks implements PagedItems.LoadStateListener {
    private ResultCallback5<Boolean> progressListener;
    private ResultCallback5<Boolean> loadingListener;
    private ClickListener loadedListener;
    private boolean loaded;
    /**
     * Null until the first report, so the first call always notifies both listeners.
     */
    private Boolean lastRefreshing;
    private Boolean lastPaging;

    public MessageMenuCallbacks setProgressListener(ResultCallback5<Boolean> listener) {
        progressListener = listener;
        return this;
    }

    public MessageMenuCallbacks setLoadingListener(ResultCallback5<Boolean> listener) {
        loadingListener = listener;
        return this;
    }

    public MessageMenuCallbacks setLoadedListener(ClickListener listener) {
        loadedListener = listener;
        return this;
    }

    /**
     * True once the first page has been loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onLoadStateChanged(boolean refreshing, boolean appending, boolean prepending) {
        // Appending and prepending share one progress signal.
        boolean paging = appending || prepending;
        if (lastPaging == null || lastPaging != paging) {
            lastPaging = paging;
            if (progressListener != null) {
                progressListener.onResult(paging);
            }
        }
        if (lastRefreshing == null || lastRefreshing != refreshing) {
            lastRefreshing = refreshing;
            // Set when the first refresh ends and never reset. E.g. refreshing true then false:
            // the loaded listener fires once, and the loading listener gets false after it.
            if (!refreshing && !loaded) {
                loaded = true;
                if (loadedListener != null) {
                    loadedListener.onClick();
                }
            }
            if (loadingListener != null) {
                loadingListener.onResult(refreshing);
            }
        }
    }
}
