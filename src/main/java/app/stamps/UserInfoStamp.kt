package app.stamps

import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

class UserInfoStamp : MapParcelStamp() {

    override val stampType = ParcelStampType.USER_INFO_STAMP

    private lateinit var component: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        component = MetrixInternals.metrixComponent
        val userId = component
            .userIdHolder()
            .userId
            .takeIf { it.isNotEmpty() }
        return mapOf("userId" to userId)
    }
}
