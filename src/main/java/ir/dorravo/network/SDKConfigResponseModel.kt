package ir.dorravo.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.SDKConfig
import ir.dorravo.utils.Time

/**
 * Represents a deserialized representation of SDK config API result
 */
@JsonClass(generateAdapter = true)
data class SDKConfigResponseModel(
    @Json(name = "timestamp")
    val timestamp: Time,
    @Json(name = "config")
    val config: SDKConfig
)
