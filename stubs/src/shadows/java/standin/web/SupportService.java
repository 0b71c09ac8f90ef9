// Stands in for the vendor's service desk (support.example): receives the app's "contact developers" form.
package standin.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syronix.tools.ContactDevSignature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /public/servicedesk/send/developers with a form (Name, Email, Category, Title, Message, Uniq, Signature,
 * AttachedFileName, AttachedFileContentBase64, ...). The Signature must be the app's contact signature of the Uniq
 * number. A message is kept when it carries an email, a category and a text; the answer is
 * {@code {"result":"success","message":"...","ticket":n}} or {@code {"result":"failed","message":"..."}}.
 */
public final class SupportService implements Service {
    public static final String HOST = "support.example";
    static final String PATH = "/public/servicedesk/send/developers";

    /** One message received by the service desk: its form fields as sent (decoded), and its ticket number. */
    public static final class Ticket {
        public final int number;
        public final Map<String, String> fields;

        Ticket(int number, Map<String, String> fields) {
            this.number = number;
            this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
        }

        public String field(String name) {
            return fields.get(name);
        }
    }

    private static final List<Ticket> TICKETS = Collections.synchronizedList(new ArrayList<>());

    /** The messages received so far, in order. */
    public static List<Ticket> tickets() {
        synchronized (TICKETS) {
            return new ArrayList<>(TICKETS);
        }
    }

    @Override
    public Response handle(Request request) throws IOException {
        if (!PATH.equals(request.path())) return Response.notFound();
        if (!"POST".equals(request.method())) return Response.methodNotAllowed();
        Map<String, String> form = request.form();
        try {
            String uniq = form.get("Uniq");
            if (!signatureMatches(uniq, form.get("Signature"))) return failed("Invalid signature");
            if (isEmpty(form.get("Email")) || !form.get("Email").contains("@")) return failed("Invalid email");
            if (isEmpty(form.get("Category"))) return failed("Category is required");
            if (isEmpty(form.get("Message"))) return failed("Message is required");
            int number;
            synchronized (TICKETS) {
                number = TICKETS.size() + 1;
                TICKETS.add(new Ticket(number, form));
            }
            JSONObject body = new JSONObject();
            body.put("result", "success");
            body.put("message", "Your message has been received (ticket #" + number + ")");
            body.put("ticket", number);
            return Response.json(body.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean signatureMatches(String uniq, String signature) {
        if (signature == null || signature.isEmpty()) return false;
        long id;
        try {
            id = uniq == null ? 0 : Long.parseLong(uniq);
        } catch (NumberFormatException e) {
            id = 0;
        }
        byte[] expected = new ContactDevSignature().getSignature(id);
        if (expected == null) return false;
        StringBuilder hex = new StringBuilder();
        for (byte b : expected) hex.append(String.format("%02x", b & 0xff));
        return hex.toString().equalsIgnoreCase(signature);
    }

    private static Response failed(String message) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("result", "failed");
        body.put("message", message);
        return Response.json(body.toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
