/*
 * Tests session tracking by driving activities through Robolectric. start writes a config with
 * sessionEndThreshold and the post throttle, then returns the SDK's SessionProvider. idleFor
 * advances only the main looper's Robolectric clock, which runs the scheduled end detector without
 * real waiting. SdkHost.runUntil waits in real time. flow and events read the provider's activity
 * names and the server's events of one type.
 */
package ir.dorravo

import android.app.Activity
import android.os.Looper
import app.session.SessionProvider
import ir.dorravo.example.MainActivity
import ir.dorravo.session.SessionException
import ir.dorravo.utils.log.Mlog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Gives flows a second activity name next to MainActivity.
     */
    class SecondActivity : Activity()

    private val server = SdkHost.startServer()

    @After
    fun stop() = server.stop()

    /** sessionEndThreshold and eventsPostThrottleTime in millis. */
    private fun start(threshold: Long, throttle: Long = 200): SessionProvider {
        SdkHost.storeFreshConfig("""{"eventsPostThrottleTime":$throttle,"sessionEndThreshold":$threshold}""")
        return SdkHost.startSdk()!!.sessionProvider()
    }

    private fun flow(session: SessionProvider) = session.activityList.toList().map { it.name }

    private fun events(type: String) = server.events().filter { it["type"] == type }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun backgroundPastTheThresholdEndsTheSession() {
        // WHENEVER events wait a minute here: only the IMMEDIATE stop gets them sent
        val session = start(threshold = 2000, throttle = 60_000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(SdkHost.runUntil { session.isOnForeground })
        main.pause()
        Robolectric.buildActivity(SecondActivity::class.java).setup().pause()
        // Captured before the end, to match the stop event's sessionId and sessionNum.
        val (num, id) = Metrix.sessionNum to Metrix.sessionId
        // The debounced pause (real time) schedules the detector on the main looper (Robolectric time)
        assertTrue(SdkHost.runUntil { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime != Duration.ZERO })
        // Summed before the end, when the activity list is cleared.
        val duration = session.activityList.toList().sumOf { it.duration }
        // 1900 ms of looper time stays under the 2000 ms threshold, and half a second of real time
        // brings no parcel. The next 100 ms reach the threshold and end the session.
        idleFor(1900)
        SdkHost.runUntil(500) { false }
        assertTrue(server.parcels().isEmpty())
        idleFor(100)

        assertTrue(SdkHost.runUntil { server.parcels().isNotEmpty() })
        assertEquals(listOf("sessionStart", "sessionStop"), server.events().map { it["type"] })
        val stop = events("sessionStop").single()
        assertEquals(listOf("MainActivity", "SecondActivity"), stop["flow"])
        assertEquals(duration.toDouble(), stop["duration"])
        assertEquals(listOf(id, num.toDouble()), listOf(stop["sessionId"], stop["sessionNum"]))
        assertTrue(session.activityList.isEmpty() && session.appLifecycleListener.activityStack.isEmpty())
        // Ending the session moves to the next number and a new id.
        assertEquals(num + 1, Metrix.sessionNum)
        assertNotEquals(id, Metrix.sessionId)
        // The stop timestamp is what the end-time store keeps as the last session end.
        assertEquals(stop["timestamp"], session.sessionEndTimeStore.lastSessionEndTime.toMillis().toDouble())
    }

    @Test
    fun aDuplicateResumeOfTheTopActivityIsOneStep() {
        val session = start(threshold = 60_000)
        // Pause, resume, pause of MainActivity resumes the same top activity twice, yet the flow
        // and stack gain one step for it.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume().pause()
        Robolectric.buildActivity(SecondActivity::class.java).setup()
        assertTrue(SdkHost.runUntil { flow(session).size == 2 })
        assertEquals(listOf("MainActivity", "SecondActivity"), flow(session))
        assertEquals(listOf("MainActivity", "SecondActivity"), session.appLifecycleListener.activityStack)
    }

    @Test
    fun aResumeAfterTheThresholdClosesTheSessionFoundEnded() {
        val session = start(threshold = 300)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause()
        // Waits until the pause is seen, so the real-time gap below counts from it.
        assertTrue(SdkHost.runUntil { session.activityStateRelay.value == false })
        Thread.sleep(400) // past the threshold in real time; the detector's delay never elapses
        main.resume()
        // The late resume ends the old session with its flow, then starts session number 1.
        assertTrue(SdkHost.runUntil { events("sessionStart").size == 2 && events("sessionStop").isNotEmpty() })
        assertEquals(listOf("MainActivity"), events("sessionStop").single()["flow"])
        assertEquals(listOf(0.0, 1.0), events("sessionStart").map { it["sessionNum"] })
        // The new session's flow holds only the resumed activity.
        assertEquals(listOf("MainActivity"), flow(session))
    }

    @Test
    fun comingBackBeforeTheThresholdKeepsTheSession() {
        val session = start(threshold = 2000)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(SdkHost.runUntil { session.isOnForeground })
        main.pause()
        assertTrue(SdkHost.runUntil { !session.isOnForeground })
        main.resume()
        assertTrue(SdkHost.runUntil { session.isOnForeground })
        // The detector runs after 2000 ms of looper time, but finds the app on the foreground
        // again.
        idleFor(2000)
        assertTrue(SdkHost.runUntil { ShadowLog.getLogsForTag("Metrix").any { it.msg.contains("session will not be ended") } })
        // The session number stays 0, with no stop event.
        assertEquals(0, Metrix.sessionNum)
        assertEquals(listOf("MainActivity"), flow(session))
        assertTrue(events("sessionStop").isEmpty())
    }

    @Test
    fun pausingAnUnknownActivityLogsSessionExceptionWithItsData() {
        val logged = AtomicReference<Mlog.LogItem>()
        // Keeps the log item whose error is a SessionException.
        Mlog.addHandler(object : Mlog.LogHandler {
            override fun onLog(item: Mlog.LogItem) { if (item.error is SessionException) logged.set(item) }
        })
        val metrix = SdkHost.startSdk()!!
        // Pauses an activity that was never resumed. The logged data carries its name, an empty
        // flow and the current session id.
        metrix.appLifecycleNotifier().onActivityPaused(Robolectric.buildActivity(SecondActivity::class.java).get())
        assertTrue(SdkHost.runUntil { logged.get() != null })
        val data = logged.get().data
        assertEquals("SecondActivity", data["Activity"])
        assertEquals(emptyList<Any>(), data["Session Flow"])
        assertEquals(metrix.sessionIdProvider().sessionId, data["Session Id"])
    }
}
