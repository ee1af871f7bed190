/*
 * Checks EventStore rules on a store built from a freshly started SDK, with a config chosen for
 * each test. The rules covered are per-type pending limits, freeing a place when an event is
 * marked sent, splitting batches by a caller's size function, and not handing out events twice. A
 * last test checks the signature from the authentication helper. Each test instance starts its own
 * server and stops it afterwards.
 */
package ir.dorravo

import app.metrix.send.EventStore
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.MetrixMessage
import ir.dorravo.messaging.SendPriority
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.utils.Time
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventRulesTest {

    private val server = SdkHost.startServer()

    @After
    fun stop() = server.stop()

    /**
     * Stores the config before starting the SDK so start-up takes it, then builds an EventStore
     * from that SDK's Moshi and config manager, so its limits come from configJson.
     */
    private fun store(configJson: String): EventStore {
        SdkHost.storeFreshConfig(configJson)
        val metrix = SdkHost.startSdk()!!
        return EventStore(metrix.metrixMoshi(), metrix.metrixConfigManager(), SdkHost.context)
    }

    private fun custom(id: String) = CustomEvent(EventType.CUSTOM, id, "s", 0, Time(1, TimeUnit.MILLISECONDS),
        SendPriority.WHENEVER, "e", mutableMapOf(), mutableMapOf())

    @Test
    fun eachTypeHasItsOwnPendingLimitAndASentEventFreesItsPlaceOnce() {
        val store = store("""{"maxPendingEventsForTypeCustom":2}""")
        // With maxPendingEventsForTypeCustom at 2, the third custom event is refused.
        assertEquals(listOf(true, true, false), listOf("c1", "c2", "c3").map { store.addEvent(custom(it)) })
        val message = SystemEvent(id = "m1", time = Time(1, TimeUnit.MILLISECONDS), sendPriority = SendPriority.WHENEVER,
            messageName = MetrixMessage.FCM_TOKEN, data = mapOf())
        // A system event is still accepted, so the custom limit does not count it.
        assertEquals(true, store.addEvent(message))

        store.markEventsSent(listOf("c1" to EventType.CUSTOM))
        // Marking c1 sent a second time frees nothing more, so after it c4 fits and c5 does not.
        store.markEventsSent(listOf("c1" to EventType.CUSTOM))
        assertEquals(listOf(true, false), listOf("c4", "c5").map { store.addEvent(custom(it)) })
    }

    @Test
    fun batchesStayWithinMaxParcelSizeAndATooLargeEventGoesAlone() {
        val store = store("""{"maxParcelSize":25}""")
        listOf("c1", "c2", "c3", "c4", "c5", "c6").forEach { store.addEvent(custom(it)) }
        // The limit is 25 and each event weighs 10, except c3 at 30. c1+c2=20, and c3 would
        // overflow it, so c3 goes alone though over 25. Then c4+c5=20, and c6 is left alone.
        val batches = store.getEvents { if (it.id == "c3") 30 else 10 }.toList().blockingGet()
        assertEquals(listOf(listOf("c1", "c2"), listOf("c3"), listOf("c4", "c5"), listOf("c6")),
            batches.map { batch -> batch.map { it.id } })
    }

    @Test
    fun eventsOnTheirWayAreNotHandedOutAgainButTheRetryJobReadsThem() {
        val store = store("{}")
        store.addEvent(custom("c1"))
        assertEquals(1, store.getEvents { 1 }.count().blockingGet())
        store.addEvent(custom("c2"))
        // c1 is already out from the first call, so only c2 is handed out now.
        assertEquals(listOf(listOf("c2")), store.getEvents { 1 }.toList().blockingGet().map { b -> b.map { it.id } })
        // readEvents still returns both, the one out and the one pending.
        assertEquals(listOf("c1", "c2"), store.readEvents().map { it.id })
    }

    @Test
    fun theSignatureHashesTimestampSecretsAndTheValuesTheyPick() {
        val metrix = SdkHost.startSdk()!!
        Metrix.setAppSecret(9, 2, 3, 4, 5)
        // sorted keys a, b, c; picks 10%3, 2%3, 3%3, 4%3, 5%3 → b c a b c
        assertEquals("6F81AC2D8BE819B8749B6ECFD3DC2752495B8C7315E61AD013CA1808EBF0D8C7",
            metrix.authenticationHelper().sign(mapOf("c" to true, "a" to "x", "b" to 7), 10))
    }
}
