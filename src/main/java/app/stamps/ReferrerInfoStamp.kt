package app.stamps

import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

class ReferrerInfoStamp : MapParcelStamp() {

    override val stampType = ParcelStampType.REFERRER_INFO_STAMP

    private lateinit var component: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        component = MetrixInternals.metrixComponent
        val referrerData = component
            .referrerManager()
            .referrerData
        return mapOf(
            "available" to referrerData.availability,
            "ibt" to referrerData.installBeginTime?.toMillis(),
            "referralTime" to referrerData.referralTime?.toMillis(),
            "referrer" to referrerData.referrer
        )
    }
}
