/*
 * Finds the fastest reachable API point among thirteen numbered candidates and publishes it.
 * ensurePointsScanned starts a background scan only while no points are held. runScan checks each
 * candidate with one HEAD request and times a second one, keeping those that answer with the
 * expected service header. It hands them to storePoints, which sorts, persists and applies the
 * best one, and then scheduleRescan saves the next rescan time. The points list, the scan thread
 * reference and the shared cookie tie these steps together, and markPointBad later reorders the
 * list without a new scan.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;

/**
 * 扫描 API Point 列表，按 ping 排序并选出最优的 API Point
 */
public class ApiPointScanner {
    /**
     * Shared by all instances and read at the start of each ping; setCookie maps null to an empty
     * string, so it is never null.
     */
    private static volatile String cookie = "";
    /**
     * Sorted scan results. The list stays empty until a scan finishes, and startScan refuses to
     * run while it has entries.
     */
    private ArrayList<LoadRequest> points = new ArrayList<>(13);
    /**
     * Fallback with id 0 that getBestPoint returns when no scanned point qualifies; applyBestPoint
     * skips it because of that id.
     */
    private final DefaultPoint defaultPoint = new DefaultPoint();
    /**
     * Any entry with ping -1 sorts ahead of the others, and the rest ascend by ping: pings 40, -1
     * and 12 order as -1, 12, 40. The subtraction stays small because measured pings are clamped
     * to 1..10000 and a marked point gets 1000.
     */
    Comparator<LoadRequest> pointComparator = new Comparator<LoadRequest>() {
        @Override
        public int compare(LoadRequest request1, LoadRequest request2) {
            if (request1.getPing() != request2.getPing()) {
                if (request1.getPing() == -1) {
                    return -1;
                }
                if (request2.getPing() == -1) {
                    return 1;
                }
            }
            return request1.getPing() - request2.getPing();
        }
    };
    private AgentConfig agentConfig;
    /**
     * Non-null while a scan runs; storePoints clears it when the scan ends, so startScan can run
     * again.
     */
    private Thread scanThread = null;

    public ApiPointScanner(Context context) {
        attachContext(context);
        // Returns early when the stored rescan time is not later than the time since boot; a
        // missing value reads as -1 and also returns early.
        if (Settings.getLong("MQAPI.Points.Rescan", -1L) <= SystemClock.elapsedRealtime()) {
            return;
        }
        Settings.getObject("MQAPI.Points.Store");
    }

    /**
     * 检查是否是 API 服务 - 在返回值的 Header里
     *
     * @param connection HttpURLConnection Object
     * @return boolean
     */
    private boolean isApiService(HttpURLConnection connection) {
        // 这里匹配返回的 X-Service 头
        if (connection == null) {
            return false;
        }
        // Only a header exactly equal to the expected service name counts (the match is
        // case-sensitive), and a missing header gives false.
        String xService = connection.getHeaderField("X-Service");
        if (xService != null && xService.compareTo("MQL5 API") == 0) {
            return true;
        }
        return false;
    }

    /**
     * 搜索最优的 API Point，设置api
     */
    private void applyBestPoint() {
        LoadRequest bestPoint = getBestPoint();
        // Id 0 marks the default point, so nothing is published or saved when no scanned point
        // qualifies.
        if (bestPoint.getId() != 0) {
            FintezaConnect.setApiPoint(bestPoint.getUrl(), bestPoint.getPing());
            Settings.putString("mql5.cdn.api.point", bestPoint.getUrl());
        }
    }

