/*
 * Posts a signed, comma-joined list of saved and connected server names and hands the verified
 * broker list to native code. A long name list is sent over successive loader instances that share
 * one LoadProgress, which holds the next offset and the brokers gathered so far; only the last
 * chunk's response is applied. Applying means pruning saved servers, keeping the current server,
 * writing key=value text into a direct buffer and calling processLabels. Success stores the update
 * time and resets the backoff, and failures schedule a timed retry.
 */
package net.syronix.metatrader4.network;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalAccounts;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.terminal.TerminalNetwork;
import net.syronix.metatrader4.terminal.TerminalServers;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.tools.BrokerSignature;

import unnamed.GeoInfo;
import unnamed.BrokerJsonParser;
import unnamed.DataLoader;
import unnamed.ItemDescriptor;
import unnamed.BrokerSnapshot;
import unnamed.LoadRequest;
import unnamed.ApiManager;
import unnamed.ServerList;
import unnamed.CrashPaths;

public class WhiteLabelsLoader extends DataLoader {
    /**
     * Text is appended with put and the resulting position is passed as its size, so text beyond
     * the 512 KiB capacity makes put throw BufferOverflowException.
     */
    private final ByteBuffer buffer;
    private LoadProgress progress;
    private final boolean testMode;
    private final boolean forceReload;
    /**
     * Raised by every constructor and lowered in onFinished; hasInstances reports whether any
     * loader sits between those two points.
     */
    private static volatile int instanceCount = 0;
    private Short eventId;
    private Publisher.KeyValue callback;

    public WhiteLabelsLoader(boolean labels, boolean test) {
        buffer = ByteBuffer.allocateDirect(512 * 1024);
        forceReload = labels;
        testMode = test;
        instanceCount++;
    }

    /**
     * Nothing is written back when the saved list is null or empty or brokers is null; otherwise
     * the filtered list replaces the stored one. Example: saved A,B,C with brokers listing only A
     * and C stores A,C.
     */
    public static void filterSavedServers(List<BrokerInfo> brokers) {
        // remove saved server names that no loaded broker lists
        List<String> liveServers = ServerList.getSavedServers();
        if (liveServers != null && !liveServers.isEmpty() && brokers != null) {
            ListIterator<String> serversIt = liveServers.listIterator();
            while (serversIt.hasNext()) {
                String server = serversIt.next();
                boolean serverFound = false;
                for (BrokerInfo broker: brokers) {
                    for (ItemDescriptor serverItem: broker.getServers()) {
                        if (server.equals(serverItem.getName())) {
                            serverFound = true;
                            break;
                        }
                    }
                }

                if (!serverFound)
                    serversIt.remove();
            }
            ServerList.setSavedServers(liveServers);
        }
    }

    /**
     * Runs after a 404. With no root directory it retries later; otherwise it resets the server
     * list and calls native code with the buffer's current position as the size, because putting
     * an empty string adds no bytes.
     */
    private void loadEmptyLabels() {
        final StringBuilder path = CrashPaths.getRootDir();
        if (path == null) {
            Journal.add("WhiteLabel","Can't obtain terminal object. Labels loading scheduled");
            scheduleRetry(forceReload, testMode);
            return;
        }
        Journal.add("WhiteLabel","No actual servers, clearing...");
        ServerList.reset(true);
        buffer.put(("").getBytes(StandardCharsets.UTF_8));
        if (processLabels(buffer, buffer.position(), path.toString(), testMode)) {
            Settings.putLong("Labels.LastUpdateTime", System.currentTimeMillis());
            Settings.putLong("Labels.Backoff", 10_000);
        }
    }

