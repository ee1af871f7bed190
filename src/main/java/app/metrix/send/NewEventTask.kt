/*
 * Runs as a no-argument task that validates a custom event's attributes through EventCourier. It
 * then either stores a CUSTOM event with WHENEVER priority, or logs a warning to both Mlog and the
 * Android log and drops the event.
 */
package app.metrix.send

import android.util.Log
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.SendPriority
import ir.dorravo.utils.log.Mlog
import app.storage.util.IdGenerator

class NewEventTask(private val eventManager: EventCourier, private val attributes: Map<String, String?>?, private val slug: String) : () -> Unit {

    override fun invoke() {
        sendCustomEvent()
    }

    private fun sendCustomEvent() {
        // A null attribute map is validated and sent as an empty one.
        val checkedAttributes = (attributes ?: mapOf())
        if (eventManager.validateAttributes(checkedAttributes)) {
            Mlog.info("Event", "New custom event received", "Slug" to slug, "Attributes" to attributes)
            // Session id and number are read when the task runs, so the event joins whichever
            // session is current at that moment.
            eventManager.postOffice.storeEvent(
                CustomEvent(
                    type = EventType.CUSTOM,
                    id = IdGenerator.generateId(12),
                    sessionId = eventManager.sessionIdProvider.sessionId,
                    sessionNum = eventManager.sessionIdProvider.sessionNumber,
                    time = eventManager.timeProvider.serverTime,
                    sendPriority = SendPriority.WHENEVER,
                    name = slug,
                    // Validation has rejected null values, so none is null here.
                    attributes = checkedAttributes.mapValues { it.value as String }.toMutableMap(),
                    metrics = mutableMapOf()
                )
            )
        } else {
            Mlog.warn("Event", "Event attributes exceed the limits. The event will be ignored", "EventName" to slug)
            Log.w("Metrix", "Event attributes exceed the Metrix limits. The event will be ignored. Event slug: $slug")
        }
    }
}
