// Stands in for the push notification server (notify.push.example): binds a device's push token to a uid (MQID).
package standin.web;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * GET /gcm/bind/terminal and /hms/bind/terminal with hid (device id), token (push token), uid (the
 * uid the device holds, if any), user, device, os_build, app_build, lang - as PushBindTask sends them.
 * A device gets one uid (eight upper-case hex digits) per push service, kept with its latest token
 * and details; the answer is "uid=XXXXXXXX". A uid the server did not give to this device gets 400
 * (the app then binds again without it); a missing hid or token gets 400 too.
 */
public final class PushBindService implements Service {
    public static final String HOST = "notify.push.example";

    /** One bound device. */
    public static final class Binding {
        public final String service;
        public final String hid;
        public final String uid;
        public volatile String token;
        public volatile String model;
        public volatile String brand;
        public volatile String osBuild;
        public volatile String appBuild;
        public volatile String lang;

        Binding(String service, String hid, String uid) {
            this.service = service;
            this.hid = hid;
            this.uid = uid;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Binding> BY_UID = new LinkedHashMap<>();

    /** Forgets every binding. */
    public static synchronized void reset() {
        BY_UID.clear();
    }

    /** The binding of a uid, or null. */
    public static synchronized Binding byUid(String uid) {
        return uid == null ? null : BY_UID.get(uid);
    }

    /** The binding of a device on a push service ("gcm" or "hms"), or null. */
    public static synchronized Binding byDevice(String service, String hid) {
        for (Binding binding : BY_UID.values()) {
            if (binding.service.equals(service) && binding.hid.equals(hid))
                return binding;
        }
        return null;
    }

    @Override
    public Response handle(Request request) {
        String path = request.path();
        String service;
        if (path.equals("/gcm/bind/terminal"))
            service = "gcm";
        else if (path.equals("/hms/bind/terminal"))
            service = "hms";
        else
            return Response.notFound();
        if (!"GET".equals(request.method()) && !"POST".equals(request.method()))
            return Response.methodNotAllowed();
        Map<String, String> query = request.query();
        if ("POST".equals(request.method()))
            query.putAll(request.form());
        String hid = query.get("hid");
        String token = query.get("token");
        if (hid == null || hid.isEmpty() || token == null || token.isEmpty())
            return Response.badRequest("hid and token are required");
        String uid = query.get("uid");

        synchronized (PushBindService.class) {
            Binding binding = byDevice(service, hid);
            if (uid != null && !uid.isEmpty() && (binding == null || !binding.uid.equals(uid)))
                return Response.badRequest("unknown uid");
            if (binding == null) {
                binding = new Binding(service, hid, newUid());
                BY_UID.put(binding.uid, binding);
            }
            binding.token = token;
            binding.model = query.get("user");
            binding.brand = query.get("device");
            binding.osBuild = query.get("os_build");
            binding.appBuild = query.get("app_build");
            binding.lang = query.get("lang");
            return Response.text("uid=" + binding.uid);
        }
    }

    private static String newUid() {
        String uid;
        do {
            uid = String.format(Locale.ROOT, "%08X", RANDOM.nextInt());
        } while (BY_UID.containsKey(uid));
        return uid;
    }
}
