/*
 * RxJava function that pairs one fixed parcel, given at construction, with the stamp list a Single
 * emits, yielding a StampedParcel.
 */
package app.metrix.send

import io.reactivex.rxjava3.functions.Function
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.stamp.ParcelStamp

/**
 * Joins the parcel with its stamps.
 */
class StampedParcelMapper(private val parcel: Parcel) : Function<List<ParcelStamp>, StampedParcel> {
    override fun apply(stamps: List<ParcelStamp>): StampedParcel {
        return StampedParcel(parcel, stamps)
    }
}
