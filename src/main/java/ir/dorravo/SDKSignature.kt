package ir.dorravo

import com.squareup.moshi.Json

/**
 * The app secret given through Metrix.setAppSecret; the default means "not signed".
 */
data class SDKSignature(
    @Json(name = "secretId") val secretId: Int = 0,
    @Json(name = "firstSecret") val firstSecret: Long = 0,
    @Json(name = "secondSecret") val secondSecret: Long = 0,
    @Json(name = "thirdSecret") val thirdSecret: Long = 0,
    @Json(name = "fourthSecret") val fourthSecret: Long = 0
)
