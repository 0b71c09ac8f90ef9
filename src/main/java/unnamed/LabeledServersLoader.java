/*
 * Requests the preferred server list and attribution data from a fixed endpoint, parses the JSON
 * reply and publishes the outcome. handleStream treats a missing or unreadable reply as an empty
 * list. A parsed reply is stored as the labeled list and starts a labels load with the shortId and
 * listener from the second constructor. Every handleStream path ends in applyServers, which sets
 * Preferential.Loaded and publishes event 100 so waiting code learns the list is ready. A static
 * counter tracks loaders from the no-argument constructor until onFinished.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.syronix.metatrader4.MT4Application;
import net.syronix.metatrader4.terminal.Publisher;
import net.syronix.metatrader4.terminal.TerminalInstance;
import net.syronix.metatrader4.tools.Journal;
import net.syronix.metatrader4.tools.Settings;

public class LabeledServersLoader extends DataLoader {
    private static final AtomicInteger activeCount = new AtomicInteger();

    private String utmCampaign = "";
    private String utmSource = "";
    /**
     * Passed to ApiManager.loadLabelsWithCallback after a successful parse; both are null when the
     * no-argument constructor is used.
     */
    private Short shortId;
    private Publisher.KeyValue listener;
    private boolean counted;

    /**
     * Only this constructor increments the counter, and onFinished decrements it only for such loaders.
     */
    public LabeledServersLoader() {
        counted = true;
        activeCount.incrementAndGet();
    }

    /**
     * True while any counted loader has not yet reached onFinished.
     */
    public static boolean hasActiveLoaders() {
        return activeCount.get() != 0;
    }

    public static boolean isPreferentialLoaded() {
        return Settings.getBoolean("Preferential.Loaded", false);
    }

    /**
     * Any other LabeledServersLoader counts as a duplicate, whatever its shortId or listener.
     */
    @Override
    public boolean isDuplicateOf(DataLoader loader) {
        return loader instanceof LabeledServersLoader;
    }

    /**
     * The connect and read timeouts are both 20000.
     */
    @Override
    public int getConnectTimeout() {
        return 20000;
    }

    @Override
    public String getCommandName() {
        return "LabeledServersLoader";
    }

    @Override
    public String buildUrl(LoadRequest request) {
        return "https://updates.example/mobile/android/confirm";
    }

    @Override
    public void handleStream(InputStream stream, int error) {
        Context context = MT4Application.getContext();
        // Finteza state is reset before any reply handling, including the failure paths.
        if (context != null) {
            FintezaHelper.resetState(context);
        }
        // With no stream, the loader marks the list loaded, reports the confirmation without
        // servers, and falls back on the demo server through applyServers.
        if (stream == null) {
            markLoaded();
            FintezaEvents.confirmUniq(utmSource, utmCampaign, null);
            applyServers(new ArrayList<>());
            return;
        }
        List<String> servers = parseStream(stream);
        // parseStream returns null only on an IOException, and that case is handled the same as a
        // missing stream.
        if (servers == null) {
            markLoaded();
            FintezaEvents.confirmUniq(utmSource, utmCampaign, null);
            applyServers(new ArrayList<>());
            return;
        }
        FintezaEvents.confirmUniq(utmSource, utmCampaign, servers);
        ServerList.setLabeled(servers);
        applyServers(servers);
        // Labels are loaded only after a successful parse.
        ApiManager.loadLabelsWithCallback(true, false, shortId, listener);
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }

    @Override
    public void onFinished() {
        if (counted) {
            activeCount.decrementAndGet();
        }
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    /**
     * The list passed in is changed in place: an empty one gets the demo server added, so it must
     * be mutable. After a failed load, for example, the preferred list is just the demo server.
     */
    void applyServers(List<String> servers) {
        if (servers.size() == 0) {
            servers.add("SyroNix-Demo");
        }
        ServerList.setPreferred(servers);
        Settings.putBoolean("Preferential.Loaded", true);
        Publisher.publish(100);
    }

    private List<String> parseStream(InputStream input) {
        List<String> list = new LinkedList<>();
        JsonReader reader = new JsonReader(new InputStreamReader(input));
        String cookie = null;
        String servers = "";
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                int c;
                // Keys map to codes as follows: utm_campaign 0, utm_source 1, servers 2 and server
                // 3, both read as string arrays, geo 4, utm_cookie 5. Any other key is skipped.
                switch (name) {
                    case "server":
                        c = 3;
                        break;
                    case "utm_campaign":
                        c = 0;
                        break;
                    case "geo":
                        c = 4;
                        break;
                    case "utm_cookie":
                        c = 5;
                        break;
                    case "servers":
                        c = 2;
                        break;
                    case "utm_source":
                        c = 1;
                        break;
                    default:
                        c = -1;
                        break;
                }

                if (c != 0) {
                    if (c != 1) {
                        if (c != 2 && c != 3) {
                            if (c != 4) {
                                if (c != 5) {
                                    reader.skipValue();
                                } else {
                                    // A non-empty cookie is stored at once, and after the whole
                                    // object is read the last cookie is stored again, or null if
                                    // the key was absent.
                                    cookie = reader.nextString();
                                    if (!TextUtils.isEmpty(cookie)) {
                                        FintezaHelper.setConfirmedUniq(MT4Application.getContext(), cookie);
                                    }

                                }
                            } else {
                                reader.beginObject();
                                String country = null;
                                String city = null;
                                while (reader.hasNext()) {
                                    String name2 = reader.nextName();
                                    if (TextUtils.equals(name2, "country")) {
                                        country = reader.nextString();
                                    } else if (TextUtils.equals(name2, "city")) {
                                        city = reader.nextString();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                // city and country are stored only together, so a reply with just
                                // one of them changes neither.
                                boolean ok = (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(city));
                                if (ok) {
                                    Settings.putString("city", city);
                                    TerminalInstance.setStatusCountry(country);
                                }
                            }
                        } else {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                String server = reader.nextString();
                                // servers builds a comma-joined copy for the journal, so ["A",
                                // "B"] becomes "A,B", while list keeps the names separate.
                                if (TextUtils.isEmpty(servers)) {
                                    servers = server;
                                } else {
                                    servers = servers + "," + server;
                                }
                                list.add(server);
                            }
                            reader.endArray();
                        }
                    } else {
                        utmSource = reader.nextString();
                    }
                } else {
                    utmCampaign = reader.nextString();
                }
            }
            reader.endObject();
            FintezaHelper.setConfirmedUniq(MT4Application.getContext(), cookie);
        } catch (IOException ignored) {
            // Only IOException is caught. Values applied before the failure, such as UTM fields or
            // a stored cookie, stay in effect.
            return null;
        }

        // The first listed server is passed along with the UTM values; without servers only the
        // UTM values are set.
        if (list.size() > 0) {
            TerminalInstance.setUtmParamsServer(utmSource, utmCampaign, list.get(0));
        } else {
            TerminalInstance.setUtmParams(utmSource, utmCampaign);
        }

        if (!TextUtils.isEmpty(servers) && !TextUtils.isEmpty(utmCampaign)) {
            Journal.add("Favorites", "%1$s by '%2$s'", servers, utmCampaign);
        } else if (!TextUtils.isEmpty(servers)) {
            Journal.add("Favorites", "%1$s", servers);
        }

        return list;
    }


    /**
     * Sets the loaded flag and fires event 100 without touching the preferred list.
     */
    public static void markLoaded() {
        Settings.putBoolean("Preferential.Loaded", true);
        Publisher.publish(100);
    }

    /**
     * counted stays false here, so loaders built this way never change activeCount.
     */
    public LabeledServersLoader(Short shortId, Publisher.KeyValue listener) {

        this.shortId = shortId;
        this.listener = listener;
    }
}
