/*
 * Sends broadcasts aimed at this app's own package to background work: a scheduled job on Android
 * 7.0 and later, otherwise a service start.
 */
package net.syronix.channels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

class PushEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.`package` == context.packageName) { // ignore external intents
            // Below this level the wake-locked service path is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PushJobService.enqueue(context, intent)
            } else {
                PushMessageService.enqueueIntent(context, intent)
            }
        }
    }
}
