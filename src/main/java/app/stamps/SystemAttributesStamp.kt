package app.stamps

import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

class SystemAttributesStamp : MapParcelStamp() {
    override val stampType = ParcelStampType.SYSTEM_ATTRIBUTES_STAMP

    private lateinit var component: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        component = MetrixInternals.metrixComponent
        val attributesHolder = component.attributesHolder()
        return mapOf(
            "trackerToken" to attributesHolder.trackerToken.takeIf { it.isNotEmpty() },
            "store" to attributesHolder.storeName.takeIf { it.isNotEmpty() }
        )
    }
}
