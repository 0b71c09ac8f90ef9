/*
 * Downloads an image from the URL in the work input and passes it with the id, width and height to
 * MiniatureBase().enrich, and tells WorkManager whether the run succeeded or should be retried.
 */
package net.syronix.channels

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import unnamed.ImageDownloader

class DownloadEnrichWorker(
    context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result {
        val attempt = runAttemptCount
        val url = inputData.getString("PARAM_URL")
        val id = inputData.getByteArray("PARAM_MINIATURE_ID")
        val width = inputData.getInt("PARAM_MINIATURE_WIDTH", 0)
        val height = inputData.getInt("PARAM_MINIATURE_HEIGHT", 0)

        // A missing or empty URL, a missing id, or a zero width or height fails at once without
        // retry.
        if (!url.isNullOrEmpty() && id != null && width != 0 && height != 0) {
            // Created on the main looper but not used further
            Handler(Looper.getMainLooper())
            val image = ImageDownloader.download(url)
            if (image != null) {
                // Success needs both a downloaded image and a true result from enrich.
                if (MiniatureBase().enrich(id, image, width, height)) {
                    return Result.success()
                }
            }
            // Retry download or enrichment failures for the first two attempts
            return if (attempt < 2)
                Result.retry()
            else
                Result.failure()
        }

        return Result.failure()
    }

}
