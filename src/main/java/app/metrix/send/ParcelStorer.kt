package app.metrix.send

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.messaging.Parcel

/**
 * Keeps a parcel's events in the event store until the server accepts the parcel: each one is
 * written to the store's preferences again, so a restart before then restores and resends it.
 */
class ParcelStorer(private val postOffice: EventSender) : Consumer<Parcel> {
    override fun accept(parcel: Parcel) {
        // A set gives constant-time lookups. Stored events that are not in this parcel are left
        // untouched.
        val ids = parcel.events.map { it.id }.toSet()
        with(postOffice.eventStore) {
            storedEvents
                .filter { ids.contains(it.id) }
                .forEach { persistEvent(it) }
        }
    }
}
