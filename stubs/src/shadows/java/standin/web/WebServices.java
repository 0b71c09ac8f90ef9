// Stands in for the network path to the app's web service hosts (".example"): routes their URLs to in-process services.
package standin.web;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Installs a URL stream handler for "http" and "https": a URL whose host ends in ".example", or is one of the chosen
 * hosts, opens a {@link StandInConnection} answered by the {@link Service} registered for that host; any other host is
 * opened by the JDK's own handler. The app's URLs stay as written.
 *
 * <p>The JVM takes one handler factory for its life, while each Robolectric sandbox loads this class anew. The first
 * install sets the factory; each later install (from another class loader) hands the ".example" routing over to its
 * own copy, so the sandbox that installed last is the one answering.
 */
public final class WebServices {
    private static final String OWNER_PROBE = "http://standin-web-owner.example/";
    /** Hosts outside ".example" that the app calls and that are served here in-process all the same. */
    private static final Set<String> CHOSEN_HOSTS = Set.of("content.mql5.com");

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static boolean installed;

    /** Set in the class copy that owns the JVM's factory: where ".example" connections are made now. */
    private static volatile BiFunction<URL, Proxy, URLConnection> route;
    /** URLs made before the factory was set; they carry the JDK's default handlers. */
    private static URL defaultHttp;
    private static URL defaultHttps;

    private WebServices() {}

    /** Sets up the routing (once) and registers every stand-in service. */
    public static synchronized void install() {
        if (installed) return;
        registerAll();
        takeRoute();
        installed = true;
    }

    private static void registerAll() {
        // trading side (W1)
        register(BrokerService.HOST, new BrokerService());
        register(UpdatesService.HOST, new UpdatesService());
        register(SupportService.HOST, new SupportService());
        try {
            ApiPointService points = new ApiPointService();
            for (String host : ApiPointService.hosts()) register(host, points);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // chat side (W2)
        register(AccountsService.HOST, new AccountsService());
        for (String host : ChatStatusService.HOSTS) register(host, new ChatStatusService());
        register(PushBindService.HOST, new PushBindService());
        register(ComplaintService.HOST, new ComplaintService());
        // install attribution
        for (String host : CHOSEN_HOSTS) register(host, new CampaignDecodeService());
    }

    /** Makes the given host (case-insensitive) answer from the given service; null removes it. */
    public static void register(String host, Service service) {
        String key = host.toLowerCase(Locale.ROOT);
        if (service == null) SERVICES.remove(key); else SERVICES.put(key, service);
    }

    /** The service registered for a host, or null. */
    public static Service serviceFor(String host) {
        return host == null ? null : SERVICES.get(host.toLowerCase(Locale.ROOT));
    }

    /** Every request the stand-in services were sent, in order (for tests). */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    static void record(Request request) {
        REQUESTS.add(request);
    }

    // ---- routing ----

    private static void takeRoute() {
        BiFunction<URL, Proxy, URLConnection> mine = (url, proxy) -> new StandInConnection(url);
        synchronized (URL.class) {
            Class<?> owner = ownerClass();
            if (owner == null) {
                try {
                    defaultHttp = new URL("http://localhost/");
                    defaultHttps = new URL("https://localhost/");
                    URL.setURLStreamHandlerFactory(new Factory());
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                } catch (Error e) {
                    throw new IllegalStateException("another URL stream handler factory is already set in this JVM", e);
                }
                route = mine;
                return;
            }
            if (owner == WebServices.class) {
                route = mine;
                return;
            }
            try {
                owner.getMethod("handOver", BiFunction.class).invoke(null, mine);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot hand the .example routing over", e);
            }
        }
    }

    /** The copy of this class (any class loader) whose factory the JVM has, or null when none is set. */
    private static Class<?> ownerClass() {
        try {
            URLConnection probe = new URL(OWNER_PROBE).openConnection();
            if (probe.getClass().getName().equals(StandInConnection.class.getName())
                    && probe.getClass().getClassLoader() != null) {
                return probe.getClass().getClassLoader().loadClass(WebServices.class.getName());
            }
        } catch (IOException | ClassNotFoundException e) {
            // not ours
        }
        return null;
    }

    /** Called (reflectively) by a later install from another class loader: its copy answers from now on. */
    public static void handOver(BiFunction<URL, Proxy, URLConnection> newRoute) {
        route = newRoute;
    }

    private static final class Factory implements URLStreamHandlerFactory {
        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            String p = protocol.toLowerCase(Locale.ROOT);
            if (p.equals("http") || p.equals("https")) return new Handler(p.equals("https") ? defaultHttps : defaultHttp);
            return null;
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL defaultContext;

        Handler(URL defaultContext) {
            this.defaultContext = defaultContext;
        }

        @Override
        protected int getDefaultPort() {
            return defaultContext.getDefaultPort();
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            // Hosts ending in ".example" are answered in-process here, whereas the JDK's own
            // handler would look the host up on the network, where the reserved ".example" names
            // do not resolve.
            if (host.endsWith(".example") || CHOSEN_HOSTS.contains(host)) {
                if (u.toExternalForm().equals(OWNER_PROBE)) return new StandInConnection(u);
                BiFunction<URL, Proxy, URLConnection> r = route;
                return r != null ? r.apply(u, proxy) : new StandInConnection(u);
            }
            // Same protocol as the context: the new URL takes the context's (the JDK's) handler.
            URL plain = new URL(defaultContext, u.toExternalForm());
            return proxy == null ? plain.openConnection() : plain.openConnection(proxy);
        }
    }
}
