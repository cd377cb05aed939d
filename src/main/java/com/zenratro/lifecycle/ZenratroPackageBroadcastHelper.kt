package com.zenratro.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * The in-app broadcast bus of the capture SDKs. Intents never leave the process: each one is
 * delivered on the main thread, in send order, to the receivers registered for its action at the
 * time of delivery, with the context they were registered with.
 */
object ZenratroPackageBroadcastHelper {

    private class Registration(val context: Context, val actions: List<String>)

    private val registrations = LinkedHashMap<BroadcastReceiver, Registration>()

    /**
     * Registering a receiver again replaces its actions.
     */
    @Synchronized
    fun register(context: Context, receiver: BroadcastReceiver, actions: List<String>) {
        registrations[receiver] = Registration(context, actions.toList())
    }

    @Synchronized
    fun unregister(context: Context, receiver: BroadcastReceiver?) {
        registrations.remove(receiver)
    }

    fun send(context: Context, intent: Intent) = send(context, intent, null)

    /**
     * [after] runs once the intent has been delivered.
     */
    fun send(context: Context, intent: Intent, after: Runnable?) {
        Handler(Looper.getMainLooper()).post {
            val targets = synchronized(this) {
                registrations.filter { it.value.actions.contains(intent.action) }.toList()
            }
            for ((receiver, registration) in targets) {
                receiver.onReceive(registration.context, intent)
            }
            after?.run()
        }
    }
}
