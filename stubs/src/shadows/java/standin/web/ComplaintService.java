// Stands in for the chat complaint web API (www.service.example): takes and keeps complaints about chats and users.
package standin.web;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.syronix.channels.ComplaintSignature;

/**
 * POST /api/chat/complaint and /api/users/complaint, forms as ComplaintSender sends them. A complaint
 * is taken when the token is a session these services issued and the signature is the app's
 * ComplaintSignature of the chat or user id (Base64 of the id's 8 bytes); the answer is
 * {"result":"ok"}, otherwise {"result":"error"}.
 */
public final class ComplaintService implements Service {
    public static final String HOST = "www.service.example";

    /** One complaint taken. */
    public static final class Complaint {
        public final String kind; // "chat" or "user"
        public final String from; // login of the signed-in user who complained
        public final long targetId; // chat id or user id
        public final int type;
        public final String text;
        public final Map<String, String> fields;

        Complaint(String kind, String from, long targetId, int type, String text, Map<String, String> fields) {
            this.kind = kind;
            this.from = from;
            this.targetId = targetId;
            this.type = type;
            this.text = text;
            this.fields = Collections.unmodifiableMap(fields);
        }
    }

    private static final List<Complaint> COMPLAINTS = new ArrayList<>();

    public static synchronized void reset() {
        COMPLAINTS.clear();
    }

    /** The complaints taken, oldest first. */
    public static synchronized List<Complaint> complaints() {
        return new ArrayList<>(COMPLAINTS);
    }

    @Override
    public Response handle(Request request) {
        String kind;
        String idField;
        if (request.path().equals("/api/chat/complaint")) {
            kind = "chat";
            idField = "chatId";
        } else if (request.path().equals("/api/users/complaint")) {
            kind = "user";
            idField = "userId";
        } else {
            return Response.notFound();
        }
        if (!"POST".equals(request.method()))
            return Response.methodNotAllowed();
        Map<String, String> form = request.form();

        ChatAccounts.Account from = ChatAccounts.bySession(form.get("token"));
        Long id = decodeId(form.get(idField));
        if (from == null || id == null || !signatureValid(id, form.get("signature")))
            return result("error");
        int type;
        try {
            type = Integer.parseInt(form.get("complaintType"));
        } catch (NumberFormatException e) {
            return result("error");
        }
        synchronized (ComplaintService.class) {
            COMPLAINTS.add(new Complaint(kind, from.login, id, type, form.get("complaintText"), form));
        }
        return result("ok");
    }

    private static Long decodeId(String text) {
        if (text == null)
            return null;
        try {
            byte[] bytes = Base64.getDecoder().decode(text);
            return bytes.length == Long.BYTES ? ByteBuffer.wrap(bytes).getLong() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean signatureValid(long id, String signature) {
        byte[] expected = ComplaintSignature.generate(id);
        if (expected == null || signature == null)
            return false;
        try {
            return java.util.Arrays.equals(expected, Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Response result(String value) {
        return Response.json("{\"result\":\"" + value + "\"}");
    }
}
