/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to the push handler on a
 * background coroutine, unless the injected ConfigLoader reports isBlocked. Messages go as a
 * Bundle holding the sender plus every data pair, and new tokens go as they are.
 */
package net.syronix.metatrader4.notification

import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.ConfigLoader
import unnamed.PushReceiver
import javax.inject.Inject

class FCMService : Hilt_FCMService() {
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    @Inject
    lateinit var messageService: ConfigLoader

    @Inject
    lateinit var messageHandler: PushReceiver
    private fun toBundle(message: RemoteMessage): Bundle {
        val bundle = Bundle()
        bundle.putString("from", message.from)
        // Data pairs are written after "from", so a data key named "from" replaces the sender.
        for ((key, value) in message.data) {
            bundle.putString(key, value)
        }
        return bundle
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The check runs before launching, so blocked messages are dropped rather than queued.
        if (messageService.isBlocked) return
        scope.launch {
            val bundle = toBundle(remoteMessage)
            messageHandler.onFirebaseEvent(bundle)
        }
    }

    override fun onNewToken(token: String) {
        if (messageService.isBlocked) return
        scope.launch {
            messageHandler.onFirebaseId(token)
        }
    }
}
