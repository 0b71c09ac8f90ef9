/*
 * Holds the server list for the server picker and a loading flag, both exposed as LiveData. Filter
 * text shorter than three characters shows the terminal's stored servers. Longer text schedules a
 * broker search 300 ms later, and each new change cancels the search still waiting. Search results
 * become one item per broker server and, in demo mode, are narrowed by isValidServer. currentQuery
 * ties each result to the text that requested it, so only the newest text's answer is posted.
 */
package net.syronix.metatrader4.ui.accounts;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.syronix.metatrader4.network.BrokerInfo;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.tools.ExceptionHandler;
import net.syronix.metatrader4.types.ServerRecord;

import unnamed.BrokerRepository;
import unnamed.BrokerServerItem;
import unnamed.ItemDescriptor;
import androidx.lifecycle.MutableLiveData;
import unnamed.ResultOrErrorCallback;
import unnamed.ServerItem;

public class ServerListViewModel extends ViewModel {
    /**
     * The search waiting on handler, kept so the next filter change can cancel it.
     */
    private Runnable pendingSearch = null;
    /**
     * Volatile, so the comparison in onSuccess sees the newest query even if the callback runs on
     * another thread.
     */
    private volatile String currentQuery = null;
    /**
     * Set by the fragment and passed to buildServerList as showOnlyOpen.
     */
    private boolean demoMode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BrokerRepository repository;
    private final MutableLiveData<List<ServerItem>> servers = new MutableLiveData<>();
    private final MutableLiveData<String> filter = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    public ServerListViewModel(BrokerRepository repository) {
        this.repository = repository;
    }

    /**
     * Sets the loading flag before the request so the view can show progress; both callback paths
     * clear it again, except a result for an outdated query, which is dropped and left to the newer one.
     */
    private void beginFetch(final String searchText) {
        loading.postValue(true);
        fetchBrokers(searchText);
    }

    private void fetchBrokers(final String accountText) {
        ResultOrErrorCallback<List<BrokerInfo>> callback = new ResultOrErrorCallback<>() {
            @Override
            public void onError(Exception e) {
                ExceptionHandler.reportException(e);
                loading.postValue(false);
            }

            @Override
            public void onSuccess(List<BrokerInfo> brokers) {
                // A reply for text that is no longer current is dropped, so a slow reply cannot
                // overwrite a newer list. Example: after typing abc and then abcd, a late abc
                // result is discarded.
                if (!accountText.equals(currentQuery)) {
                    return;
                }
                // isInternalBroker decides whether the fixed internal entry is appended.
                List<ServerItem> list = buildServerList(brokers, demoMode, isInternalBroker(accountText));
                servers.postValue(list);
                loading.postValue(false);
            }
        };

        repository.searchBrokers(accountText, callback);
    }

    private List<ServerItem> buildServerList(List<BrokerInfo> brokers, boolean showOnlyOpen, boolean addSpecial) {
        List<ServerItem> list = new ArrayList<>();

        for (BrokerInfo brokerInfo : brokers) {
            // Brokers marked limitedAccess and brokers with no server list contribute no items.
            if (brokerInfo.limitedAccess) {
                continue;
            }
            List<ItemDescriptor> servers = brokerInfo.getServers();
            if (servers == null) {
                continue;
            }
            for (ItemDescriptor server : servers) {
                BrokerServerItem t = new BrokerServerItem(server, brokerInfo.getCompany(),
                        brokerInfo.website, brokerInfo.logoHash);
                list.add(t);
            }
        }

        // The fixed entry is added only if the terminal already stores a server under that name.
        // Its company, website and logo are taken from that stored record.
        if (addSpecial) {
            TerminalServers terminalServers = TerminalInstance.getInstance();
            if (terminalServers != null) {
                ServerRecord serverRecord = terminalServers.serversFind("MQDev-Pokemon");
                if (serverRecord != null) {
                    ItemDescriptor server = new ItemDescriptor(
                            "MQDev-Pokemon",
                            Collections.singletonList("192.168.6.171:449"),
                            1,
                            "100",
                            "forex,USD",
                            10000);
                    BrokerServerItem t = new BrokerServerItem(server,
                            serverRecord.name,
                            serverRecord.website,
                            serverRecord.logo);
                    list.add(t);
                }
            }
        }

        // Every item built above is a BrokerServerItem, so the cast holds. Example: a broker with
        // two servers, one with count 0, yields two items, but only one in demo mode.
        if (showOnlyOpen) {
            List<ServerItem> filtered = new ArrayList<>();
            for (ServerItem t : list) {
                if (isValidServer(((BrokerServerItem) t).getServer())) {
                    filtered.add(t);
                }
            }
            list = filtered;
        } else {
            list = new ArrayList<>(list);
        }
        return list;
    }

    private boolean isValidServer(ItemDescriptor server) {
        String encoding = server.getSubtitle();
        // A server passes when its count is nonzero and its subtitle is non-null and non-empty.
        return server.getCount() != 0 && encoding != null && !encoding.isEmpty();
    }

    private boolean isInternalBroker(String accountText) {
        String lowerCaseText = accountText.toLowerCase(Locale.ROOT);
        // Matches either fixed name, regardless of case.
        return lowerCaseText.equalsIgnoreCase("MQDev-Pokemon") ||
                lowerCaseText.equalsIgnoreCase("MQDev");
    }

    /**
     * Posts a list built from the terminal's stored servers, skipping hidden ones. Without a
     * terminal instance it returns early and posts nothing.
     */
    public void loadLocalServers() {
        TerminalServers terminalServers = TerminalInstance.getInstance();
        if (terminalServers == null) {
            return;
        }

        List<ServerRecord> list = new ArrayList<>();
        terminalServers.filterServers("", list, false);

        List<ServerItem> servers = new ArrayList<>();
        for (ServerRecord server : list) {
            if (server.isHidden()) {
                continue;
            }
            ServerItem t = new ServerItem(
                    server.name,
                    server.company,
                    server.website,
                    server.logo);
            servers.add(t);
        }
        this.servers.postValue(servers);
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    public void onFilterChanged(String text) {
        String oldText = filter.getValue();
        // Null text compares as empty. Unchanged text returns before the pending search is
        // touched.
        if ((text == null ? "" : text).equals(oldText)) {
            return;
        }
        filter.postValue(text);
        currentQuery = text;
        // Any queued search is cancelled first, so only the latest text can start a fetch.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }

        // Short or null text clears the loading flag and shows stored servers right away.
        if (!isQueryLongEnough(text)) {
            loading.postValue(false);
            loadLocalServers();
        } else {
            final String searchText = text;
            pendingSearch = () -> beginFetch(searchText);
            // Keystrokes less than 300 ms apart keep replacing the queued search, so a burst of
            // typing triggers one fetch.
            handler.postDelayed(pendingSearch, 300);
        }
    }

    /*
     * Server list
     */
    public LiveData<List<ServerItem>> getServers() {
        return servers;
    }

    public boolean isQueryLongEnough(String filter) {
        // Example: ab is too short, abc passes, and null never passes.
        return filter != null && filter.length() >= 3;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }
}
