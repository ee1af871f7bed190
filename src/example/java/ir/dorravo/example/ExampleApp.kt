package ir.dorravo.example

import android.os.Looper
import ir.dorravo.Metrix
import ir.dorravo.internal.MetrixInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.StandInServer

/**
 * The example host app, run under Robolectric by `mvn -B test -Pexample`: the SDK starts through
 * its provider against the stand-in server, the app uses it, and what the server received is
 * printed.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        val server = StandInServer.start()
        System.setProperty("metrix.server.url", server.url())
        ShadowLog.stream = System.out

        // The host's part: Android creates the library's provider when the app starts
        Robolectric.setupContentProvider(MetrixInitializer::class.java)
        Robolectric.buildActivity(MainActivity::class.java).setup()

        Metrix.newEvent("purchase", mapOf("item" to "book"))
        println("Session number: ${Metrix.sessionNum}, session id: ${Metrix.sessionId}")

        runUntil(30_000) { server.events().any { it["type"] == "custom" } }
        for (parcel in server.parcels()) {
            val events = (parcel["events"] as List<*>).map { (it as Map<*, *>)["type"].toString() + ":" + (it["name"] ?: "") }
            println("Server received parcel: events=$events stamps=${(parcel["metaData"] as Map<*, *>).keys}")
        }
        server.stop()
    }

    /**
     * Lets the app's main looper run, as Android would, until [done] or the timeout.
     */
    private fun runUntil(timeoutMillis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
