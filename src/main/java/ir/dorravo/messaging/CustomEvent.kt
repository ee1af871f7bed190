package ir.dorravo.messaging

import app.metrix.send.BaseEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

/**
 * Custom event of the app; the Kotlin property time is written under the JSON key "timestamp".
 * On read every key is required except "type", which falls back to CUSTOM.
 */
@JsonClass(generateAdapter = true)
internal data class CustomEvent(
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
    @Json(name = "name")
    val name: String,
    @Json(name = "attributes")
    val attributes: MutableMap<String, String>,
    @Json(name = "metrics")
    val metrics: MutableMap<String, Double>
) : BaseEvent()
