/*
 * Holds one revenue event (session, amount, optional order id and currency) for Moshi to read and
 * write through RevenueJsonAdapter; the time property travels under the JSON key "timestamp".
 */
package ir.dorravo.messaging

import app.metrix.send.BaseEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

/**
 * orderId is the only nullable field, so every other value must be present when the adapter builds
 * this class.
 */
@JsonClass(generateAdapter = true)
internal data class Revenue(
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
    @Json(name = "revenue")
    val revenue: Double,
    @Json(name = "orderId")
    val orderId: String?,
    @Json(name = "currency")
    val currency: RevenueCurrency
) : BaseEvent()
