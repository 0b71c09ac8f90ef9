/*
 * Runs pushed broadcasts as JobScheduler jobs. enqueue copies the intent's extras and action into
 * a persistable bundle and schedules a job under the lowest unused id. onStartJob hands those
 * extras to the injected handler on a background coroutine. The job is marked finished only when
 * dispatch returns true, and a RuntimeException from it is swallowed.
 */
package net.syronix.channels

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.BundleConverter
import unnamed.PushReceiver
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PushJobService : Hilt_PushJobService() {
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    @Inject
    lateinit var messageHandler: PushReceiver
    override fun onStartJob(params: JobParameters): Boolean {
        // Work continues after this method returns, which is why it returns true; jobFinished with
        // false asks for no reschedule.
        scope.launch {
            try {
                if (messageHandler.dispatch(params.extras, this@PushJobService)) {
                    jobFinished(params, false)
                }
            } catch (ignore: RuntimeException) {
            }
        }
        return true
    }

    /**
     * Returning false means a job stopped by the system is not retried.
     */
    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        @RequiresApi(Build.VERSION_CODES.N)
        fun enqueue(context: Context, intent: Intent) {
            val name = ComponentName(context, PushJobService::class.java)
            // A job id not held by any pending job keeps a newer schedule from replacing one.
            val builder = JobInfo.Builder(freeJobId(context), name)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(0)
                .setOverrideDeadline(TimeUnit.SECONDS.toMillis(20))

            val extras = BundleConverter.toPersistableBundle(intent.extras)
            // The action travels under this key because only the extras bundle reaches onStartJob.
            extras.putString("intent_action", intent.action)
            builder.setExtras(extras)
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(builder.build())
        }

        private fun freeJobId(context: Context): Int {
            val scheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val used = scheduler.allPendingJobs.map { it.id }.toSet()
            var id = 1
            // Counts up from 1 to the first gap, so pending ids {1, 2, 4} give 3.
            while (id in used) id++
            return id
        }
    }
}
