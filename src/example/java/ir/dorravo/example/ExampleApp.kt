/*
 * Runs the SDK end to end inside a Robolectric JUnit test and prints what a local server received.
 * The run starts the server from StandInServer, registers a tracker and an install referrer,
 * creates the SDK's content provider, registers three listeners, and drives the public API. It
 * then pauses and resumes activities to end one session and start another. Every wait goes through
 * runUntil, which idles the main looper in 50 ms steps until a condition holds or time runs out,
 * so main-looper callbacks and work on other threads both move forward. Each wait checks for
 * server records produced by the calls before it, so the steps rely on their order.
 */
package ir.dorravo.example

import android.net.Uri
import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.AttributionData
import ir.dorravo.Metrix
import ir.dorravo.OnAttributionChangeListener
import ir.dorravo.OnDeeplinkResponseListener
import ir.dorravo.UserIdListener
import ir.dorravo.internal.MetrixInitializer
import ir.dorravo.internal.cpuThread
import ir.dorravo.messaging.RevenueCurrency
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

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
        // Set before the provider is created, so the URL is in place when the SDK starts.
        System.setProperty("metrix.server.url", server.url())
        // Routes Android Log output, including the SDK's log lines, to the console.
        ShadowLog.stream = System.out
        // The app was installed from a campaign link that carries a deferred deeplink
        server.addTracker("spring-campaign", "instagram", "spring", "stories", "banner-1",
            "intent://product/42#Intent;scheme=exampleapp;end")
        // The referrer's metrix_token names the tracker added just above.
        InstallReferrerClient.setTestResponse(InstallReferrerClient.InstallReferrerResponse.OK,
            ReferrerDetails("metrix_token=spring-campaign&is_deeplink=true", 1_700_000_000, 1_700_000_100))

        // The host's part: Android creates the library's provider when the app starts
        Robolectric.setupContentProvider(MetrixInitializer::class.java)

        // A thread-safe list, because listeners may add to it while the test thread reads it
        // inside runUntil.
        val heard = CopyOnWriteArrayList<String>()
        Metrix.setUserIdListener(object : UserIdListener {
            override fun onUserIdReceived(userId: String) { heard += "User id listener: $userId" }
        })
        Metrix.setOnAttributionChangedListener(object : OnAttributionChangeListener {
            override fun onAttributionChanged(attributionData: AttributionData) {
                heard += "Attribution listener: ${attributionData.attributionStatus} source=${attributionData.acquisitionSource} " +
                    "campaign=${attributionData.acquisitionCampaign} tracker=${attributionData.trackerToken}"
            }
        })
        Metrix.setOnDeeplinkResponseListener(object : OnDeeplinkResponseListener {
            override fun launchReceivedDeeplink(deeplink: Uri): Boolean { heard += "Deeplink listener: $deeplink"; return true }
        })
        // setup() takes the activity through create, start and resume, so it is in foreground
        // before the API calls.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()

        Metrix.setAppSecret(1, 11, 22, 33, 44)
        Metrix.newEvent("purchase", mapOf("item" to "book"))
        Metrix.newRevenue("book-sale", 120000.0)
        Metrix.newRevenue("pen-sale", 2.5, RevenueCurrency.USD, "order-7")
        Metrix.addUserAttributes(mapOf("tier" to "gold"))
        Metrix.setDefaultTracker("spring-campaign")
        Metrix.setStore("example-store")
        Metrix.setPushToken("example-push-token")
        println("Session number: ${Metrix.sessionNum}, session id: ${Metrix.sessionId}")

        // Waits for the push token set above to reach the server and for one message from each of
        // the three listeners.
        runUntil(30_000) { server.events().any { it["name"] == "fcmToken" } && heard.size >= 3 }
        heard.forEach(::println)
        // The next intent the application started, or null if nothing was started.
        println("Opened: ${shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity}")

        // Sessions: on to a second activity, to background past sessionEndThreshold and back
        val sessionNumBefore = Metrix.sessionNum
        main.pause()
        Robolectric.buildActivity(SecondActivity::class.java).setup().pause()
        // The condition never holds, so this just runs the looper for 1.5 s, longer than the 500
        // ms state debounce.
        runUntil(1_500) { false } // the SDK's state debounce schedules the session-end detector
        // Moves the main looper's clock 31 s ahead, past the 30 s threshold, without waiting that
        // long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) // default threshold: 30 s
        runUntil(10_000) { server.events().any { it["type"] == "sessionStop" } }
        // Resuming after the session stopped starts a second session, hence the wait for two
        // sessionStart events.
        main.resume()
        runUntil(30_000) { server.events().count { it["type"] == "sessionStart" } == 2 }
        println("Session number before: $sessionNumBefore, after: ${Metrix.sessionNum}")

        // One error in a task on the SDK's thread: caught, logged and reported through Sentry
        cpuThread { throw IllegalStateException("Example error on an SDK thread") }
        runUntil(30_000) { server.sentryReports().isNotEmpty() }

        // Index i pairs each parcel with the i-th entry of parcelHeaders().
        for ((i, parcel) in server.parcels().withIndex()) {
            // Each event prints as type:name, with nothing after the colon when it has no name,
            // for example revenue:book-sale.
            val events = (parcel["events"] as List<*>).map { (it as Map<*, *>)["type"].toString() + ":" + (it["name"] ?: "") }
            val metaData = parcel["metaData"] as Map<*, *>
            println("Server received parcel: events=$events stamps=${metaData.keys}")
            println("  user=${metaData["user"]} acquisition=${metaData["acquisition"]}")
            println("  userAttr=${metaData["userAttr"]} systemAttr=${metaData["systemAttr"]}")
            println("  Authorization: ${server.parcelHeaders()[i]["Authorization"]}")
        }
        server.events().filter { it["type"] == "revenue" }
            .forEach { println("Server received revenue ${it["name"]}: ${it["revenue"]} ${it["currency"]}, orderId=${it["orderId"]}") }
        server.events().filter { it["name"] == "fcmToken" }.forEach { println("Server received push token: ${it["data"]}") }
        server.events().filter { it["type"] == "sessionStart" || it["type"] == "sessionStop" }
            .forEach { println("Server received session event: ${it.filterKeys { k -> k in listOf("type", "sessionNum", "flow", "duration") }}") }
        server.sentryReports().forEach { println("Server received crash report: message=${it["message"]} tags=${it["tags"]}") }
        server.stop()
    }

    /**
     * Lets the app's main looper run, as Android would, until [done] or the timeout.
     */
    private fun runUntil(timeoutMillis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        // The condition is checked first, so a condition that is already true returns without
        // idling, while { false } always runs the full timeout.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The pause gives the SDK's other threads time to run between looper passes.
            Thread.sleep(50)
        }
    }
}
