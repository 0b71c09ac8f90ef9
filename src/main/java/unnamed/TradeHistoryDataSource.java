/*
 * Paging source for an account's trade history, keyed by item id. load hands the work to the
 * executor and returns a suspended marker, and results come back only through the callback.
 * loadData picks a branch from the key and the params type. A null key serves cached items or
 * fetches remotely, a prepend fetches newer items after waiting for a connection, an append
 * fetches older items, and the refresh key -10 returns recent items. A prevKey of -2 marks that
 * nothing newer should be requested.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.syronix.channels.ConnectionState;

public class TradeHistoryDataSource extends PageSource<Long, Identifiable> {

    private final IHistoryRepository dataSource;
    private final TaskExecutor executor;
    private final long accountLogin;

    public TradeHistoryDataSource(IHistoryRepository dataSource, TaskExecutor executor, long accountLogin) {
        this.dataSource = dataSource;
        this.executor = executor;
        this.accountLogin = accountLogin;
    }

    /**
     * Polls up to five times, sleeping 1, 2, 3, 4 and then 5 seconds (15 seconds in total) off the
     * main thread. On the main thread it skips the sleeps and finishes at once. Interrupts are
     * swallowed, and the final fresh check lets a connection that arrives after the last poll
     * still count.
     */
    private boolean waitForConnection() {
        long sleepOffset = 1;
        while (true) {
            if (ConnectionState.getState() == 3) {
                break;
            }

            if (sleepOffset > 5) {
                break;
            }

            try {
                if (!TaskDispatcher.isMainThread()) {
                    Thread.sleep(sleepOffset * 1000);
                }
            } catch (InterruptedException e) {
            }

            sleepOffset += 1;
        }
        return ConnectionState.getState() == 3;
    }

    @Override
    public Long getInitialKey(PageState<Long, Identifiable> state) {
        // Matched by the last branch of loadData, which loads recent items.
        return -10L;
    }

    @Override
    public Object load(PageSource.Params<Long> params, LoadCallback<? super PageSource.Result<Long, Identifiable>> callback) {
        // The load runs on the executor; the callback, not the return value, carries the page.
        executor.execute(() -> loadData(params, callback));
        return CoroutineMarkers.suspended();
    }

    private static void emitWithoutCursor(LoadCallback<? super PageSource.Result<Long, Identifiable>> callback, List<Identifiable> data) {
        callback.onResult(new PageSource.Result.Page<>(data, null, null));
    }

    private static void emitWithNextCursor(LoadCallback<? super PageSource.Result<Long, Identifiable>> callback, List<Identifiable> data) {
        // The last item's id becomes the append key; empty data gives null.
        Long nextKey = !data.isEmpty() ? data.get(data.size() - 1).getId() : null;
        // The -2 prevKey makes a later prepend answer with an empty page at once.
        callback.onResult(new PageSource.Result.Page<>(data, -2L, nextKey));
    }

    private static void emitWithPrevCursor(LoadCallback<? super PageSource.Result<Long, Identifiable>> callback, List<Identifiable> data) {
        // The last id is passed as the next key, so older pages continue from it; empty data gives
        // null.
        Long prevKey = !data.isEmpty() ? data.get(data.size() - 1).getId() : null;
        callback.onResult(new PageSource.Result.Page<>(data, null, prevKey));
    }

    private void loadData(PageSource.Params<Long> params, LoadCallback<? super PageSource.Result<Long, Identifiable>> callback) {
        // Checked before the params type, so any load with a null key takes the initial path.
        boolean initialize = params.getKey() == null;
        boolean load_more = params instanceof PageSource.Params.Append; //append == load_next
        boolean load_newest = params instanceof PageSource.Params.Prepend; //prepend == load_prev
        int limit = params.getLoadSize();

        if (initialize) {
            //первоначальная загрузка, при открытии страницы
            List<Identifiable> localData = dataSource.getItems(accountLogin, limit);
            if (localData.isEmpty()) {
                // With no cached items, everything is fetched remotely from -1, and the page gets
                // the -2 prevKey.
                dataSource.loadRange(accountLogin, -1L, data -> emitWithNextCursor(callback, data));
            } else {
                Long nextKey = localData.get(localData.size() - 1).getId();
                Long prevKey = localData.get(0).getId();
                // Cached pages are keyed both ways: prepends continue from the first id and
                // appends from the last.
                callback.onResult(new PageSource.Result.Page<>(localData, prevKey, nextKey));
            }
            return;
        }

        if (load_newest) {
            //загрузка новых данных
            if (params.getKey() != null && params.getKey() == -2L) {
                callback.onResult(new PageSource.Result.Page<>(new ArrayList<>(), null, null));
                return;
            }

            // If there is still no connection after waiting, an empty page with no keys is
            // returned.
            if (!waitForConnection()) {
                callback.onResult(new PageSource.Result.Page<>(new ArrayList<>(), null, null));
                return;
            }

            //load historical
            long loginId;
            loginId = params.getKey() != null ? params.getKey() : -1L;
            // Pages of newer items carry no keys of their own.
            dataSource.loadRange(accountLogin, loginId, data -> emitWithoutCursor(callback, data));
            return;
        } else if (load_more) {
            //загрузка старых данных
            long key = params.getKey();
            // The key is non-null here because null keys returned earlier; older items are fetched
            // after it, up to the load size.
            dataSource.loadRangeWithLimit(accountLogin, key, limit, newData -> emitWithPrevCursor(callback, newData));
            return;
        }

        // Only the refresh key -10 reaches the recent-items load.
        if (params.getKey() != -10L) return;

        List<Identifiable> result = dataSource.getRecentItems(accountLogin);
        // Recent items give only a next key, their last id, so appends continue from the oldest
        // shown item.
        Long nextKey = !result.isEmpty() ? result.get(result.size() - 1).getId() : null;
        callback.onResult(new PageSource.Result.Page<>(result, null, nextKey));
    }
}
