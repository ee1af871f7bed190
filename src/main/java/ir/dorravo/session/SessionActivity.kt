/*
 * Holds one named activity within a session, with its current and original start times and its
 * duration, serialized by Moshi under the same property names.
 */
package ir.dorravo.session

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.utils.Time

@JsonClass(generateAdapter = true)
class SessionActivity(
    @Json(name = "name")
    val name: String,
    @Json(name = "startTime")
    var startTime: Time,
    @Json(name = "originalStartTime")
    var originalStartTime: Time,
    @Json(name = "duration")
    var duration: Long
) {
    override fun toString(): String {
        return "SessionActivity(name='$name', originalStartTime='$originalStartTime', duration=$duration"
    }
}
