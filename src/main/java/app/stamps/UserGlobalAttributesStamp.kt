package app.stamps

import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

class UserGlobalAttributesStamp : MapParcelStamp() {
    override val stampType = ParcelStampType.USER_GLOBAL_ATTRIBUTES_STAMP
    private lateinit var component: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        component = MetrixInternals.metrixComponent
        return component
            .attributesHolder()
            .userAttributes
    }
}
