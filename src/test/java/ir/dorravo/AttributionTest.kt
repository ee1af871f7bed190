/*
 * Robolectric tests of user-id and attribution delivery against the local test server from
 * SdkHost. They start the SDK with a stored config, send events, and wait with runUntil for the
 * listeners or the server to see the expected results. The listener objects append to ids and
 * answers, so each test can check how many times, and in what order, the callbacks fired.
 */
package ir.dorravo

import android.content.Context
import android.content.Intent
import android.net.Uri
import ir.dorravo.example.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttributionTest {

    private val server = SdkHost.startServer()
    private val ids = mutableListOf<String>()
    private val answers = mutableListOf<AttributionData>()
    private val idListener = object : UserIdListener {
        override fun onUserIdReceived(userId: String) { ids += userId }
    }
    private val attributionListener = object : OnAttributionChangeListener {
        override fun onAttributionChanged(attributionData: AttributionData) { answers += attributionData }
    }

    @After
    fun stop() = server.stop()

    /**
     * Reads one stamp group, such as device or user, out of a parcel's metaData map.
     */
    private fun stamp(parcel: Map<String, Any>, name: String) = (parcel["metaData"] as Map<*, *>)[name] as Map<*, *>

    /**
     * Sends a named event, waits until the server has it, and returns the last parcel the server
     * received.
     */
    private fun lastParcelAfter(event: String): Map<String, Any> {
        Metrix.newEvent(event)
        assertTrue(SdkHost.runUntil { server.events().any { it["name"] == event } })
        return server.parcels().last()
    }

    @Test
    fun userIdFromTheParcelReplyIsKeptStampedAndGivenOnce() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        Metrix.setUserIdListener(idListener)
        val first = lastParcelAfter("first")
        assertTrue(SdkHost.runUntil { ids.isNotEmpty() })
        // The server assigns the user id by the device stamp's androidId, so the expected id is
        // looked up from what the first parcel carried.
        val id = server.userIdOf(stamp(first, "device")["androidId"]?.toString() ?: "unknown")
        assertEquals(listOf(id), ids)
        assertEquals(id, stamp(lastParcelAfter("second"), "user")["userId"])
        // Waits 300 ms with a condition that never holds, giving a duplicate callback time to show
        // up.
        SdkHost.runUntil(300) { false }
        assertEquals(listOf(id), ids)
    }

    @Test
    fun aUserIdListenerSetLaterGetsTheIdOnce() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        lastParcelAfter("first")
        val prefs = SdkHost.context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)
        assertTrue(SdkHost.runUntil { prefs.getString("metrix_user_id", "")!!.isNotEmpty() })
        // Set twice; the stored id must still reach the listener only once.
        Metrix.setUserIdListener(idListener)
        Metrix.setUserIdListener(idListener)
        SdkHost.runUntil(300) { false }
        assertEquals(listOf(prefs.getString("metrix_user_id", "")), ids)
    }

    @Test
    fun freshInstallAsksAfterTheFirstUserIdAndRetriesWhileNotAttributed() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        Metrix.setOnAttributionChangedListener(attributionListener)
        Metrix.newEvent("first")
        assertTrue(SdkHost.runUntil { answers.isNotEmpty() })
        // Time of the first answer, used to check how long the retry waits.
        val asked = System.currentTimeMillis()
        assertEquals(AttributionStatus.NOT_ATTRIBUTED_YET, answers[0].attributionStatus)

        server.addTracker("tk1", "ads", "spring", "set1", "ad1", null)
        Metrix.setDefaultTracker("tk1")
        lastParcelAfter("tracked")
        assertTrue(SdkHost.runUntil(15_000) { answers.size == 2 })
        // The second attribution request comes at least about 9.5 seconds after the first answer.
        assertTrue(System.currentTimeMillis() - asked >= 9_500)
        assertEquals(AttributionStatus.ATTRIBUTED, answers[1].attributionStatus)
        assertEquals(mapOf("source" to "ads", "campaign" to "spring", "adSet" to "set1", "ad" to "ad1"),
            stamp(lastParcelAfter("later"), "acquisition"))
        // One request for the unattributed answer and one retry, no more.
        assertEquals(2, server.attributionRequests().size)
    }

    @Test
    fun anAnswerCapturedBeforeTheListenerIsGivenOnceAndNotAgainUntilADeeplinkResetsIt() {
        SdkHost.storeFreshConfig()
        SdkHost.context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE).edit()
            .putString("last_session_end_time", "1234567").commit()
        server.addTracker("tk1", "ads", "spring", "set1", "ad1", null)
        server.addTracker("tk2", "mail", "fall", "set2", "ad2", null)
        val metrix = SdkHost.startSdk()!!
        Metrix.setDefaultTracker("tk1")
        Metrix.newEvent("first")
        assertTrue(SdkHost.runUntil { metrix.attributionManager().attributionCaptured })
        // Set twice after the answer was captured, yet the answer is delivered once.
        Metrix.setOnAttributionChangedListener(attributionListener)
        Metrix.setOnAttributionChangedListener(attributionListener)
        assertTrue(SdkHost.runUntil { answers.isNotEmpty() })

        // A deeplink without the token parameter must not trigger re-attribution; only the second
        // deeplink, carrying tk2, does.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://x"))).setup()
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("app://x?metrix_token=tk2"))).setup()
        assertTrue(SdkHost.runUntil { server.events().any { it["name"] == "deepLinkReAttribution" } })
        val messages = server.events().filter { it["type"] == "metrixMessage" }
        assertEquals(listOf(mapOf("metrix_token" to "tk2", "last_session" to "1234567")), messages.map { it["data"] })
        // The reset alone does not deliver tk2 to the current listener.
        assertEquals(listOf("tk1"), answers.map { it.trackerToken })

        // After a pause, a fresh start with a newly set listener gets the tk2 answer as the second
        // delivery.
        SdkHost.runUntil(700) { false }
        SdkHost.startSdk()
        Metrix.setOnAttributionChangedListener(attributionListener)
        assertTrue(SdkHost.runUntil { answers.size == 2 })
        assertEquals(listOf("tk1", "tk2"), answers.map { it.trackerToken })
    }

    @Test
    fun notAFreshInstallAsksForNoAttribution() {
        val pm = shadowOf(SdkHost.context.packageManager)
        // Changing the package's lastUpdateTime makes the install count as not fresh, as the test
        // name states.
        pm.getInternalMutablePackageInfo(SdkHost.context.packageName).lastUpdateTime = 1000
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        lastParcelAfter("first")
        SdkHost.runUntil(500) { false }
        assertTrue(server.attributionRequests().isEmpty())
    }
}
