/*
 * Builds the acquisition stamp from the attribution manager's current data. The base class calls
 * collectValues on every write, so the four values are read fresh each time.
 */
package app.stamps

import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

internal class AcquisitionStamp : MapParcelStamp() {

    override val stampType = ParcelStampType.ACQUISITION_INFO_STAMP

    lateinit var metrix: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        // The component is assigned here before use, so the lateinit field can be read only after
        // collectValues has run once.
        metrix = MetrixInternals.metrixComponent
        val attributionManager = metrix.attributionManager()
        val attributionData = attributionManager.attributionData

        return mapOf(
            "source" to attributionData.acquisitionSource,
            "campaign" to attributionData.acquisitionCampaign,
            "adSet" to attributionData.acquisitionAdSet,
            "ad" to attributionData.acquisitionAd,
        )
    }
}
