/*
 * Checks attribute maps against the SDK config limits and builds session-stop and deeplink
 * reattribution events, passing each built event to EventSender.storeEvent. Session id and number
 * come from SessionState and event times from ServerTimeDifference. The deeplink event also
 * carries the last session end time from SessionEndTimeStore. The task classes in this package
 * reuse validateAttributes and the injected collaborators exposed as public fields here.
 */
package app.metrix.send

import app.core.StoreSettings
import app.runtime.LifecycleRelays
import app.runtime.SdkConfigManager
import app.runtime.ServerTimeDifference
import app.session.SessionEndTimeStore
import app.session.SessionState
import app.storage.util.IdGenerator
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MetrixMessage
import ir.dorravo.messaging.SendPriority
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.session.SessionActivity
import ir.dorravo.utils.Time
import ir.dorravo.utils.log.Mlog
import javax.inject.Inject

/**
 * Validates and builds events, then hands them to the post office.
 */
class EventCourier @Inject constructor(
    val postOffice: EventSender,
    val sessionIdProvider: SessionState,
    val lifecycle: LifecycleRelays,
    val timeProvider: ServerTimeDifference,
    val metrixConfig: SdkConfigManager,
    val attributesHolder: StoreSettings,
    val lastSessionHolder: SessionEndTimeStore
) {

    // Checks the attribute count and the UTF-8 byte size of every key and value against the config limits
    fun validateAttributes(attributes: Map<String, String?>): Boolean {
        // Both bounds are inclusive: with a count limit of 50, a map of 50 entries goes on to the
        // size checks and 51 returns false at once.
        if (attributes.size <= metrixConfig.config.maxEventAttributesCount) {
            // A null value fails the check. An empty map passes here because all over an empty
            // list is true.
            return attributes.entries.map { entry ->
                entry.key.toByteArray().size <= metrixConfig.config.maxEventAttributesLength &&
                        entry.value.let { it != null && it.toByteArray().size <= metrixConfig.config.maxEventAttributesLength }
            }.all { it }
        }
        return false
    }

    /**
     * The stop time is shifted by the server time difference, and duration is the sum of the
     * activities' durations: 3 and 5 give 8, and an empty flow gives zero.
     */
    fun sendSessionStop(sessionFlow: List<SessionActivity>, stopTime: Time) {
        postOffice.storeEvent(
                SessionStopEvent(
                    EventType.SESSION_STOP,
                    IdGenerator.generateId(12),
                    sessionId = sessionIdProvider.sessionId,
                    sessionNum = sessionIdProvider.sessionNumber,
                    time = stopTime.plus(timeProvider.serverDifferenceTime),
                    sendPriority = SendPriority.IMMEDIATE,
                    screenFlow = sessionFlow.map { it.name },
                    duration = sessionFlow.map { it.duration }.sum()
                ))
    }

    fun sendDeeplinkReattribution(deeplink: String?) {
        // A null or empty deeplink sends nothing.
        if (!deeplink.isNullOrEmpty()) {
            Mlog.info("Attribution", "Deeplink received. Calling for reAttribution")
            postOffice.storeEvent(
                SystemEvent(
                    id = IdGenerator.generateId(12),
                    time = timeProvider.serverTime,
                    sendPriority = SendPriority.WHENEVER,
                    messageName = MetrixMessage.DEEPLINK_RE_ATTRIBUTION,
                    data = mapOf(
                        "metrix_token" to deeplink, "last_session" to lastSessionHolder.lastSessionEndTime.toMillis().toString()
                    )
                )
            )
        }
    }
}
