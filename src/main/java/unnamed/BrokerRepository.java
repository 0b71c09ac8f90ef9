/*
 * Keeps a cache of broker records keyed by company name and loads records by name or search text
 * on a single background thread. Each load is handed to the executor with a result-or-error
 * callback. fetchBroker reports any cached hit at once and then reports the first loaded match.
 * searchBrokers cancels the previous search before it submits a new one. Both merge loaded lists
 * into the shared map under the map's own lock.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.syronix.metatrader4.network.BrokerInfo;

public class BrokerRepository {
    private final Context context;
    /**
     * Guarded by locking the map itself; every read and write in this class does so. A later
     * record with the same company replaces the earlier one.
     */
    private final Map<String, BrokerInfo> brokers = new HashMap<>();

    /**
     * A single thread, so submitted loads run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only searchBrokers sets this, so fetchBroker loads are never cancelled by a newer request.
     */
    private Future<?> pendingSearch = null;

    public BrokerRepository(Context context) {
        this.context = context;
    }

    private <R> Future<?> submitTask(Callable<R> call, ResultOrErrorCallback<R> callback) {
        return executor.submit(new CallbackTask<>(call, callback));
    }

    private void cacheBrokers(List<BrokerInfo> brokerInfoList) {
        synchronized (brokers) {
            for (BrokerInfo brokerInfo : brokerInfoList) {
                brokers.put(brokerInfo.getCompany(), brokerInfo);
            }
        }
    }

    /**
     * A null callback makes the call a no-op and nothing is loaded. Otherwise the callback can
     * succeed twice: first with the cached record, then with the loaded one.
     */
    public void fetchBroker(String name, ResultOrErrorCallback<BrokerInfo> callback) {
        if (callback == null) {
            return;
        }

        // Report the cached entry first, then the freshly loaded one
        BrokerInfo result;
        synchronized (brokers) {
            result = brokers.get(name);
        }
        if (result != null) {
            callback.onSuccess(result);
        }

        ResultOrErrorCallback<List<BrokerInfo>> listCallback = new ResultOrErrorCallback<List<BrokerInfo>>() {
            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<BrokerInfo> result) {
                // A null or empty list reports success with null, even after a cached hit was
                // already reported. The whole list is cached, but only its first element is
                // reported.
                BrokerInfo broker = null;
                if (result != null) {
                    cacheBrokers(result);
                    if (!result.isEmpty()) {
                        broker = result.get(0);
                    }
                }
                callback.onSuccess(broker);
            }
        };

        BrokerInfoLoader loader = new BrokerInfoLoader(context, name);
        submitTask(loader, listCallback);
    }

    public void searchBrokers(String request, ResultOrErrorCallback<List<BrokerInfo>> callback) {
        if (callback == null) {
            return;
        }
        // A null or empty query returns a new empty list at once, leaving the pending search and
        // the cache untouched.
        if (request == null || request.isEmpty()) {
            callback.onSuccess(new ArrayList<>());
            return;
        }

        if (pendingSearch != null) {
            // cancel(true) also interrupts the previous search if it is already running.
            pendingSearch.cancel(true);
        }

        ResultOrErrorCallback<List<BrokerInfo>> runnableCallback = new ResultOrErrorCallback<List<BrokerInfo>>() {
            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<BrokerInfo> result) {
                cacheBrokers(result);
                callback.onSuccess(result);
            }
        };
        BrokerInfoLoader loader = new BrokerInfoLoader(context, request);
        // Kept so that the next call can cancel this search.
        pendingSearch = submitTask(loader, runnableCallback);
    }
}
