/*
 * Holds a session-start event, made of the BaseEvent fields plus the session id and number, with
 * time written under "timestamp"; Moshi generates its JSON adapter.
 */
package ir.dorravo.messaging

import app.metrix.send.BaseEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
internal data class SessionStartEvent(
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
    override val sendPriority: SendPriority
) : BaseEvent()