    /**
     * 开始扫描
     */
    private synchronized void startScan() {
        // Blocks a second scan while one runs, and blocks rescanning once results exist.
        if (this.scanThread != null || this.points.size() > 0) {
            return;
        }
        this.scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ApiPointScanner.this.runScan();
            }
        }, "ApiScan");
        this.scanThread.start();
    }

    /**
     * 扫描线程 runnable
     * 遍历所有 ApiPoint,依次 ping
     */
    private void runScan() {
        int i;
        Journal.debug("Api begin scan");
        ArrayList<LoadRequest> storedPointList = new ArrayList();
        // Candidates are ids 1 to 13, pinged one after another, so slow points add up their
        // timeouts.
        for (i = 1; i <= 13; i++) {
            LoadRequest point = new LoadRequest(i);
            boolean ok = pingPoint(point);
            boolean hasPing = point.getPing() != -1;
            // Kept only if pingPoint succeeded and left a real ping; error statuses and wrong
            // headers drop the point.
            if (!ok || !hasPing) {
                Journal.debug("Point=" + point.getUrl() + ", bad ping");
            } else {
                storedPointList.add(point);
                Journal.debug("Point=" + point.getUrl() + ", ping=" + point.getPing());
            }
        }
        Journal.debug("Api end scan");
        // storePoints sorts this list in place, so scheduleRescan receives it already sorted.
        storePoints(storedPointList);
        scheduleRescan(storedPointList);
    }

    /**
     * 下次 rescan 时间,14天-30天
     *
     * @param sztBestResult int
     * @return long
     */
    private static long rescanDelay(int sztBestResult) {
        // Delays are in milliseconds. A best ping above 200 waits 14 days, 51 to 200 waits 20
        // days, 1 to 50 waits 30 days, and zero or less gets 14 days. For a best ping of 35 the
        // result is 2592000000.
        if (sztBestResult > 200) {
            return 1209600000L;
        }
        if (sztBestResult > 50) {
            return 1728000000L;
        }
        if (sztBestResult > 0) {
            return 2592000000L;
        }
        return 1209600000L;
    }

    /**
     * 创建一个 Http 连接对象并配置
     *
     * @param sztConnectMethod String
     * @param strCookie        String
     * @param strUrl           String
     * @return HttpURLConnection
     * @throws ProtocolException     ProtocolException
     * @throws MalformedURLException MalformedURLException
     */
    private HttpURLConnection openConnection(String sztConnectMethod, String strCookie, String strUrl) throws ProtocolException, MalformedURLException {
        // The factory may return null, which pingPoint and measurePing treat as a failed ping.
        HttpURLConnection connection = ConnectionFactory.open(new URL(strUrl));
        if (connection == null) {
            return null;
        }
        connection.setConnectTimeout(9000);
        connection.setReadTimeout(3000);
        // Caching is off so every HEAD request reaches the server and the timing stays real.
        connection.setUseCaches(false);
        connection.setRequestMethod(sztConnectMethod);
        if (this.agentConfig != null) {
            String sztUserAgent = this.agentConfig.appVersion;
            // The User-Agent is set only when the config holds a version; header values go through
            // HeaderEncoder first.
            if (!TextUtils.isEmpty(sztUserAgent)) {
                connection.setRequestProperty("User-Agent", HeaderEncoder.encode(sztUserAgent));
            }
        }
        // Only a null cookie leaves the header off.
        if (strCookie != null) {
            connection.setRequestProperty("Cookie", HeaderEncoder.encode(strCookie));
        }
        return connection;
    }

    /**
     * Ping 指定 Point
     *
     * @param loadRequest LoadRequest
     * @return boolean
     */
    private boolean pingPoint(LoadRequest loadRequest) {
        if (loadRequest == null) {
            return false;
        }
        // 获得 point url
        String strUrl = loadRequest.getUrl();
        // Snapshot of the shared cookie, so one ping uses a single value even if setCookie runs
        // meanwhile.
        String ckie = ApiPointScanner.cookie;
        // 生成 Cookie
        String strKey = this.agentConfig.buildParams(ckie);
        // Without a device id, a version or a URL, the point is rejected before any network
        // traffic and its ping is left untouched.
        if (TextUtils.isEmpty(this.agentConfig.deviceId) || TextUtils.isEmpty(this.agentConfig.appVersion) || TextUtils.isEmpty(strUrl)) {
            return false;
        }
        int nPing = 0;
        boolean hasResult = false;
        try {
            HttpURLConnection connection = openConnection("HEAD", strKey, strUrl);
            if (connection == null) {
                return false;
            }
            // This first request only checks for status 200; any other status sets ping -1.
            if (connection.getResponseCode() != 200) {
                nPing = -1;
                loadRequest.setPing(nPing);
                connection.disconnect();
                return false;
            }
            int i2 = 0;
            // Runs exactly once. Each pass opens a fresh timed request through measurePing and
            // stores its result, including -1.
            while (i2 < 1) {
                nPing = measurePing(strKey, strUrl);
                loadRequest.setPing(nPing);
                if (nPing != -1) {
                    hasResult = true;
                }
                i2++;
            }
            connection.disconnect();
            if (hasResult) {
                return true;
            }
            return false;
        } catch (IOException ioException) {
            loadRequest.setPing(-1);
        } catch (RuntimeException e) {
            loadRequest.setPing(-1);
        }
        return hasResult;
    }

    // 测量指定地址的 ping 值
    private int measurePing(String strKey, String strUrl) throws IOException {
        int i = 1;
        HttpURLConnection connection = openConnection("HEAD", strKey, strUrl);
        if (connection == null) {
            return -1;
        }
        try {
            // Timing starts before getResponseCode, which opens the connection, so the value
            // covers connecting plus the HEAD round trip.
            long longStartTime = System.nanoTime();
            if (connection.getResponseCode() != 200) {
                return -1;
            }
            long duration = (System.nanoTime() - longStartTime) / 1000000; // ms
            if (!isApiService(connection)) {
                return -1;
            }
            // Clamped to 1..10000 ms: 0 becomes 1 and 12000 becomes 10000, so a valid ping is
            // never 0 or -1.
            i = (int) Math.min(Math.max(1, duration), 10000);
            return i;
        } finally {
            connection.disconnect();
        }
    }

    public static void setCookie(String strCookie) {
        if (strCookie == null) {
            ApiPointScanner.cookie = "";
        } else {
            ApiPointScanner.cookie = strCookie;
        }
    }

    /**
     * Sorts in place and replaces the shared list. A non-empty result is persisted, while an empty
     * scan keeps the last stored list. It then republishes the best point and clears the thread
     * reference.
     */
    private synchronized void storePoints(ArrayList<LoadRequest> sortedPointList) {
        Collections.sort(sortedPointList, pointComparator);
        points = sortedPointList;
        if (sortedPointList.size() > 0) {
            Settings.putObject("MQAPI.Points.Store", sortedPointList);
        }
        applyBestPoint();
        scanThread = null;
    }

    private synchronized void scheduleRescan(ArrayList<LoadRequest> pointList) {
        // An empty scan writes no rescan time.
        if (pointList.size() == 0) {
            return;
        }
        // Starts from the first entry and keeps the lowest ping that is not -1; with pings 12 and
        // 40 the best is 12, giving a 30-day delay.
        int bestPing = pointList.get(0).getPing();
        for (LoadRequest point : pointList) {
            boolean hasPing = point.getPing() != -1;
            boolean hasMin = point.getPing() < bestPing;
            if (hasPing && hasMin) {
                bestPing = point.getPing();
            }
        }
        Settings.putLong("MQAPI.Points.Rescan", SystemClock.elapsedRealtime() + rescanDelay(bestPing));
    }

    public synchronized void ensurePointsScanned() {
        // Needs the same version and device id that pingPoint checks, so a scan is not started
        // that would reject every point.
        if (points.size() == 0 && !TextUtils.isEmpty(this.agentConfig.appVersion) && !TextUtils.isEmpty(this.agentConfig.deviceId)) {
            startScan();
        }
    }

    /**
     * Replaces the point with the given id by a new one with ping 1000, then re-sorts and
     * republishes. With id 3 at 20 ms and id 7 at 45 ms, marking 3 puts id 7 first. An unknown id
     * changes nothing but still rewrites storage.
     */
    public void markPointBad(int apiPointId) {
        LoadRequest marked = new LoadRequest(apiPointId);
        marked.setPing(1000);
        ArrayList<LoadRequest> storedPointList = new ArrayList();
        for (LoadRequest point : points) {
            if (point.getId() == marked.getId()) {
                storedPointList.add(marked);
            } else {
                storedPointList.add(point);
            }
        }
        storePoints(storedPointList);
    }

    public synchronized LoadRequest getBestPoint() {
        // Takes the first point in sorted order whose ping is not -1, skipping any -1 entries at
        // the front.
        for (int i = 0; i < points.size(); i++) {
            LoadRequest point = points.get(i);
            if (point.getPing() != -1) {
                return point;
            }
        }
        return defaultPoint;
    }

    public void attachContext(Context context) {
        if (context == null) {
            return;
        }
        // A null context keeps the current config; otherwise the old config and the new context go
        // to AgentConfig.create.
        agentConfig = AgentConfig.create(agentConfig, context);
    }

    /**
     * Id 0 placeholder whose URL is the default one from LoadRequest.getDefaultUrl.
     */
    private static class DefaultPoint extends LoadRequest {
        DefaultPoint() {
            super(0);
        }

        @Override
        public String getUrl() {
            return LoadRequest.getDefaultUrl();
        }
    }
}
