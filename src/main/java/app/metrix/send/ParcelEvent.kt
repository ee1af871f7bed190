package app.metrix.send

import ir.dorravo.messaging.EventType
import ir.dorravo.utils.Time

/**
 * An event as it is written inside a parcel; unlike [BaseEvent] it carries no send priority.
 */
abstract class ParcelEvent {

    abstract val type: EventType

    /**
     * ParcelStorer matches stored events to a parcel by this id.
     */
    abstract val id: String

    abstract val time: Time
}
