package ir.dorravo.messaging

import com.squareup.moshi.Json

/**
 * Type of an event, together with the name it is presented with.
 */
enum class EventType(val presentName: String) {
    /**
     * Each Json name matches presentName; changing one without the other makes serialized and
     * printed names differ.
     */
    @Json(name = "sessionStart")
    SESSION_START("sessionStart"),

    @Json(name = "sessionStop")
    SESSION_STOP("sessionStop"),

    @Json(name = "custom")
    CUSTOM("custom"),

    @Json(name = "revenue")
    REVENUE("revenue"),

    @Json(name = "metrixMessage")
    METRIX_MESSAGE("metrixMessage");

    /**
     * toString returns presentName, so string templates and logs show the same name the JSON
     * annotation writes.
     */
    override fun toString() = presentName
}
