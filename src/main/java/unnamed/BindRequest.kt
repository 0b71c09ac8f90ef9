package unnamed

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * One bind request to the push server: a GET of the bind URL, answered with the response body on
 * HTTP 200 and with the code and body otherwise.
 */
class BindRequest(private val userAgent: String?, private val context: Context) {

  @Throws(IOException::class)
  fun send(url: String): BindResult {
    val connection = URL(url).openConnection() as HttpURLConnection
    try {
      // Allows 30 s to connect and 30 s to read.
      connection.connectTimeout = 30000
      connection.readTimeout = 30000
      connection.useCaches = false
      if (userAgent != null) {
        connection.setRequestProperty("User-Agent", userAgent)
      }
      // Reading the code sends the GET and waits for the reply.
      val code = connection.responseCode
      return if (code == HttpURLConnection.HTTP_OK) {
        BindResult.Success(readBody(connection.inputStream))
      } else {
        // errorStream can be null, and then the body is null.
        BindResult.Error(code, readBody(connection.errorStream))
      }
    } finally {
      // Also runs when reading throws.
      connection.disconnect()
    }
  }

  private fun readBody(stream: InputStream?): String? {
    if (stream == null) {
      return null
    }
    // use closes the stream. The whole body is decoded as UTF-8 and trimmed.
    return stream.use { it.readBytes().toString(Charsets.UTF_8).trim() }
  }
}
