/*
 * Robolectric tests of uncaught-error handling. Before each test, an app-level default handler is
 * installed that records what reaches it. The SDK is started after that with a crash-report key in
 * its config, so the SDK's handler wraps the app's. The tests check the crash reports the local
 * server receives, the logcat output and what the app handler saw, and the previous default
 * handler is restored after each test.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.internal.cpuThread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    private val server = SdkHost.startServer()
    /**
     * Saved so that stop can put back the handler that was in place before the test.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    // What the app's own handler, installed before the SDK starts, receives
    private val appHandlerGot = CopyOnWriteArrayList<Throwable>()

    @Before
    fun start() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> appHandlerGot.add(e) }
        SdkHost.storeFreshConfig("""{"eventsPostThrottleTime":200,"sentryDSN":"test-key"}""")
        SdkHost.startSdk()
    }

    @After
    fun stop() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
        server.stop()
    }

    private fun reportMessages() = server.sentryReports().map { it["message"] }

    @Test
    fun errorInATaskOnTheCpuThreadIsLoggedReportedOnceAndTheThreadGoesOn() {
        cpuThread { throw IllegalStateException("boom in task") }
        val ranAfter = AtomicBoolean()
        cpuThread { ranAfter.set(true) }

        // The second task running shows the cpu thread survived the first task's exception.
        assertTrue(SdkHost.runUntil { ranAfter.get() && server.sentryReports().isNotEmpty() })
        val report = server.sentryReports()[0]
        assertEquals(setOf("app", "Brand", "Engine", "minSDKVersion", "targetSDKVersion"), (report["tags"] as Map<*, *>).keys)
        assertEquals("ir.dorravo.example", (report["tags"] as Map<*, *>)["app"])
        assertEquals("Unhandled error occurred in Metrix cpu", (report["extra"] as Map<*, *>)["customMessage"])
        assertTrue(server.sentryAuthHeaders()[0].contains("sentry_key=test-key"))
        // Log.wtf entries show up in ShadowLog at ASSERT level.
        assertTrue(SdkHost.runUntil {
            ShadowLog.getLogsForTag("Metrix").any { it.type == Log.ASSERT && it.msg.contains("boom in task") }
        })
        // Caught in the task: one report, nothing for the app's handler
        SdkHost.runUntil(500) { false }
        assertEquals(listOf("boom in task"), reportMessages())
        assertTrue(appHandlerGot.isEmpty())
    }

    @Test
    fun uncaughtErrorsReachThePreviousHandlerAndOnlySdkOnesAreReported() {
        // The app error's only frame is outside the SDK packages, so it must not be reported.
        val appError = RuntimeException("app error").apply { stackTrace = arrayOf(StackTraceElement("com.host.App", "run", "App.kt", 1)) }
        Thread { throw appError }.apply { start(); join() }
        // An SDK call that throws on a plain thread, so its error goes through the uncaught
        // handler.
        Thread { Metrix.setAppSecret(0, 1, 2, 3, 4) }.apply { start(); join() }

        assertTrue(SdkHost.runUntil { server.sentryReports().isNotEmpty() })
        SdkHost.runUntil(500) { false }
        assertEquals(listOf("Invalid SDK signature was provided"), reportMessages())
        assertEquals(listOf("app error", "Invalid SDK signature was provided"), appHandlerGot.map { it.message })
    }
}
