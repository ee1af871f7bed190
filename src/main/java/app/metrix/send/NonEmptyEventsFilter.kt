package app.metrix.send

import io.reactivex.rxjava3.functions.Predicate
import ir.dorravo.messaging.Parcel

/**
 * Lets through only parcels that hold at least one event.
 */
object NonEmptyEventsFilter : Predicate<Parcel> {
    /**
     * A parcel with no events fails this test and is dropped from the stream.
     */
    override fun test(parcel: Parcel): Boolean {
        return parcel.events.isNotEmpty()
    }
}
