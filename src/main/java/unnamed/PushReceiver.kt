/*
 * Turns incoming push data into user notifications and handles push-token upkeep. The Firebase
 * callbacks and handleIntent each build a bundle tagged with an "intent_action" key, and dispatch
 * routes it by that key. A token bundle either deletes the token or is passed to the registration
 * handler, and a bind bundle starts the bind task when online. An event bundle is checked, parsed
 * and shown: CHAT pushes go through a permission check in the chat repository, and other types are
 * stored in NotificationsBase with optional enrichment first. lastMessageId is the only mutable
 * state and keeps the same chat message from being shown twice in a row.
 */
package unnamed

import net.syronix.channels.R

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.BaseBundle
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils

import java.security.MessageDigest

import net.syronix.channels.NotificationsBase
import net.syronix.channels.PushMessage

class PushReceiver(
    context: Context,
    notificationsBase: NotificationsBase,
    mql5Chat: ChatRepository,
    deletePushTokenUseCase: DeletePushTokenUseCase,
    registerPushTokenUseCase: PushRegistrationHandler,
    sendBindRequestUseCase: ConnectionManager,
    networkState: NetworkMonitor,
    journal: ChatLogger,
    pushManager: PushNotifier,
    bindTask: PushBindTask
) {
    private val appContext = context
    private val notifications = notificationsBase
    private val chat = mql5Chat
    private val deletePushToken = deletePushTokenUseCase
    private val registerPushToken = registerPushTokenUseCase
    private val sendBindRequest = sendBindRequestUseCase
    private val networkState = networkState
    private val journal = journal
    private val pushManager = pushManager
    private val bindTask = bindTask

    /**
     * Hex message id of the last CHAT push shown, starting at 0. A push whose nonzero id equals it
     * is dropped as a repeat.
     */
    private var lastMessageId: Long = 0L

    companion object PushUtil {
        /**
         * Returns the raw image bytes carried by the enrichment, or null when there is no
         * enrichment or its image text is empty.
         */
        private fun decodeEnrichment(enrichment: PushEnrichment?): ByteArray? {
            var decoded: ByteArray? = null
            if (enrichment != null) {
                val dataText = enrichment.imageData
                if (!TextUtils.isEmpty(dataText)) {
                    val base64 = Base64Decoder()
                    val dataBytes = base64.decode(dataText)
                    decoded = dataBytes
                }
            }
            return decoded
        }

        /**
         * Parses s in the given radix and falls back to 0 for null or malformed input, so callers
         * cannot tell "0" from a missing field. For example "1f" in radix 16 gives 31 and "zz"
         * gives 0.
         */
        private fun parseNumber(s: String?, radix: Int): Long {
            var result: Long = 0L
            if (s != null) {
                try {
                    val longValue = s.toLong(radix)

                    result = longValue
                } catch (e: NumberFormatException) {
                    // not a number: keep 0
                }
            }
            return result
        }
    }

    /**
     * Returns early without notifying on a deleted-messages report, a missing or non-numeric id or
     * date, or an id of 0. CHAT-type pushes build their text from several sources and pass through
     * the repository's permission callback, while all other types are persisted before display.
     */
    private fun handlePushEvent(bundle: BaseBundle, context: Context) {
        val messageType = bundle.getString("message_type")
        val totalDeleted = bundle.getString("total_deleted")

        var shouldExit = false

        val isDeletedMessages = "deleted_messages" == messageType
        val hasTotalDeleted = !TextUtils.isEmpty(totalDeleted)

        // Both conditions must hold: a "deleted_messages" type without a count still falls through
        // to normal handling.
        if (isDeletedMessages && hasTotalDeleted) {
            shouldExit = true
        }

        if (shouldExit) {
            return
        }

        val idStr = bundle.getString("id")
        val dateStr = bundle.getString("date")
        val by = bundle.getString("by")
        val chatName = bundle.getString("chat_name")
        val authorName = bundle.getString("author_name")
        val payload = bundle.getString("payload")
        val messageTextFromPush = bundle.getString("message_text")

        var decodedEnrichment: PushEnrichment? = null
        val enrichJson = bundle.getString("enrich")
        if (enrichJson != null) {
            val enrichmentParser = EnrichmentParser()
            decodedEnrichment = enrichmentParser.parse(enrichJson)
        }

        var bitmap: Bitmap? = null

        val messageIdStr = bundle.getString("message_id")
        val chatIdStr = bundle.getString("chat_id")
        val authorIdStr = bundle.getString("author_id")
        val chatTypeStr = bundle.getString("chat_type")
        val fileTypeStr = bundle.getString("file_type")

        // Message, chat and author ids come in hex, while chat and file types come in decimal; any
        // missing one becomes 0.
        val messageIdHex = parseNumber(messageIdStr, 16)
        val chatIdHex = parseNumber(chatIdStr, 16)
        val authorIdHex = parseNumber(authorIdStr, 16)
        val chatType = parseNumber(chatTypeStr, 10)
        val fileType = parseNumber(fileTypeStr, 10)

        // isDigitsOnly rejects signs and spaces up front, so the toLong catches below only fire on
        // overflow of very long digit strings.
        val hasIdValues = !TextUtils.isEmpty(idStr) && TextUtils.isDigitsOnly(idStr)
        val hasDateValues = !TextUtils.isEmpty(dateStr) && TextUtils.isDigitsOnly(dateStr)

        if (!hasIdValues || !hasDateValues) {
            return
        }

        var id: Long = 0L
        try {
            id = idStr!!.toLong()
        } catch (e: NumberFormatException) {
            return
        }
        if (id == 0L) {
            return
        }

        var dateSeconds = 0L
        try {
            dateSeconds = dateStr!!.toLong()
        } catch (e: NumberFormatException) {
            return
        }

        // The push date is in seconds; for example 60 becomes 60000 ms for PushMessage.
        val dateMs = dateSeconds * 1000

        journal.log("Notifications", "push received: '$by'")
        val notificationType = ChannelTypes.parseChannelType(by)
        val notificationTitle = NotificationTexts.build(by, chatName, authorName)
        if (notificationType == ChatSection.CHAT) {
            // A zero id always passes, so pushes without a message_id are never treated as
            // duplicates. An id of 31 arriving twice in a row shows once, but 31, 32, 31 shows
            // three times.
            if (messageIdHex != lastMessageId || messageIdHex == 0L) {
                lastMessageId = messageIdHex
            } else {
                return
            }

            val message: net.syronix.channels.PushMessage
            // The "Chat:chat" source uses a fixed title and a localized text built from chat_name,
            // or from payload when chat_name is empty.
            if ("Chat:chat" == by) {
                var chatMessage = payload
                if (!TextUtils.isEmpty(chatName)) {
                    chatMessage = chatName
                }
                val text = context.getString(R.string.chat_notification_text, chatMessage)

                message = PushMessage(messageIdHex, ChatSection.CHAT.ordinal, "Chat", text, dateMs, true, null)
            } else {
                // Prefers message_text and uses payload only when message_text is empty.
                var text = messageTextFromPush
                if (TextUtils.isEmpty(text)) {
                    text = payload
                }
                if (decodedEnrichment != null) {
                    val linkPreviewText = decodedEnrichment.text
                    val hasPreviewText = !TextUtils.isEmpty(linkPreviewText)
                    if (hasPreviewText) {
                        // trimIndent drops the blank first and last lines and the five-space
                        // indent, so a preview "X" is appended as "\n\nX", one blank line below
                        // the message.
                        val linkCard = "\n     \n     \n     " + linkPreviewText + "\n     "
                        val previewText = linkCard
                        val formattedText = previewText.trimIndent()
                        text = text + formattedText
                    }
                }

                val resources = context.resources
                var finalText = text
                val isPhoto = fileType == 1L
                val isVideo = fileType == 2L

                // File types 1, 2 and 3 replace the whole text, preview included, with a localized
                // photo, video or folder label.
                if (isPhoto) {
                    val photoText = ChatTitles.getPhotoTitle(resources)
                    finalText = photoText
                } else if (isVideo) {
                    val videoText = ChatTitles.getVideoTitle(resources)
                    finalText = videoText
                } else if (fileType == 3L) {
                    val docText = ChatTitles.getFolderTitle(resources)
                    finalText = docText
                }
                var chatTitleText = finalText

                val isEmptyChatName = TextUtils.isEmpty(chatName)
                val isNotFileType = chatType != 3L

                // The author name is prefixed only when a chat name is present and chat_type is
                // not 3, as in "Ann: Photo".
                if (!isEmptyChatName && isNotFileType) {
                    chatTitleText = "$authorName: $finalText"
                }

                message = PushMessage(messageIdHex, notificationType.ordinal, notificationTitle, chatTitleText, dateMs, true, null)
            }
            val b = decodeEnrichment(decodedEnrichment)
            if (b != null) {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
            }
            // Display happens inside the repository callback, which may change the message and
            // decides the allow flag passed to the notifier.
            chat.checkPushPermission(chatIdHex, message) { msg, allow ->
                pushManager.showNotification(context, chatIdHex, msg, allow, bitmap)
            }
        } else {
            // Non-chat notifications are stored by the numeric id from "id", not the hex
            // message_id. The boolean result is later combined with the miniature and enrichment
            // results.
            val hasLink = notifications.add(id, dateMs, notificationType.ordinal, notificationTitle, payload)
            if (decodedEnrichment != null) {
                val b = decodeEnrichment(decodedEnrichment)
                try {
                    var hash: ByteArray? = null
                    var ret = hasLink

                    if (b != null) {
                        // The image is keyed by its SHA-256 digest, and the same hash is stored
                        // with the enrichment row so both records refer to the same miniature.
                        val md = MessageDigest.getInstance("SHA-256")
                        hash = md.digest(b)

                        ret = ret and chat.addMiniature(EncryptionKey.Enrichment, hash, b, decodedEnrichment.imageWidth, decodedEnrichment.imageHeight)
                    }

                    // link takes precedence over url when both are present.
                    val href = decodedEnrichment.link ?: decodedEnrichment.url

                    val addedSuccessfully = notifications.addEnrichment(id, decodedEnrichment.title, href, decodedEnrichment.siteName, decodedEnrichment.text, hash, decodedEnrichment.imageWidth, decodedEnrichment.imageHeight)

                    // The image is attached to the notification only when the notification,
                    // miniature and enrichment were all stored.
                    if (ret and addedSuccessfully && b != null) {
                        bitmap = BitmapFactory.decodeByteArray(b, 0, b.size)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val message = PushMessage(id, notificationType.ordinal, notificationTitle, payload, dateMs, true, null)
            pushManager.showNotification(context, chatIdHex, message, false, bitmap)
        }
    }

    private fun applyExtras(bundle: PersistableBundle, extras: Bundle?) {
        // no custom handling
    }

    private fun handleRegistration(context: Context) {
        sendBindRequest.execute(context, false)
    }

    /**
     * Returns true when the action was handled or the bundle is null. Returns false for an unknown
     * action, or for BIND while offline.
     */
    suspend fun dispatch(bundle: BaseBundle?, context: Context): Boolean {
        if (bundle == null) {
            return true
        }
        val action = bundle.getString("intent_action")
        if ("net.syronix.channels.intent.ACTION_FIREBASE_ID" == action) {
            val unregistered = bundle.getString("unregistered")
            // Only the presence of the "unregistered" key matters, not its value; when present the
            // token is deleted and registration is skipped.
            if (unregistered != null) {
                deletePushToken.execute()
                return true
            }
            registerPushToken.handleResponse(bundle, context)
            return true
        }
        if ("net.syronix.channels.intent.ACTION_FIREBASE_EVENT" == action) {
            handlePushEvent(bundle, context)
            return true
        }
        if ("net.syronix.channels.intent.REGISTRATION" == action) {
            handleRegistration(context)
            return true
        }
        if ("net.syronix.channels.intent.BIND" != action) {
            return false
        }
        // The bind task is started only when NetworkMonitor reports the device online.
        if (!NetworkMonitor.isOnline()) {
            return false
        }
        bindTask.load()
        return true
    }

    suspend fun handleIntent(intent: Intent?, context: Context?) {
        if (intent == null || context == null) {
            return
        }

        // The new bundle carries only the intent action, because applyExtras copies nothing into
        // it.
        val params = PersistableBundle()
        params.putString("intent_action", intent.action)
        applyExtras(params, intent.extras)
        dispatch(params, context)
    }

    suspend fun onFirebaseEvent(bundle: Bundle) {
        val actionEvent = "net.syronix.channels.intent.ACTION_FIREBASE_EVENT"
        // The caller's bundle is modified in place to add the routing key before dispatch.
        bundle.putString("intent_action", actionEvent)
        val context = appContext
        dispatch(bundle, context)
    }

    suspend fun onFirebaseId(id: String?) {
        val bundle = Bundle()
        // The token is stored under "registration_id", and the bundle has no "unregistered" key,
        // so dispatch always takes the registration path.
        bundle.putString("registration_id", id)
        val actionId = "net.syronix.channels.intent.ACTION_FIREBASE_ID"
        bundle.putString("intent_action", actionId)
        val context = appContext
        dispatch(bundle, context)
    }
}
