package ir.dorravo.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

/**
 * Represents the generic response model
 */
@JsonClass(generateAdapter = true)
data class ResponseModel(
    @Json(name = "status")
    val status: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "userId")
    val userId: String,
    @Json(name = "timestamp")
    val timestamp: Time
)
