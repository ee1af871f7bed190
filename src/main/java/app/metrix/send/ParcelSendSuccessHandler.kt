/*
 * On a successful post, hands the parcel's events and the server response to
 * EventSender.onParcelSent.
 */
package app.metrix.send

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.network.ResponseModel

class ParcelSendSuccessHandler(
    private val postOffice: EventSender,
    private val parcel: StampedParcel
) : Consumer<ResponseModel> {
    override fun accept(t: ResponseModel) {
        postOffice.onParcelSent(parcel.events, t)
    }
}
