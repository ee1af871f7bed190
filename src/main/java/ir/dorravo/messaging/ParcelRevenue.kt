/*
 * Holds one revenue event as carried inside a parcel, with the JSON key each property maps to.
 */
package ir.dorravo.messaging

import app.metrix.send.ParcelEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

/**
 * The property time is read and written under the JSON key "timestamp".
 */
@JsonClass(generateAdapter = true)
internal data class ParcelRevenue(
    @Json(name = "type") override val type: EventType,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "name") val name: String,
    @Json(name = "revenue") val revenue: Double,
    @Json(name = "orderId") val orderId: String?,
    @Json(name = "currency") val currency: RevenueCurrency
) : ParcelEvent()
