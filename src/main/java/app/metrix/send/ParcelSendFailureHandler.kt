package app.metrix.send

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

class ParcelSendFailureHandler(
    private val postOffice: EventSender,
    private val parcel: StampedParcel
) : Consumer<Throwable> {

    /**
     * Logs the event count and cause and schedules the retry job; the parcel's events stay in the
     * store until a post is accepted.
     */
    override fun accept(t: Throwable) {
        Mlog.warn(
            "Event", "Parcel sending failed, scheduling a retry", t,
            "Event Count" to parcel.events.size, "Cause" to t.localizedMessage
        )
        EventsPosterScheduler(postOffice).invoke()
    }
}
