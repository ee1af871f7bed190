package app.metrix.send

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

class ParcelSendFailureHandler(
    private val postOffice: EventSender,
    private val parcel: StampedParcel
) : Consumer<Throwable> {

    /**
     * Only logs the event count and cause; the parcel's events are not touched here.
     */
    override fun accept(t: Throwable) {
        Mlog.warn(
            "Event", "Parcel sending failed, scheduling a retry", t,
            "Event Count" to parcel.events.size, "Cause" to t.localizedMessage
        )
    }
}
