/*
 * Stores a SystemEvent that carries the push token under the FCM_TOKEN message, with WHENEVER
 * priority and server time.
 */
package app.metrix.send

import ir.dorravo.messaging.MetrixMessage
import ir.dorravo.messaging.SendPriority
import ir.dorravo.messaging.SystemEvent
import app.storage.util.IdGenerator

class PushTokenTask(private val eventManager: EventCourier, private val token: String?) : () -> Unit {

    override fun invoke() {
        sendPushToken()
    }

    private fun sendPushToken() {
        // A null or empty token sends nothing. Unlike custom and revenue events, this event has no
        // session id.
        if (token != null && token.isNotEmpty()) {
            eventManager.postOffice.storeEvent(
                SystemEvent(
                    id = IdGenerator.generateId(12),
                    time = eventManager.timeProvider.serverTime,
                    sendPriority = SendPriority.WHENEVER,
                    messageName = MetrixMessage.FCM_TOKEN,
                    data = mapOf("token" to token)
                )
            )
        }
    }
}
