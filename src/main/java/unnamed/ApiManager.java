/*
 * Runs a single background worker that drains a queue of DataLoader tasks against the endpoint
 * ApiPointScanner ranks best, and also resolves the install referral, caches server logo bitmaps
 * in memory and on disk, and turns stored app-link JSON into key/value pairs. getInstance or init
 * builds the singleton, and attachContext starts the "Api" thread. That thread runs refresh once:
 * it resolves the referral, dispatches the matching loaders, schedules labels and then blocks in
 * runLoop. Any thread adds work through enqueue or loadIcon, which append to pendingTasks and
 * notify its monitor. The worker moves each batch into activeTasks and runs it, marking failing
 * points bad.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.UrlQuerySanitizer;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.syronix.finteza.FintezaConnect;
import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.R;
import net.syronix.metatrader4.network.WhiteLabelsLoader;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;
import net.syronix.metatrader4.types.AccountRecord;
import net.syronix.metatrader4.types.ServerRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
    /**
     * dispatchStage only ever picks DECODE or DOWNLOADS, and both take the same branch; UNRESOLVED
     * does nothing.
     */
    enum LoadStage {
        UNRESOLVED, DOWNLOADS, DECODE
    }

    private static final Object lock = new Object();
    /**
     * Its monitor guards the queue and is also the worker's wait/notify object, so every producer
     * must notify it after adding.
     */
    private static final Vector<DataLoader> pendingTasks = new Vector<>();
    /**
     * The worker's current batch. Tasks that found no point stay at its front for the next batch.
     */
    private static final Vector<DataLoader> activeTasks = new Vector<>();
    /**
     * Icon loaders that are queued or in flight; loadIcon checks it to drop an equal request, and
     * handleStream removes the loader when done.
     */
    private static final Vector<DataLoader> finishedTasks = new Vector<>();
    /**
     * Keyed by full path (icon directory + name + optional "_64"), not by bare name; its own
     * monitor also covers writing icon files in saveIcon.
     */
    private static final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Bare names whose download got a null stream or non-200 code; loadIcon skips them until
     * clearLoadState.
     */
    private static final HashSet<String> loadedIcons = new HashSet<>();
    private static final HashSet<String> loadingIcons = new HashSet<>();
    private static ApiManager instance;
    /**
     * Static but reassigned by every construction; getIcon returns null while it is null.
     */
    private static String iconDirectory = null;
    private static String referralTag;
    private AgentConfig settingsHelper;
    private final ApiPointScanner dataStore;
    private Context appContext;
    private List<Pair<String, String>> applinkData;
    private volatile boolean running;
    /**
     * Result of fetchReferral; only read by dispatchStage to pick the stage.
     */
    private boolean referralDetected;
    private Thread worker;

    private ApiManager(Context context) {
        appContext = null;
        applinkData = null;
        running = false;
        dataStore = new ApiPointScanner(context);

        // Must be assigned before attachContext below, because attachContext hands this Runnable
        // to the new worker thread.
        workerLoop = new Runnable() {
            @Override
            public void run() {
                // If the application is not loaded yet, run returns and the thread ends; worker
                // stays non-null, so attachContext starts no second thread.
                if (MT4Application.isLoaded()) {
                    refresh();
                }
            }
        };

        // A null context only logs; the instance then has no worker until attachContext gets a
        // real context.
        if (context == null) {
            Journal.add("Api", "initialization failed");
        }

        StringBuilder path = CrashPaths.getLogoDir();
        iconDirectory = path != null ? path.toString() : null;
        if (context != null) {
            attachContext(context);
        }
        Publisher.subscribe(32766, launchListener);
    }

    /**
     * Returns null with no context or on IllegalArgumentException, and defaultValue when the
     * package manager, package name or installer is missing. It maps the Play Store installer
     * package to "google-play" and returns any other installer package as it is; e.g. a sideloaded
     * APK with no installer gives "external-apk" when called from useExternalReferral.
     */
    private String getInstallerName(String defaultValue) {
        if (appContext == null) {
            return null;
        }
        try {
            PackageManager packageManager = appContext.getPackageManager();
            if (packageManager == null) {
                return defaultValue;
            }
            String appName = appContext.getPackageName();
            if (appName == null) {
                return defaultValue;
            }
            String installer = packageManager.getInstallerPackageName(appName);
            if (installer == null) {
                return defaultValue;
            }
            if ("com.android.vending".equals(installer)) {
                return "google-play";
            }
            return installer;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static ApiManager getInstance() {
        return getInstance(null);
    }

    /**
     * The context only matters on the first call; later contexts are ignored. Calling before init
     * creates an instance without context.
     */
    public static ApiManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ApiManager(context);
            }
            return instance;
        }
    }

    /**
     * A missing timestamp defaults to 0, so the elapsed time is huge and labels count as expired
     * on a first run.
     */
    private static long getLastUpdateElapsed() {
        long lastUpdate = Settings.getLong("Labels.LastUpdateTime", 0);
        return System.currentTimeMillis() - lastUpdate;
    }

    public static void init(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ApiManager(context);
            }
        }
    }

    /**
     * Safe to call again. It replaces the context and rebuilds settingsHelper, but hasHandler
     * keeps installListener from being subscribed twice and the worker thread is started only
     * once. App links are reloaded each time.
     */
    private boolean attachContext(Context context) {
        if (context == null) {
            return false;
        }
        appContext = context;
        settingsHelper = AgentConfig.create(settingsHelper, context);
        if (!Publisher.hasHandler(1009, installListener)) {
            Publisher.subscribe(1009, installListener);
        }
        dataStore.attachContext(appContext);

        if (worker == null) {
            worker = new Thread(workerLoop);
            worker.setName("Api");
            worker.start();
        }

        loadAppLinks();
        return true;
    }

    private void loadAppLinks() {
        applinkData = readAppLinkData();
    }

    /**
     * Looks in the memory cache, then decodes the file on disk, and otherwise queues a download
     * and returns null; the caller gets the bitmap on a later call after saveIcon has stored it.
     * Example: name "abc", is64 true, non-64-bit device gives key dir+"abc_64", the same name
     * saveIcon writes.
     */
    public static Bitmap getIcon(String name, boolean is64) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String path = iconDirectory;
        if (path == null) {
            return null;
        }

        path += name;
        if (is64 && !DisplayUtils.is64BitDevice()) {
            path += "_64";
        }
        // The file check and decode run under the same lock saveIcon holds while writing, so a
        // half-written file is never decoded.
        synchronized (bitmapCache) {
            Bitmap icon = bitmapCache.get(path);
            if (icon != null) {
                return icon;
            }
            File file = new File(path);
            if (file.exists()) {
                icon = BitmapFactory.decodeFile(path);
            }
            if (icon != null) {
                bitmapCache.put(path, icon);
                return icon;
            }
        }

        // fetch and save that icon
        loadIcon(name, is64);
        return null;
    }

    public static Bitmap getServerIcon(ServerRecord server, boolean is64) {
        if (server != null) {
            return getIcon(server.logo, is64);
        }
        return null;
    }

    /**
     * Returns false only for a null view or server; a missing bitmap still returns true with the
     * default drawable shown.
     */
    public static boolean setServerIcon(ImageView view, ServerRecord server, boolean is64) {
        if (view == null || server == null) {
            return false;
        }
        Bitmap icon = getServerIcon(server, is64);
        if (icon != null) {
            view.setImageBitmap(icon);
        } else {
            view.setImageResource(R.drawable.ic_server_default);
        }
        return true;
    }

    /**
     * Only nested objects and arrays are followed; scalar array elements are skipped, and an
     * element that throws JSONException is skipped without stopping the loop.
     */
    private void collectArrayLinks(JSONArray array, List<Pair<String, String>> result) {
        for (int i = 0; i < array.length(); i++) {
            try {
                Object element = array.get(i);
                if (element instanceof JSONObject) {
                    collectObjectLinks((JSONObject) element, result);
                    continue;
                }
                if (element instanceof JSONArray) {
                    collectArrayLinks((JSONArray) element, result);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    private void collectObjectLinks(JSONObject object, List<Pair<String, String>> result) {
        for (Iterator<String> keyIterator = object.keys(); keyIterator.hasNext();) {
            try {
                String key = keyIterator.next();
                Object conditionObj = object.get(key);
                if (conditionObj instanceof JSONObject) {
                    collectObjectLinks((JSONObject) conditionObj, result);
                } else if (conditionObj instanceof JSONArray) {
                    collectArrayLinks((JSONArray) conditionObj, result);
                } else {
                    String value = conditionObj.toString();
                    value = value.trim();
                    if (value.startsWith("http://")) {
                        value = value.substring(7);
                    } else if (value.startsWith("https://")) {
                        value = value.substring(8);
                    }
                    while (value.startsWith("/") || value.startsWith(":")) {
                        value = value.substring(1);
                    }
                    while (value.endsWith("/") || value.endsWith(":")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    result.add(new Pair<>(key, value));
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Order matters: fetchReferral must set referralDetected before restart reads it. runLoop
     * blocks for as long as running stays true.
     */
    private void refresh() {
        referralDetected = fetchReferral();
        restart();
        loadLabels(false, false);
        settingsHelper = AgentConfig.create(settingsHelper, appContext);
        runLoop();
    }

    /**
     * True whenever the installer is not the Play Store package, including a null installer; false
     * with no context, no package manager, or on IllegalArgumentException.
     */
    private boolean isSideloaded() {
        if (appContext == null) {
            return false;
        }
        boolean sideloaded = false;
        try {
            PackageManager packageManager = appContext.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            String installer = packageManager.getInstallerPackageName(appContext.getPackageName());
            sideloaded = !"com.android.vending".equals(installer);
        } catch (IllegalArgumentException ignored) {
        }
        return sideloaded;
    }

    /**
     * Returns the numeric "campaignid" query parameter, or Long.MIN_VALUE for empty input or a
     * missing or non-numeric value (Long.valueOf throws NumberFormatException for both). Example:
     * "utm_source=x&campaignid=42" gives 42.
     */
    private long parseCampaignId(String dataToParse) {
        if (TextUtils.isEmpty(dataToParse)) {
            return Long.MIN_VALUE;
        }
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseQuery(dataToParse);

        String source = sanitizer.getValue("utm_source");
        String campaign = sanitizer.getValue("utm_campaign");
        String campaignId = sanitizer.getValue("campaignid");
        TextUtils.equals(source, "(not set)");
        TextUtils.equals(campaign, "(not set)");
        long result = Long.MIN_VALUE;
        try {
            //noinspection ResultOfMethodCallIgnored
            result = Long.valueOf(campaignId);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * With no stored referral, or once "Preferential.Decoded" is set, it only makes sure
     * FintezaConnect has a confirmed uniq; otherwise it queues a ReferralDecodeLoader. It always
     * returns true, so dispatchStage always goes on to requestDefaultPromo.
     */
    private boolean handleReferral() {
        ReferralInfo referral = (ReferralInfo) Settings.getObject("Referral");
        if (referral == null || Settings.getBoolean("Preferential.Decoded", false)) {
            if (!FintezaConnect.isUniqConfirmed()) {
                FintezaHelper.resetState(appContext);
                FintezaHelper.initUniq(appContext);
            }
            return true;
        }
        enqueue(new ReferralDecodeLoader());
        return true;
    }

    /**
     * The first call stores the install time. Days are whole elapsed milliseconds divided by
     * 86,400,000, e.g. 3.5 days gives 3 and sets Day3 only. Each flag is set once and never
     * cleared here.
     */
    private void updateRetention() {
        long currentTime = System.currentTimeMillis();
        long installTime = Settings.getLong("Install.Time", -1);
        if (installTime < 0) {
            installTime = currentTime;
            Settings.putLong("Install.Time", installTime);
        }
        long retentionDays = (currentTime - installTime) / (24 * 60 * 60 * 1000);
        if (retentionDays >= 3 && !Settings.getBoolean("Retention.Day3", false)) {
            Settings.putBoolean("Retention.Day3", true);
        }
        if (retentionDays >= 7 && !Settings.getBoolean("Retention.Day7", false)) {
            Settings.putBoolean("Retention.Day7", true);
        }
    }

    public static void resetCookie(String cookie) {
        ApiPointScanner.setCookie(cookie);
        DataLoader.setSessionCookie(cookie);
    }

    public static void setReferralTag(String referral) {
        referralTag = referral;
    }

    /**
     * Idle: it asks the scanner to scan points and waits on pendingTasks. Busy: it moves the queue
     * into activeTasks and runs each task against the best point. A failed task on a point with a
     * non-zero id that needs no auth marks the point bad and is retried (i--) on the next best
     * point. Any other outcome calls onFinished, including a failure on point id 0.
     */
    private void runLoop() {
        running = true;
        updateRetention();
        dataStore.attachContext(appContext);

        loop:
        while (running) {
            synchronized (pendingTasks) {
                if (pendingTasks.size() > 0) {
                    moveQueuedTasks();
                } else {
                    dataStore.ensurePointsScanned();
                    try {
                        pendingTasks.wait();
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
            }

            LoadRequest point = dataStore.getBestPoint();
            // With no point it loops back, keeping activeTasks; if nothing new is queued it then
            // waits for a notify.
            if (point == null) continue;

            for (int i = 0; i < activeTasks.size(); i++) {
                DataLoader task = activeTasks.get(i);
                boolean loaded = task.execute(point, settingsHelper);
                boolean validPoint = point.getId() != 0;

                if (!loaded && validPoint && !task.isAuthRequired()) {
                    dataStore.markPointBad(point.getId());
                    i--;

                    point = dataStore.getBestPoint();
                    if (point == null) {
                        // Keep the unfinished tasks in activeTasks until a point exists.
                        activeTasks.subList(0, i + 1).clear();
                        continue loop;
                    }
                    synchronized (pendingTasks) {
                        // When offline it waits up to 3 minutes before the retry; any notify on
                        // pendingTasks, e.g. wakeWorker or a new task, ends the wait early.
                        if (!NetworkMonitor.isOnline()) {
                            try {
                                pendingTasks.wait(3 * 60 * 1000);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                } else {
                    task.onFinished();
                }
            }
            activeTasks.clear();
        }

        // Once running is false, every task left in any queue gets onFinished and is dropped.
        synchronized (pendingTasks) {
            finishAll(activeTasks);
            finishAll(pendingTasks);
            finishAll(finishedTasks);
        }
    }

    /**
     * A stored referral is reused without contacting the referrer service; the result is whether
     * its query is non-empty. Otherwise it connects, waits up to 10 s for the callback, and falls
     * back to an external referral on timeout or SecurityException. It then reads the result back
     * from Settings.
     */
    private boolean fetchReferral() {
        if (appContext == null) {
            return false;
        }

        // Read from preferences
        if (Settings.getObject("Referral") != null) {
            Object stored = Settings.getObject("Referral");
            return (stored instanceof ReferralInfo && !TextUtils.isEmpty(((ReferralInfo) stored).query));
        }

        final Semaphore referrerSemaphore = new Semaphore(0);
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(appContext).build();
        try {
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Code 0 reads the store referrer unless the app is sideloaded; codes 1 and 2
                    // fall back to the external referral; any other code stores nothing here.
                    switch (responseCode) {
                        case 0:
                            if (isSideloaded()) {
                                // Not from Google Play
                                useExternalReferral();
                            } else {
                                readReferrer();
                            }
                            break;
                        case 1:
                        case 2:
                            useExternalReferral();
                            break;
                    }
                    try {
                        referrerClient.endConnection();
                    } catch (IllegalArgumentException ignored) {
                    }
                    // Released after every setup callback, whatever the code, so tryAcquire below
                    // returns as soon as the callback has run.
                    referrerSemaphore.release();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }

                // A null query gives an empty map; a repeated parameter keeps its last value.
                private Map<String, String> parseQuery(String query) {
                    Map<String, String> result = new HashMap<>();
                    if (query == null) return result;

                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                    sanitizer.setAllowUnregisteredParamaters(true);
                    sanitizer.parseQuery(query);

                    List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
                    for (int idx = 0; idx < params.size(); idx++) {
                        UrlQuerySanitizer.ParameterValuePair param = params.get(idx);
                        result.put(param.mParameter, param.mValue);
                    }

                    return result;
                }

                // Stores the raw referrer string with both timestamps, the parsed campaign id and
                // type 0. A non-empty "ref_id" parameter is also passed to
                // FintezaHelper.setConfirmedUniq. installTime takes the referrer click timestamp.
                // On RemoteException it stores the external referral instead.
                private void readReferrer() {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        ReferralInfo referral = new ReferralInfo();
                        referral.query = response.getInstallReferrer();
                        Map<String, String> query = parseQuery(referral.query);
                        String version = query.get("ref_id");
                        FintezaHelper.flushState(appContext);
                        if (!TextUtils.isEmpty(version)) {
                            FintezaHelper.setConfirmedUniq(appContext, version);
                        }
                        referral.installBeginTime = response.getInstallBeginTimestampSeconds();
                        referral.installTime = response.getReferrerClickTimestampSeconds();
                        referral.campaignId = parseCampaignId(referral.query);
                        referral.type = 0;
                        Settings.putObject("Referral", referral);
                        FintezaEvents.installAppStore(referral.installBeginTime, referral.installTime, referral.query);
                    } catch (RemoteException ignored) {
                        useExternalReferral();
                    }
                }
            });
        } catch (SecurityException ignored) {
            useExternalReferral();
        }

        try {
            if (!referrerSemaphore.tryAcquire(1, 10000, TimeUnit.MILLISECONDS)) {
                useExternalReferral();
            }
        } catch (InterruptedException ignored) {
        }

        Object stored = Settings.getObject("Referral");
        boolean result = (stored instanceof ReferralInfo && !TextUtils.isEmpty(((ReferralInfo) stored).query));
        FintezaHelper.flushState(appContext);
        return result;
    }

    /**
     * Queues a LabeledServersLoader only when the preferential servers are not loaded and no
     * loader of that kind is active.
     */
    private void requestDefaultPromo() {
        if (!LabeledServersLoader.isPreferentialLoaded()) {
            if (!LabeledServersLoader.hasActiveLoaders()) {
                enqueue(new LabeledServersLoader());
            }
        }
    }

    /**
     * Icons are deduplicated by bare name through the two sets, then by an equal IconLoadTask
     * (same name and 64 flag) already in finishedTasks. A new loader goes into both finishedTasks
     * and pendingTasks, and the worker is notified.
     */
    public static void loadIcon(final String name, boolean is64) {
        if (loadingIcons.contains(name) || loadedIcons.contains(name)) {
            return;
        }

        loadingIcons.add(name);
        DataLoader loader = new IconLoadTask(name, is64, new IconLoadTask.IconLoadListener() {
            @Override
            public void markLoaded() {
                loadedIcons.add(name);
            }

            @Override
            public void clearLoading() {
                loadingIcons.remove(name);
            }
        });
        // pendingTasks is locked before finishedTasks; the order matters only if code elsewhere
        // also holds both monitors.
        synchronized (pendingTasks) {
            synchronized (finishedTasks) {
                for (int idx = 0; idx < finishedTasks.size(); idx++) {
                    if (loader.equals(finishedTasks.get(idx))) {
                        return;
                    }
                }
                finishedTasks.add(loader);
            }
            pendingTasks.add(loader);
            pendingTasks.notify();
        }
    }

    /**
     * Builds a synthetic query with type 4, e.g.
     * "utm_source=google-play&utm_campaign=external&utm_medium=organic". An unknown installer
     * gives utm_source "external-apk".
     */
    private void useExternalReferral() {
        FintezaHelper.flushState(appContext);
        String installer = getInstallerName("external-apk");
        String query = String.format("utm_source=%1$s&utm_campaign=external&utm_medium=organic", installer);
        ReferralInfo referral = new ReferralInfo();
        referral.query = query;
        referral.type = 4;
        Settings.putObject("Referral", referral);
    }

    /**
     * A new loader is first offered to each queued task through isDuplicateOf; only an unmerged loader
     * is appended. The worker is notified either way.
     */
    private static void enqueue(DataLoader loader) {
        if (loader == null) {
            return;
        }

        synchronized (pendingTasks) {
            for (int idx = 0; idx < pendingTasks.size(); idx++) {
                if (pendingTasks.get(idx).isDuplicateOf(loader)) {
                    pendingTasks.notify();
                    return;
                }
            }
            pendingTasks.add(loader);
            pendingTasks.notify();
        }
    }

    /**
     * Always queues, subject only to enqueue's duplicate merge.
     */
    public static void requestPromo(Short id, Publisher.KeyValue postObject) {
        enqueue(new LabeledServersLoader(id, postObject));
    }

    /**
     * force queues at once. Otherwise it queues only when more than 24 h (86,400,000 ms) have
     * passed since the last labels update, a terminal instance exists and no WhiteLabelsLoader
     * exists. Example: updated 25 h ago, terminal present, no loader: queued.
     */
    public static void loadLabels(boolean force, boolean critical) {
        if (force) {
            enqueue(new WhiteLabelsLoader(force, critical));
        } else {
            boolean expired = getLastUpdateElapsed() > 24 * 60 * 60 * 1000;
            boolean required = TerminalInstance.getInstance() != null && !WhiteLabelsLoader.hasInstances();
            if (expired && required) {
                enqueue(new WhiteLabelsLoader(force, critical));
            }
        }
    }

    /**
     * Same rules as loadLabels, but the loader also carries id and postObject.
     */
    public static void loadLabelsWithCallback(boolean force, boolean critical, Short id, Publisher.KeyValue postObject) {
        if (force) {
            enqueue(new WhiteLabelsLoader(force, critical, id, postObject));
        } else {
            boolean expired = getLastUpdateElapsed() > 24 * 60 * 60 * 1000;
            boolean required = TerminalInstance.getInstance() != null && !WhiteLabelsLoader.hasInstances();
            if (expired && required) {
                enqueue(new WhiteLabelsLoader(force, critical, id, postObject));
            }
        }
    }

    /**
     * Always forced and non-critical, reporting through progress.
     */
    public static void requestLabelsCallback(WhiteLabelsLoader.LoadProgress progress) {
        enqueue(new WhiteLabelsLoader(true, false, progress));
    }

    /**
     * Wakes the worker from its idle wait or from the 3-minute offline wait.
     */
    public static void wakeWorker() {
        synchronized (pendingTasks) {
            pendingTasks.notify();
        }
    }

    /**
     * The tag becomes the first account's login when a terminal exists; otherwise the previous tag
     * is kept. App links are reloaded only if the singleton already exists; none is created here.
     */
    public static void refreshAccount() {
        TerminalInstance instance = TerminalInstance.getInstance();
        if (instance != null) {
            setReferralTag(getAccountLogin(instance));
        }

        FintezaEvents.runStart(referralTag);

        ApiManager instance1 = ApiManager.instance;
        if (instance1 != null) {
            instance1.loadAppLinks();
        }
    }

    private void finishAll(Vector<DataLoader> queue) {
        for (int idx = 0; idx < queue.size(); idx++) {
            DataLoader task = queue.get(idx);
            task.onFinished();
        }
        queue.clear();
    }

    /**
     * Appends pending tasks after any left-over active tasks, keeping their order. The caller
     * already holds pendingTasks, and the nested lock is reentrant.
     */
    private void moveQueuedTasks() {
        synchronized (pendingTasks) {
            int oldSize = activeTasks.size();
            activeTasks.setSize(oldSize + pendingTasks.size());

            for (int idx = 0; idx < pendingTasks.size(); idx++) {
                activeTasks.set(idx + oldSize, pendingTasks.get(idx));
            }
            pendingTasks.clear();
        }
    }

    private Runnable workerLoop;

    /**
     * Returns null when the setting is empty. On a JSON syntax error only the constructor can
     * throw, so the result is an empty list, not null.
     */
    private List<Pair<String, String>> readAppLinkData() {
        String ruleSet = Settings.getString("Preferential.AlAppLinkData", "");
        if (ruleSet == null || TextUtils.isEmpty(ruleSet)) {
            return null;
        }
        List<Pair<String, String>> result = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(ruleSet);
            collectObjectLinks(json, result);
        } catch (JSONException ignored) {
            Journal.debug("Applink syntax error");
        }
        return result;
    }

    public static AccountRecord getCurrentAccount() {
        TerminalInstance terminal = TerminalInstance.getInstance();
        return terminal.accountsGet(terminal.getConnectedAccount());
    }

    /**
     * Returns the login of the first listed account, or null when the list is empty or its first
     * entry is null.
     */
    private static String getAccountLogin(TerminalInstance terminal) {
        List<AccountRecord> accounts = new LinkedList<>();
        terminal.accountsGet(accounts);
        if (accounts.size() > 0) {
            AccountRecord account = accounts.get(0);
            if (account != null) {
                return String.valueOf(account.login);
            }
        }
        return null;
    }

    public void dispatchStage() {
        LoadStage loadStage;
        if (referralDetected) {
            loadStage = LoadStage.DECODE;
        } else {
            loadStage = LoadStage.DOWNLOADS;
        }

        switch (loadStage) {
            case UNRESOLVED:
                break;
            case DECODE:
            case DOWNLOADS:
                if (handleReferral()) {
                    requestDefaultPromo();
                }
                break;
        }
    }

    public void restart() {
        dispatchStage();
    }

    /**
     * Lets icons that failed, or are still marked as loading, be requested again.
     */
    public void clearLoadState() {
        if (loadingIcons != null) {
            loadingIcons.clear();
        }
        if (loadedIcons != null) {
            loadedIcons.clear();
        }
    }

    /**
     * Re-runs the stage dispatch and wakes the worker so any newly queued loaders run.
     */
    private final ScreenNavigator launchListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int what, int reasonCode, Object payload) {
            dispatchStage();
            synchronized (pendingTasks) {
                pendingTasks.notify();
            }
        }
    };
    /**
     * Re-attaches the singleton with this instance's context, which re-reads settings and app
     * links.
     */
    private final ScreenNavigator installListener = new ScreenNavigator() {
        @Override
        public void navigateTo(int what, int reasonCode, Object payload) {
            ApiManager apiManager = ApiManager.getInstance();
            if (apiManager != null) {
                apiManager.attachContext(appContext);
            }
        }
    };

    /**
     * Downloads one logo PNG from the chosen point, writes it into the logo directory and decodes
     * it into bitmapCache.
     */
    private static class IconLoadTask extends DataLoader {
        private final IconLoadListener callback;
        private final String iconName;
        private final boolean wants64;

        public IconLoadTask(String name, boolean requested, IconLoadListener listener) {
            iconName = name;
            // A 64-bit device always asks for the "_64" image. On such a device saveIcon writes it
            // without the suffix, which matches the path getIcon builds there.
            wants64 = DisplayUtils.is64BitDevice() | requested;
            callback = listener;
        }

        /**
         * Loading is cleared first in all cases. Only a null stream or a non-200 code marks the
         * name loaded, which blocks retries; an empty name or no logo directory just returns.
         */
        private void saveIcon(InputStream response, int code) {
            callback.clearLoading();

            if (response == null || code != 200) {
                callback.markLoaded();
                return;
            }

            StringBuilder basePath = CrashPaths.getLogoDir();
            if (TextUtils.isEmpty(iconName) || basePath == null) {
                return;
            }

            // Example: "abc" requested as 64 on a non-64-bit device is saved as "abc_64"; on a
            // 64-bit device it is saved as "abc".
            String name = iconName + (!DisplayUtils.is64BitDevice() && wants64 ? "_64" : "");
            File file = new File(basePath.toString(), name);
            try {
                synchronized (bitmapCache) {
                    FileOutputStream fos = new FileOutputStream(file);
                    boolean success = copyStream(response, fos);
                    fos.close();
                    // A failed copy leaves the written file in place but nothing is cached or
                    // published.
                    if (success) {
                        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                        bitmapCache.put(file.getAbsolutePath(), image);
                        Publisher.publish(32759);
                        Journal.debug("WhiteLabels: icon(%s)", name);
                    }
                }
            } catch (FileNotFoundException ignored) {
                Journal.add("WhiteLabels", "Can't create icon file: %s", file.getAbsolutePath());
            } catch (IOException ignored) {
                Journal.add("WhiteLabels", "I/O error with icon file: %s[%s]", file.getAbsolutePath(), ignored.getMessage());
            }
        }

        /**
         * Copies in 1 KB chunks until read returns 0 or less. Returns false for a null argument or
         * an IOException during reading or writing.
         */
        private boolean copyStream(InputStream input, FileOutputStream output) {
            boolean success = false;
            if (input != null && output != null) {
                success = true;
                byte[] buffer = new byte[1024];
                int numRead;
                try {
                    while ((numRead = input.read(buffer)) > 0) {
                        output.write(buffer, 0, numRead);
                    }
                } catch (IOException ignored) {
                    Journal.add("WhiteLabels", "I/O error while writing file: %s", ignored.getMessage());
                    success = false;
                }
            }
            return success;
        }

        @Override
        public boolean equals(Object second) {
            return (second instanceof IconLoadTask)
                    && (TextUtils.equals(((IconLoadTask) second).iconName, iconName))
                    && (wants64 == ((IconLoadTask) second).wants64);
        }

        @Override
        public String getCommandName() {
            return "IconsLoader";
        }

        /**
         * Example: point URL "U", name "abc", wants64 true gives "Ucdn/mobile/logos/a/abc_64.png";
         * the first character of the name picks the subfolder.
         */
        @Override
        public String buildUrl(LoadRequest point) {
            String name = iconName;
            return String.format("%1$scdn/mobile/logos/", point.getUrl())
                    + name.charAt(0) + '/' + name + (wants64 ? "_64" : "") + ".png";
        }

        /**
         * Removing the task from finishedTasks lets the same icon be requested again.
         */
        @Override
        public void handleStream(InputStream input, int code) {
            saveIcon(input, code);
            synchronized (finishedTasks) {
                finishedTasks.remove(this);
            }
        }

        /**
         * Implemented in loadIcon to update loadedIcons and loadingIcons.
         */
        interface IconLoadListener {
            void markLoaded();

            void clearLoading();
        }
    }
}