    /**
     * Writes ten lines per server and repeats the broker's company, website, logo and access flag
     * for each of its servers, so a broker with two servers yields twenty lines. Null fields and a
     * version of 0 become empty values, and Locale.US keeps the formatting independent of the
     * device.
     */
    private String buildLabelsText(List<BrokerInfo> brokers) {
        StringBuilder response = new StringBuilder();

        for (BrokerInfo brokerInfo : brokers)
        for (ItemDescriptor server: brokerInfo.getServers()) {
            response.append(String.format(Locale.US, "company=%s\n", brokerInfo.getCompany()));
            response.append(String.format(Locale.US, "website=%s\n", brokerInfo.website != null ? brokerInfo.website : ""));
            response.append(String.format(Locale.US, "logo=%s\n", brokerInfo.logoHash != null ? brokerInfo.logoHash : ""));
            response.append(String.format(Locale.US, "limitedAccess=%s\n", brokerInfo.limitedAccess ? 1 : 0));
            response.append(String.format(Locale.US, "server=%s\n", server.getName()));
            response.append(String.format(Locale.US, "access=%s\n", TextUtils.join(",", server.getItems())));
            response.append(String.format(Locale.US, "flags=%s\n", server.getCount()));
            response.append(String.format(Locale.US, "leverage=%s\n", server.getIconUrl() == null ? "" : server.getIconUrl()));
            response.append(String.format(Locale.US, "group=%s\n", server.getSubtitle() == null ? "" : server.getSubtitle()));
            response.append(String.format(Locale.US, "deposit=%s\n", server.getVersion() == 0 ? "" : server.getVersion()));
        }

        return response.toString();
    }

    /**
     * Return saved and connected servers list
     */
    public static String getServerNames() {
        StringBuilder names = new StringBuilder();

        // add first saved servers
        List<ServerRecord> servers = new ArrayList<>();
        List<String> serverList = ServerList.getSavedServers();
        if (serverList != null && !serverList.isEmpty()) {
            for (String addedServerName : serverList) {
                names.append(TextUtils.isEmpty(names) ? "" : ",");
                names.append(addedServerName);
            }
        }
        // Usable terminal servers follow the saved ones and are skipped if already in the joined
        // text. Example: saved A,B plus usable B and C gives A,B,C, and then the fixed demo name.
        final TerminalServers terminalServers = TerminalInstance.getInstance();

        if (terminalServers != null && terminalServers.serversGet(servers)) {
            for (ServerRecord server : servers) {
                // A name that is already in the joined list is skipped.
                if (isServerUsable(server) && !Arrays.asList(names.toString().split(",")).contains(server.name)) {
                    names.append(TextUtils.isEmpty(names) ? "" : ",");
                    names.append(server.name);
                }
            }
        }

        // The fixed demo name is added unless an earlier step already added it, so the result is
        // never empty.
        if (!Arrays.asList(names.toString().split(",")).contains("SyroNix-Demo")) {
            names.append(TextUtils.isEmpty(names) ? "" : ",");
            names.append("SyroNix-Demo");
        }

        return names.toString();
    }

