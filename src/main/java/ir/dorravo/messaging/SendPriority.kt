/*
 * Send priorities for events, written to JSON as lowercase names.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json

enum class SendPriority {
    @Json(name = "whenever")
    WHENEVER,
    @Json(name = "buffer")
    BUFFER,
    @Json(name = "immediate")
    IMMEDIATE
}
