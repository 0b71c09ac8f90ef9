// Stands in for the chat servers' web API (msg1..msg4.chat.example /api/users/status): password sign-in and session check.
package standin.web;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * POST /api/users/status, signed as SignedQueryBuilder signs it (MD5 over the field values, a random
 * number, the time and the salt; the "signature" field carries the hash followed by the random
 * number and the time).
 * <ul>
 * <li>login (or e-mail), password (ChatRepository.hashWithEmbeddedKey of the typed password), mt,
 * mqid: checked against the stored account; 200 with the profile and a new session token, 401 for
 * an unknown login or a wrong password.</li>
 * <li>token, mt: a session token these services issued gets 200 with the profile, any other 401.</li>
 * </ul>
 * A missing or wrong signature gets 403.
 */
public final class ChatStatusService implements Service {
    /** The chat servers the app picks from (ServerSelector: 1 to 4). */
    public static final String[] HOSTS = {
        "msg1.chat.example", "msg2.chat.example", "msg3.chat.example", "msg4.chat.example"
    };

    /** The salt SignedQueryBuilder appends before hashing. */
    private static final String SALT = "SIGNATURE_SALT_PLACEHOLDER";

    @Override
    public Response handle(Request request) {
        if (!"/api/users/status".equals(request.path()))
            return Response.notFound();
        if (!"POST".equals(request.method()))
            return Response.methodNotAllowed();
        Map<String, String> form = request.form();
        if (!signatureValid(form))
            return Response.forbidden("bad signature");

        String token = form.get("token");
        if (token != null) {
            ChatAccounts.Account account = ChatAccounts.bySession(token);
            if (account == null)
                return unauthorized("Unknown session");
            return Response.json(ChatAccounts.profileJson(account, token));
        }

        ChatAccounts.Account account = ChatAccounts.byLoginOrEmail(form.get("login"));
        if (account == null || !ChatAccounts.passwordMatches(account, form.get("password")))
            return unauthorized("Invalid login or password");
        ChatAccounts.bindMqid(account, form.get("mqid"));
        return Response.json(ChatAccounts.profileJson(account, ChatAccounts.openSession(account)));
    }

    private static Response unauthorized(String text) {
        return new Response(401, "Unauthorized", "application/json; charset=utf-8", AccountsService.message(text));
    }

    /** Recomputes the signature from the other fields' values, in the order they were sent. */
    static boolean signatureValid(Map<String, String> form) {
        String signature = form.get("signature");
        if (signature == null || signature.length() <= 32)
            return false;
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("signature"))
                source.append(field.getValue());
        }
        source.append(signature.substring(32)).append(SALT);
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString().equalsIgnoreCase(signature.substring(0, 32));
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }
}
