/*
 * Holds a session start as a ParcelEvent: its type, id, session id, session number and time, with
 * Moshi reading and writing time under the key timestamp.
 */
package ir.dorravo.messaging

import app.metrix.send.ParcelEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
internal data class SessionStartParcelEvent(
    @Json(name = "type")
    override val type: EventType,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time) : ParcelEvent()
