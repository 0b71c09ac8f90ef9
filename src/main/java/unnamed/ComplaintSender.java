/*
 * Sends complaints about a chat message or a user as form posts over HTTP. reportChat and
 * reportUser first look up or check what they need through the ChatRepository, and answer an error
 * at once on the caller's thread when anything is missing; otherwise they hand the send to the
 * TaskExecutor. The send methods sign the chat or user id, post the form and report either success
 * with the HTTP code or an error, and onMainThread moves that report onto the main looper. A null
 * callback is allowed throughout and gets no result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatLinks;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.ComplaintSignature;

public class ComplaintSender {

    private final ChatRepository session;
    private final UserAgentProvider urlProvider;
    private final TaskExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ComplaintSender(ChatRepository session, UserAgentProvider urlProvider, TaskExecutor executor) {
        this.session = session;
        this.urlProvider = urlProvider;
        this.executor = executor;
    }

    private void sendChatComplaint(
            ChatDialog dialog,
            int type,
            String text,
            ChatUser messageAuthor,
            ChatUser chatAuthor,
            ChatMessage message,
            ResultCallback5<Resource<Integer>> callback
    ) {

        // The token is read on the executor thread at send time, not when the report was
        // requested.
        String token = session.getToken();
        long chatId = dialog.id;
        try {
            byte[] signature = ComplaintSignature.generate(chatId);

            // The chat id is sent as its bytes through ByteEncoder, and the signature is generated
            // from the same id; the chat link is built from the dialog and the message author's
            // login.
            HttpURLConnection c = new HttpFormRequest("https://www.service.example/api/chat/complaint")
                    .withSettings(urlProvider.getUserAgent())
                    .addString("token", token)
                    .addInt("complaintType", type)
                    .addString("complaintText", text)
                    .addString("chatId", ByteEncoder.encode(LongBytes.toBytes(chatId)))
                    .addString("chatLink", ChatLinks.create(dialog, messageAuthor.login))
                    .addString("chatAuthorLogin", chatAuthor.login)
                    .addString("chatAuthorName", chatAuthor.name)
                    .addString("chatMessage",message.payload)
                    .addString("chatMessageAuthorLogin", messageAuthor.login)
                    .addString("chatMessageAuthorName", messageAuthor.name)
                    .addInt("chatUsersCount", dialog.totalUsers)
                    .addInt("chatType", dialog.type)
                    .addString("signature", ByteEncoder.encode(signature))
                    .open();

            int code = c.getResponseCode();
            boolean error;

            if (code == HttpURLConnection.HTTP_OK) {
                // Even a 200 counts as a failure when the body result reads error in any letter
                // case, e.g. ERROR; any other status is a failure, so a success always carries
                // 200.
                error = "error".equalsIgnoreCase(HttpResponses.readResult(c));
            } else {
                error = true;
            }
            if (callback != null) {
                callback.onResult(error ? Resource.error() :
                        Resource.success(code));
            }
        } catch (Exception ex) {
            // Any exception from signing, connecting or reading becomes an error result instead of
            // escaping to the executor.
            if (callback != null) {
                callback.onResult(Resource.error());
            }
        }
    }

    private void sendUserComplaint(
            ChatUser user,
            int type,
            String text,
            ResultCallback5<Resource<Integer>> callback
    ) {

        String token = session.getToken();

        try {
            // Here the user id is both signed and sent, encoded as bytes.
            byte[] signature = ComplaintSignature.generate(user.id);

            HttpURLConnection c = new HttpFormRequest("https://www.service.example/api/users/complaint")
                    .withSettings(urlProvider.getUserAgent())
                    .addString("token", token)
                    .addString("signature", ByteEncoder.encode(signature))
                    .addInt("complaintType", type)
                    .addString("complaintText", text)
                    .addString("userId", ByteEncoder.encode(LongBytes.toBytes(user.id)))
                    .open();

            int code = c.getResponseCode();
            boolean error;

            if (code == HttpURLConnection.HTTP_OK) {
                error = "error".equalsIgnoreCase(HttpResponses.readResult(c));
            } else {
                error = true;
            }
            if (callback != null) {
                callback.onResult(error ? Resource.error() :
                        Resource.success(code));
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
        }
    }

    /** The executor's result reaches the callback on the main thread, where the complaint form shows it. */
    private ResultCallback5<Resource<Integer>> onMainThread(ResultCallback5<Resource<Integer>> callback) {
        // A null callback stays null, so the send methods' null checks skip delivery; otherwise
        // every result is posted to mainHandler.
        return callback == null ? null : result -> mainHandler.post(() -> callback.onResult(result));
    }

    public void reportChat(
            String text,
            int type,
            ChatMessage message,
            ResultCallback5<Resource<Integer>> callback
    ) {

        if (session == null) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
            return;
        }

        // The dialog, the current user and the message author must all resolve before any network
        // work starts; each missing one ends with an error.
        ChatDialog chat = session.getDialogById(message.dialogId);
        if (chat == null) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
            return;
        }

        ChatUser self = session.getCurrentUser();
        if (self == null) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
            return;
        }

        ChatUser author = session.getUserById(message.author);
        if (author == null) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
            return;
        }

        // The lookups above run on the calling thread; only the HTTP exchange runs on the
        // executor.
        executor.execute(() -> {
            sendChatComplaint(chat, type, text, author, self, message, onMainThread(callback));
        });
    }

    public void reportUser(
            String text,
            int type,
            ChatUser user,
            ResultCallback5<Resource<Integer>> callback
    ) {

        // Only the repository and the user are checked here; the user's fields are read later on
        // the executor thread.
        if (session == null || user == null) {
            if (callback != null) {
                callback.onResult(Resource.error());
            }
            return;
        }

        executor.execute(() -> {
            sendUserComplaint(user, type, text, onMainThread(callback));
        });
    }
}
