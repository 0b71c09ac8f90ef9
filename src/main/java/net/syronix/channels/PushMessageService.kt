/*
 * Handles pushed broadcasts below Android 7.0. enqueueIntent takes a partial wake lock and starts
 * this service with the intent. onHandleIntent launches a coroutine that passes the intent to the
 * injected handler and then releases the lock. The wake lock and the ReentrantLock guarding it
 * live in the companion, so every start shares them.
 */
package net.syronix.channels

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.PushReceiver
import java.util.concurrent.locks.ReentrantLock
import javax.inject.Inject

class PushMessageService :
    Hilt_PushMessageService(PushMessageService::class.java.simpleName) {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    @Inject
    lateinit var messageHandler: PushReceiver

    private suspend fun handleIntent(
        intent: Intent?,
        context: Context
    ) {
        // With forceAcquire false this acquires only if no wake lock exists yet; normally
        // enqueueIntent already holds one.
        acquireLock(this@PushMessageService, false)
        try {
            // An early return still runs the finally block, so the hold taken by enqueueIntent is
            // released.
            if (intent == null) return
            try {
                messageHandler.handleIntent(intent, context)
            } catch (ignore: RuntimeException) {
            }
        } finally {
            releaseLock()
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // onHandleIntent returns before the handler runs; the wake lock keeps the device awake
        // meanwhile.
        scope.launch {
            handleIntent(intent, applicationContext)
        }
    }

    companion object {
        private var wakeLock: PowerManager.WakeLock? = null
        private val lock = ReentrantLock()

        private fun acquireLock(context: Context, forceAcquire: Boolean) {
            lock.lock()
            // The first call creates and acquires the lock whatever the flag; later calls acquire
            // again only when forceAcquire is true.
            if (wakeLock == null) {
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "MT5: Messages Lock"
                )
            } else if (!forceAcquire) {
                lock.unlock()
                return
            }
            wakeLock!!.acquire()
            lock.unlock()
        }

        private fun releaseLock() {
            lock.lock()
            try {
                // Releases one hold at most per call and skips the release when none is held; any
                // RuntimeException here is ignored.
                if (wakeLock!!.isHeld) {
                    wakeLock!!.release()
                }
            } catch (ignore: RuntimeException) {
            }
            lock.unlock()
        }

        fun enqueueIntent(
            context: Context,
            intent: Intent
        ) {
            try {
                // Keeps the device awake until handleIntent releases it; released here only if the
                // start fails, so a failed start leaves no hold.
                acquireLock(context, true)
                intent.setClassName(context, PushMessageService::class.java.name)
                context.startService(intent)
            } catch (e: Throwable) {
                releaseLock()
                throw e
            }
        }
    }
}
