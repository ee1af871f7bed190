/*
 * Base for every queued event; equals and hashCode use only the id, so events sharing an id count
 * as one in sets.
 */
package app.metrix.send

import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.SendPriority
import ir.dorravo.utils.Time

abstract class BaseEvent {

    abstract val type: EventType

    abstract val id: String

    abstract val time: Time

    abstract val sendPriority: SendPriority

    override fun equals(other: Any?): Boolean {
        return other is BaseEvent && id == other.id
    }

    override fun hashCode() = id.hashCode()
}
