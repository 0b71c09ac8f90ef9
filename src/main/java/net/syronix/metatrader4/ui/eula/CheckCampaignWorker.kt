/*
 * Runs a CampaignChecker built with the byte value 24 against the application context, and reports
 * success unless the check throws.
 */
package net.syronix.metatrader4.ui.eula

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import unnamed.CampaignChecker

class CheckCampaignWorker(
    context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork() = try {
        val period = 24.toByte()
        CampaignChecker(period).check(applicationContext)
        Result.success()
    } catch (e: java.lang.Exception) {
        Result.failure()
    }

}
