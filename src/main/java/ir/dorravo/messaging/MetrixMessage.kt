package ir.dorravo.messaging

import com.squareup.moshi.Json

/**
 * A list of available messages supported in Metrix system.
 */
enum class MetrixMessage {
    /**
     * Only the Json names reach the wire; renaming constants is harmless, renaming these values is
     * not.
     */
    @Json(name = "fcmToken")
    FCM_TOKEN,

    @Json(name = "deepLinkReAttribution")
    DEEPLINK_RE_ATTRIBUTION
}
