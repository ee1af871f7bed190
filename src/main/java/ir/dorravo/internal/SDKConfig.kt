/*
 * Holds the server-side SDK settings, decoded by a Moshi-generated adapter. Each @Json name maps a
 * server key onto a shorter property name, and a key missing from the JSON leaves the property at
 * its Kotlin default. The three Time defaults come from SdkConfigManager.intervals. The
 * initializer compares configUpdateInterval against the age of the last update to decide whether
 * to request a new config.
 */
package ir.dorravo.internal

import app.runtime.SdkConfigManager

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import ir.dorravo.utils.Time

/**
 * generateAdapter = true makes Moshi use a generated adapter, which honours the constructor
 * defaults. Because this is a data class, two configs with equal fields compare equal.
 */
@JsonClass(generateAdapter = true)
data class SDKConfig(

    @Json(name = "maxPendingEventsForTypeSessionStart")
    val maxPendingSessionStart: Int = 200,

    @Json(name = "maxPendingEventsForTypeSessionStop")
    val maxPendingSessionStop: Int = 200,

    @Json(name = "maxPendingEventsForTypeCustom")
    val maxPendingCustom: Int = 500,

    @Json(name = "maxPendingEventsForTypeRevenue")
    val maxPendingRevenue: Int = 500,

    @Json(name = "maxPendingEventsForTypeMetrixMessage")
    val maxPendingMetrixMessage: Int = 200,

    @Json(name = "maxParcelSize")
    val maxParcelSize: Long = 512000L,

    @Json(name = "sdkEnabled")
    val sdkEnabled: Boolean = true,

    @Json(name = "configUpdateInterval")
    val configUpdateInterval: Time = SdkConfigManager.intervals.configUpdateInterval(),

    @Json(name = "maxEventAttributesCount")
    val maxEventAttributesCount: Int = 50,

    @Json(name = "maxEventAttributesKeyValueLength")
    val maxEventAttributesLength: Int = 512,

    @Json(name = "sessionEndThreshold")
    val sessionEndThreshold: Time = SdkConfigManager.intervals.sessionEndThreshold(),

    @Json(name = "sentryDSN")
    val sentryDSN: String = "YOUR_SENTRY_DSN_KEY",

    @Json(name = "eventsPostThrottleTime")
    val eventsPostThrottleTime: Time = SdkConfigManager.intervals.eventsPostThrottleTime(),

    @Json(name = "eventsPostTriggerCount")
    val eventsPostTriggerCount: Int = 100
)
