/*
 * Like SystemEvent, but it has no send priority, and type has no default, so every constructor
 * call must supply it.
 */
package ir.dorravo.messaging

import app.metrix.send.ParcelEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
data class SystemParcelEvent(
    @Json(name = "type")
    override val type: EventType,
    @Json(name = "id")
    override val id: String,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "name")
    val messageName: MetrixMessage,
    @Json(name = "data")
    val data: Map<String, String>
) : ParcelEvent()
