/*
 * Holds a custom event's session, name, string attributes and numeric metrics as a ParcelEvent;
 * the Moshi names fix its JSON keys, with time keyed as "timestamp".
 */
package ir.dorravo.messaging

import app.metrix.send.ParcelEvent

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.utils.Time

/**
 * The internal constructor keeps other modules from creating instances directly.
 */
@JsonClass(generateAdapter = true)
data class CustomParcelEvent internal constructor(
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

    @Json(name = "name")
    val name: String,

    @Json(name = "attributes")
    val attributes: MutableMap<String, String>,

    @Json(name = "metrics")
    val metrics: MutableMap<String, Double>
) : ParcelEvent()