    private String getCurrentServer() {
        final TerminalNetwork terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            return terminal.getServerName();
        }
        return null;
    }

    /**
     * Lines are joined with no separator, so line breaks in the body are dropped. The reader uses
     * the platform default charset, and any read error returns null, which onResponse never passes
     * on to processing.
     */
    private String readStream(InputStream inputStream) {
        final StringBuilder streamData = new StringBuilder();
        try (final BufferedReader readResponse = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            do {
                line = readResponse.readLine();
                if (line != null) {
                    streamData.append(line);
                }
            } while (line != null);
        }
        catch (Exception ignored) {
            return null;
        }
        return streamData.toString();
    }

    /**
     * Needs a terminal instance. A named server is usable when it is the one fixed name checked
     * here, has a positive priority, or matches any stored account's server; null or empty names
     * never are.
     */
    private static boolean isServerUsable(ServerRecord server) {
        final TerminalAccounts accounts = TerminalInstance.getInstance();
        if (accounts == null)
            return false;

        if (server != null && !TextUtils.isEmpty(server.name)) {
            if ("MQDev-Pokemon".equals(server.name)) {
                return true;
            }

            if (server.priority > 0) {
                return true;
            }

            List<AccountRecord> accountRecords = new ArrayList<>();
            accounts.accountsGet(accountRecords);

            for (AccountRecord accountRecord : accountRecords) {
                if (accountRecord == null)
                    continue;

                if (Objects.equals(server.name, accountRecord.server)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean hasInstances() {
        return instanceCount != 0;
    }

    /**
     * Return TRUE if the given server name is listed by any loaded broker
     * or the name is empty
     */
    private boolean containsServer(List<BrokerInfo> brokers, String addedServer) {
        if (brokers == null)
            return false;

        // Counting an empty name as found keeps processResponse from adding anything to the saved
        // list when the terminal reports no current server.
        if (TextUtils.isEmpty(addedServer))
            return true;

        boolean serverFound = false;
        for (BrokerInfo brokerInfo : brokers) {
            if (brokerInfo == null)
                continue;

            for (ItemDescriptor serverInfo : brokerInfo.getServers()) {
                if (serverInfo == null)
                    continue;

                if (addedServer.equals(serverInfo.getName())) {
                    serverFound = true;
                    break;
                }
            }
        }
        return serverFound;
    }

    /**
     * Waits the stored backoff, 10 000 unless set otherwise, on a new Timer each time. Nothing
     * here grows the backoff, and success paths reset it to 10 000.
     */
    private static void scheduleRetry(boolean forceReload, boolean testMode) {
        // schedule retries for common request
        long backoff = Settings.getLong("Labels.Backoff", 10_000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ApiManager.loadLabels(forceReload, testMode);
            }
        }, backoff);
    }

    /**
     * The general message goes out only when an earlier load has already set the flag, so the
     * first load skips it. The event callback, when an id was given, fires on every call.
     */
    private void notifyLoaded() {
        boolean firstLoad = Settings.getBoolean("Preferential.LabelsLoaded", false);
        if(firstLoad) {
            Publisher.publish(8102);
        }
        if (eventId != null) {
            Publisher.publish(eventId, 0, 0, callback);
        }
        Settings.putBoolean("Preferential.LabelsLoaded", true);
    }

    /**
     * When the names exceed 1024 characters, cuts them at the last comma of the remaining text and
     * records where the next chunk starts. Example: 1500 characters with the last comma at 1480
     * sends characters 0 to 1479 and stores offset 1481. The next loader sharing this progress
     * recomputes the names, skips 1481 characters and sends the 19 that remain, and resets the
     * offset to 0 to mark the last chunk.
     */
    private String takeChunk(String servers) {
        if (progress != null)
            servers = servers.substring(progress.offset);

        if (servers.length() > 1024) {
            int pos = servers.lastIndexOf(",");
            if (progress == null)
                progress = new LoadProgress();
            progress.setOffset(pos + 1);

            return servers.substring(0, pos);
        }
        else
        if (progress != null)
            progress.setOffset(0);

        return servers;
    }

    /**
     * A missing root directory schedules a retry, but a parse failure only logs and returns, with
     * no retry.
     */
    private void processResponse(String response) {
        final StringBuilder path = CrashPaths.getRootDir();
        if (path == null) {
            Journal.add("WhiteLabel","Can't obtain terminal object. Labels loading scheduled");
            scheduleRetry(forceReload, testMode);
            return;
        }

        Journal.debug("WhiteLabel: Processing labels");

        GeoInfo weekendsInfo;
        // parse the response
        List<BrokerInfo> brokers;
        BrokerSnapshot data = new BrokerJsonParser().parseBrokers(response);
        if (data == null) {
            Journal.add("WhiteLabel", "Unexpected broker parsing error");
            return;
        }
        if ((weekendsInfo = data.serverInfo) != null) {
            TerminalInstance.setStatusCountry(weekendsInfo.country);
        }
        brokers = data.brokers;

        // Each chunk's response adds its brokers. While the offset is non-zero, the next chunk is
        // requested with the same progress and nothing is applied; the last chunk applies the
        // brokers from all chunks.
        if (progress != null) {
            progress.addBrokers(brokers);

            if (progress.offset != 0) {
                ApiManager.requestLabelsCallback(progress);
                return;
            }
            else
                brokers = progress.getBrokers();
        }

        // Pruning needs the full broker list, because saved names that appear only in other chunks
        // would otherwise be removed.
        filterSavedServers(brokers);

        // get current server from terminal
        String currentServer = getCurrentServer();
        if (!containsServer(brokers, currentServer)) {
            // keep the current server in the saved list
            ServerList.addServers(Collections.singletonList(currentServer));
            Journal.add("WhiteLabel",
                    "Your broker " + currentServer + " has changed their server name. The account is temporarily connected to the old address.");
        }

        // apply results
        buffer.put((buildLabelsText(brokers)).getBytes(StandardCharsets.UTF_8));
        // Only a true native result records the update time and resets the backoff; false
        // schedules another load.
        if (processLabels(buffer, buffer.position(), path.toString(), testMode)) {
            Settings.putLong("Labels.LastUpdateTime", System.currentTimeMillis());
            Settings.putLong("Labels.Backoff", 10_000);
        }
        else {
            scheduleRetry(forceReload, testMode);
        }
        Journal.add("WhiteLabel", "Labels request finished");
    }

    public native boolean processLabels(ByteBuffer data, int size, String path, boolean test);

    // DataLoader overrides
    @Override
    public int getConnectTimeout() {
        return 20000;
    }

    /**
     * The signature covers the unencoded names plus a code field that is not sent; only the names
     * are URL-encoded for the body.
     */
    @Override
    protected String getPostData() {
        String servers = getServerNames();

        servers = takeChunk(servers);

        String code = "mt4";
        String signRequest = String.format("servers=%s&code=%s", servers, code);
        String signature = new BrokerSignature().signHex(signRequest);

        try {
            servers = URLEncoder.encode(servers, "UTF-8");
        } catch (UnsupportedEncodingException excUtf) {
            // will not happen
        }

        return String.format("servers=%s&signature=%s", servers, signature);
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getCommandName() {
        return "WhiteLabelsLoader";
    }

    @Override
    public String buildUrl(LoadRequest loadRequest) {
        return "https://updates.example/public/mt4/network/mobile";
    }

    /**
     * A code of -1 returns without any notification. With no body, 304 marks the labels current
     * and resets the backoff, 404 clears them, and every such case publishes the status message
     * and then calls notifyLoaded. A body without headers is left unread. Otherwise the body is
     * applied only if it reads and its signature checks against the headers.
     */
    @Override
    public void onResponse(Map<String, List<String>> responseHeaders, InputStream inputStream, int responseCode) {
        if (responseCode == -1)
            return;

        if (inputStream == null) {
            Journal.debug("WhiteLabels: Request failed [" + responseCode + "]");
            if (responseCode == 304) {
                Settings.putLong("Labels.LastUpdateTime", System.currentTimeMillis());
                Settings.putLong("Labels.Backoff", 10_000);
                Journal.debug("WhiteLabels: All labels up to date");
            }
            else
            if (responseCode == 404) {
                String currentServer = getCurrentServer();
                if (currentServer != null)
                    Journal.add("WhiteLabel","Server " + currentServer + " no longer exists");
                loadEmptyLabels();
            }
            Publisher.publish(32760);
        }
        else {
            if (responseHeaders == null) {
                notifyLoaded();
                return;
            }

            String response = readStream(inputStream);
            if  (response != null &&
                 new BrokerSignature().checkSignature(responseHeaders, response)) {
                processResponse(response);
            }
        }
        notifyLoaded();
    }

    @Override
    public int getReadTimeout() {
        return 20_000;
    }

    @Override
    public void onFinished() {
        instanceCount--;
        Publisher.publish(32760);
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    /**
     * Shared by the loaders of one chunked request: brokers accumulate from each chunk's response,
     * and an offset of 0 means the last chunk has been sent.
     */
    public class LoadProgress {
        private List<BrokerInfo> brokers = new ArrayList<>();
        private int offset;

        public void addBrokers(List<BrokerInfo> brokers) {
            this.brokers.addAll(brokers);
        }

        public List<BrokerInfo> getBrokers() {
            return brokers;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    /**
     * Used for follow-up chunks, which continue from the given progress.
     */
    public WhiteLabelsLoader(boolean forceReload, boolean testMode, LoadProgress loadProgress) {
        this.buffer = ByteBuffer.allocateDirect(512 * 1024);
        this.forceReload = forceReload;
        this.testMode = testMode;
        this.progress = loadProgress;
        instanceCount++;
    }

    /**
     * notifyLoaded publishes the given event id and callback after each handled response.
     */
    public WhiteLabelsLoader(boolean forceReload, boolean testMode, Short eventId, Publisher.KeyValue callback) {
        this.buffer = ByteBuffer.allocateDirect(512 * 1024);
        this.forceReload = forceReload;
        this.testMode = testMode;
        this.eventId = eventId;
        this.callback = callback;
        instanceCount++;
    }
}
