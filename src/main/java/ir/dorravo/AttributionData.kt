/*
 * Immutable record of attribution details for Moshi, with JSON keys equal to the property names;
 * every property is nullable and defaults to null, so a missing key yields null.
 */
package ir.dorravo

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AttributionData(
    @Json(name = "acquisitionAd") val acquisitionAd: String? = null,
    @Json(name = "acquisitionAdSet") val acquisitionAdSet: String? = null,
    @Json(name = "acquisitionCampaign") val acquisitionCampaign: String? = null,
    @Json(name = "acquisitionSource") val acquisitionSource: String? = null,
    @Json(name = "attributionStatus") val attributionStatus: AttributionStatus? = null,
    @Json(name = "trackerToken") val trackerToken: String? = null
)
