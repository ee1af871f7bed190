/*
 * A Moshi-serializable event that carries an id, a timestamp, a send priority, a message name and
 * string data. The @Json names set the keys, so time is written as "timestamp" and messageName as
 * "name".
 */
package ir.dorravo.messaging

import app.metrix.send.BaseEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
data class SystemEvent(
    @Json(name = "type")
    override val type: EventType = EventType.METRIX_MESSAGE,
    @Json(name = "id")
    override val id: String,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,
    @Json(name = "name")
    val messageName: MetrixMessage,
    @Json(name = "data")
    val data: Map<String, String>
) : BaseEvent()
