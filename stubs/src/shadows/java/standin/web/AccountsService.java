// Stands in for the chat/community accounts web API (www.accounts.example): registration and Google sign-in.
package standin.web;

import java.util.Map;
import java.util.regex.Pattern;

import net.syronix.channels.LoginValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatRepository;

/**
 * POST /api/users/register and /api/users/auth, as AuthApiClient sends them (form bodies).
 * <ul>
 * <li>register with userName, email, sign (ChatRepository.hashCredentials): a new account; its
 * password goes to the e-mail (see {@link ChatAccounts#mailTo}). 200, or 400 with the field errors
 * the app reads ("UserName"/"Email" lists).</li>
 * <li>register with username, ggtok, sign (ChatRepository.encryptPair), rnd: an account linked to the
 * Google sign-in; 200 with the profile and a session token, or 400 "UserName" when the Google
 * account or the login is taken (the app then signs in with /auth).</li>
 * <li>auth with mid, ggtok, sign (ChatRepository.encryptTriple), rnd: signs in the account linked to
 * the Google sign-in; 200 with the profile and a session token, 401 when none is linked.</li>
 * </ul>
 * A wrong signature gets 403.
 */
public final class AccountsService implements Service {
    public static final String HOST = "www.accounts.example";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    @Override
    public Response handle(Request request) {
        if (!"POST".equals(request.method()))
            return Response.methodNotAllowed();
        Map<String, String> form = request.form();
        switch (request.path()) {
            case "/api/users/register":
                return form.containsKey("ggtok") ? registerGoogle(form) : register(form);
            case "/api/users/auth":
                return authGoogle(form);
            default:
                return Response.notFound();
        }
    }

    private Response register(Map<String, String> form) {
        String login = form.get("userName");
        String email = form.get("email");
        String sign = form.get("sign");
        if (login == null || email == null || sign == null)
            return Response.badRequest("userName, email and sign are required");
        if (!sign.equalsIgnoreCase(String.valueOf(ChatRepository.hashCredentials(login, email))))
            return Response.forbidden("bad signature");
        synchronized (ChatAccounts.class) {
            if (!new LoginValidator().validate(login).valid)
                return fieldError("UserName", "Invalid login");
            if (ChatAccounts.byLogin(login) != null)
                return fieldError("UserName", "This login already exists");
            if (!EMAIL.matcher(email).matches())
                return fieldError("Email", "Invalid email");
            if (ChatAccounts.byEmail(email) != null)
                return fieldError("Email", "Entered email is already used.");
            ChatAccounts.Account account = ChatAccounts.register(login, email);
            ChatAccounts.bindMqid(account, form.get("mid"));
            return Response.json(ChatAccounts.profileJson(account, null));
        }
    }

    private Response registerGoogle(Map<String, String> form) {
        String login = form.get("username");
        String google = form.get("ggtok");
        String sign = form.get("sign");
        String rnd = form.get("rnd");
        if (login == null || google == null || google.isEmpty() || sign == null || rnd == null)
            return Response.badRequest("username, ggtok, sign and rnd are required");
        if (!sign.equalsIgnoreCase(String.valueOf(ChatRepository.encryptPair(login, google, rnd))))
            return Response.forbidden("bad signature");
        synchronized (ChatAccounts.class) {
            if (ChatAccounts.byGoogle(google) != null || ChatAccounts.byLogin(login) != null)
                return fieldError("UserName", "This login already exists");
            if (!new LoginValidator().validate(login).valid)
                return fieldError("UserName", "Invalid login");
            ChatAccounts.Account account = ChatAccounts.registerGoogle(login, google);
            ChatAccounts.bindMqid(account, form.get("mid"));
            return Response.json(ChatAccounts.profileJson(account, ChatAccounts.openSession(account)));
        }
    }

    private Response authGoogle(Map<String, String> form) {
        String mid = form.get("mid");
        String google = form.get("ggtok");
        String sign = form.get("sign");
        String rnd = form.get("rnd");
        if (mid == null || google == null || sign == null || rnd == null)
            return Response.badRequest("mid, ggtok, sign and rnd are required");
        if (!sign.equalsIgnoreCase(String.valueOf(ChatRepository.encryptTriple(mid, google, rnd))))
            return Response.forbidden("bad signature");
        ChatAccounts.Account account = ChatAccounts.byGoogle(google);
        if (account == null)
            return new Response(401, "Unauthorized", "application/json; charset=utf-8",
                    message("No account is linked to this Google sign-in"));
        ChatAccounts.bindMqid(account, mid);
        return Response.json(ChatAccounts.profileJson(account, ChatAccounts.openSession(account)));
    }

    /** 400 with one field's validation error, the form the app's register parsers read. */
    static Response fieldError(String field, String text) {
        JSONObject object = new JSONObject();
        try {
            object.put(field, new JSONArray().put(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Response(400, "Bad Request", "application/json; charset=utf-8", object.toString());
    }

    static String message(String text) {
        JSONObject object = new JSONObject();
        try {
            object.put("Message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
