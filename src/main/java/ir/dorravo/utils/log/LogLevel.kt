/*
 * Log severity levels, each named in JSON by the lowercase name given in its @Json annotation.
 */
package ir.dorravo.utils.log

import com.squareup.moshi.Json

/**
 * Log levels
 */
internal enum class LogLevel {
    @Json(name = "trace")
    TRACE,

    @Json(name = "debug")
    DEBUG,

    @Json(name = "info")
    INFO,

    @Json(name = "warn")
    WARN,

    @Json(name = "error")
    ERROR,

    @Json(name = "wtf")
    WTF
}
