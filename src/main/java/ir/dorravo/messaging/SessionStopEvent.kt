package ir.dorravo.messaging

import app.metrix.send.BaseEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

/**
 * An event that is made with session stop
 */
@JsonClass(generateAdapter = true)
internal data class SessionStopEvent(
    @Json(name = "type")
    override val type: EventType,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendPriority,
    @Json(name = "flow")
    val screenFlow: List<String>?,
    @Json(name = "duration")
    val duration: Long
) : BaseEvent()
