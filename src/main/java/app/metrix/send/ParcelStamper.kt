package app.metrix.send

import app.stamps.AcquisitionStamp
import app.stamps.AppInfoStamp
import app.stamps.ConnectionInfoStamp
import app.stamps.DeviceInfoStamp
import app.stamps.LocationInfoStamp
import app.stamps.ReferrerInfoStamp
import app.stamps.SimInfoStamp
import app.stamps.SystemAttributesStamp
import app.stamps.UserGlobalAttributesStamp
import app.stamps.UserInfoStamp
import io.reactivex.rxjava3.core.Single
import ir.dorravo.messaging.stamp.ParcelStamp
import javax.inject.Inject

/**
 * Makes the stamps that go with each parcel as its metaData.
 */
class ParcelStamper @Inject constructor() {

    /**
     * New stamps per call, so each parcel carries the values of its own sending time.
     */
    fun createStamps(): Single<List<ParcelStamp>> = Single.fromCallable {
        // fromCallable builds the list on each subscription, so even resubscribing the same Single
        // produces fresh stamps. The stamps appear in this list order.
        listOf(
            AcquisitionStamp(),
            AppInfoStamp(),
            ReferrerInfoStamp(),
            LocationInfoStamp(),
            ConnectionInfoStamp(),
            DeviceInfoStamp(),
            SimInfoStamp(),
            UserInfoStamp(),
            SystemAttributesStamp(),
            UserGlobalAttributesStamp()
        )
    }
}
