/*
 * Registers the device for push messages: it builds a bind URL from settings, device and build
 * data, sends it, and stores the uid it gets back. load is the entry point. It builds the URL with
 * getBindRequestUrl, sends it through BindRequest, and retries once without the stored uid on HTTP
 * 400. It then passes a success body to handleBindResponse or reports the error. The push service,
 * chosen at construction, selects the endpoint, and every path through load ends by journaling
 * that the request finished.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import net.syronix.metatrader4.terminal.TerminalInstance
import net.syronix.metatrader4.terminal.TerminalNative
import net.syronix.metatrader4.terminal.TerminalPublisher
import net.syronix.metatrader4.tools.ExceptionHandler
import net.syronix.metatrader4.tools.Journal
import net.syronix.metatrader4.tools.Settings

class PushBindTask(
  private final val context: Context,
  private final val mql5Chat: ChatRepository,
  private final val userAgent: UserAgentProvider
) {
  // Chosen once, when the task is created
  private final val pushService: PushService = detectPushService(context)

  /**
   * HMS is used whenever it is available, otherwise GCM.
   */
  private final fun detectPushService(context: Context): PushService {
    return if (HmsUtils.isHmsAvailable(context)) PushService.HMS else PushService.GCM;
  }

  private final fun getBindUrl(): String {
    return when (this.pushService) {
      PushService.GCM -> "https://notify.push.example/gcm/bind/terminal"
      PushService.HMS -> "https://notify.push.example/hms/bind/terminal"
    }
  }

  /**
   * Returns null unless a terminal instance, a device id and a non-empty API key all exist. The
   * uid parameter is added only when the stored uid is non-empty. The key and build values are
   * URL-encoded, while hid, uid and the language are appended as they are.
   */
  private final fun getBindRequestUrl(): String? {
    val uri: StringBuilder = StringBuilder(this.getBindUrl())
    val gcmUid: String? = Settings.getGcmUid()
    val instance: TerminalInstance? = TerminalInstance.getInstance()
    var result: String? = null

    try {
      val key: String? = Settings.getApiKey(HmsUtils.isHmsAvailable(this.context))
      val hid: String? = TerminalNative.getDeviceID()
      if (instance != null && hid != null && !TextUtils.isEmpty(key)) {
        uri.append("?")
        uri.append("hid=")
        uri.append(hid)
        uri.append("&token=")
        uri.append(URLEncoder.encode(key, "UTF-8"))
        if (!TextUtils.isEmpty(gcmUid)) {
          uri.append("&uid=")
          uri.append(gcmUid)
        }

        result = uri.append("&user=")
          .append(URLEncoder.encode(Build.MODEL, "UTF-8"))
          .append("&device=")
          .append(URLEncoder.encode(Build.BRAND, "UTF-8"))
          .append("&os_build=")
          .append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"))
          .append("&app_build=")
          .append(
            URLEncoder.encode(
              ExceptionHandler.getVersionCode().toString(), "UTF-8"
            )
          )
          .append("&lang=")
          .append(Locale.getDefault().getLanguage())
          .toString()
      }
    } catch (e: UnsupportedEncodingException) {
    }

    return result
  }

  private fun onBindError(e: Throwable) {
    ExceptionHandler.reportException(e)
    Journal.add("GCM", "Can't send bind request.")
  }

  /**
   * Runs under the instance lock, so two calls cannot interleave their settings updates.
   */
  @Synchronized
  private fun handleBindResponse(body: String?) {
    if (body == null) {
      return
    } else {
      // A body such as "uid=abc" gives the new uid "abc", the text after the four-character
      // prefix. It is saved, the status is reset to 0 and the backoff to 2000, and the uid is
      // passed to the terminal and the chat repository.
      if (body.startsWith("uid=")) {
        val oldUid = Settings.getGcmUid()
        val newUid = body.substring(4)
        Settings.setGcmUid(newUid)
        Settings.putInt("GCM.Status", 0)
        Settings.putLong("GCM.BindBackoff", 2000L)
        val terminalInstance = TerminalInstance.getInstance()
        terminalInstance?.setMqid(newUid)
        mql5Chat.setCurrentLogin(newUid)
        // The result event fires only for a non-empty uid that differs from the one stored before.
        if (!TextUtils.isEmpty(newUid) && newUid != oldUid) {
          FintezaEvents.onMqidResult(0, newUid)
        }

        TerminalPublisher.pumpMessage(1009, 0, 0, null)
      } else {
        // Any other non-null body is reported together with a freshly rebuilt request URL.
        ExceptionHandler.reportException(
          Exception("Bind response is success but body is not starts with \"uid=\" [${body}]: ${getBindRequestUrl()}")
        )
      }
    }
  }

  public suspend fun load() {
    try {
      val initialUrl = getBindRequestUrl()
      if (initialUrl == null) {
        Journal.add("GCM", "Bind request finished.")
        return
      } else {
        Journal.add("GCM", "Bind request started.")
        var result = BindRequest(userAgent.getUserAgent(), context).send(initialUrl)
        // HTTP 400 clears the stored uid and retries once, so the rebuilt URL no longer carries
        // the uid parameter.
        if (result is BindResult.Error && result.code == 400) {
          Settings.setGcmUid(null)
          val retryBindUrl = getBindRequestUrl()
          if (retryBindUrl == null) {
            Journal.add("GCM", "Bind request finished.")
            return
          }

          result = BindRequest(userAgent.getUserAgent(), context).send(retryBindUrl)
        }

        if (result is BindResult.Success) {
          handleBindResponse(result.body)
        } else if (result is BindResult.Error) {
          // The message rebuilds the URL, so after a retry it shows the URL without the uid.
          onBindError(
            Exception(
              "Bind failure. ${this.getBindRequestUrl()}, HTTP code: ${result.code}, body: ${result.body}"
            )
          )
        }

        Journal.add("GCM", "Bind request finished.")
        return
      }
    } catch (e: Throwable) {
      // Any throwable from building, sending or handling is reported, and the finished entry is
      // still journaled even if reporting throws.
      try {
        onBindError(e)
      } finally {
        Journal.add("GCM", "Bind request finished.")
      }
    }
  }

  /**
   * Selects which bind endpoint getBindUrl returns.
   */
  enum class PushService {
    GCM,
    HMS;
  }

  companion object
}
