/*
 * Moshi-mapped referrer record; availability has no default, unlike the three nullable fields, and
 * installBeginTime maps to the JSON key "ibt".
 */
package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
data class ReferrerData(
    @Json(name = "availability") val availability: Boolean,
    @Json(name = "ibt") val installBeginTime: Time? = null,
    @Json(name = "referralTime") val referralTime: Time? = null,
    @Json(name = "referrer") val referrer: String? = null
)
