/*
 * Tests install-referrer capture and deeplink handling against the local server. Each test sets
 * what InstallReferrerClient answers before the SDK asks. The teardown puts the answer back to
 * FEATURE_NOT_SUPPORTED, so a later test does not inherit an OK or unavailable answer.
 * referrerStampAfter sends a named event, waits until the server has received it, and reads the
 * referrer map from the metaData of the last parcel.
 */
package ir.dorravo

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.ReferrerDetails
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {

    private val server = SdkHost.startServer()
    private val offered = CopyOnWriteArrayList<Uri>()
    private val deeplinkListener = object : OnDeeplinkResponseListener {
        // Records every offered deeplink and answers true. The first-session test then also
        // expects a VIEW activity started for it.
        override fun launchReceivedDeeplink(deeplink: Uri): Boolean { offered += deeplink; return true }
    }

    @After
    fun stop() {
        server.stop()
        InstallReferrerClient.setTestResponse(InstallReferrerResponse.FEATURE_NOT_SUPPORTED, null)
    }

    /**
     * Reads the stamp from the last parcel received, once the named event has appeared on the
     * server.
     */
    private fun referrerStampAfter(event: String): Map<*, *> {
        Metrix.newEvent(event)
        assertTrue(SdkHost.runUntil { server.events().any { it["name"] == event } })
        return (server.parcels().last()["metaData"] as Map<*, *>)["referrer"] as Map<*, *>
    }

    @Test
    fun aCapturedReferrerIsStampedOnTheServerClockAfterTheConfigUpdate() {
        val hour = 3_600_000L
        // The server clock runs two hours ahead, so the expected times below include 2 * hour.
        server.setClockOffsetMillis(2 * hour)
        server.setConfig(mapOf("eventsPostThrottleTime" to 200))
        SdkHost.storeFreshConfig()
        // A last update time of 0 makes the stored config stale. Start-up then fetches exactly one
        // config, as checked below.
        SdkHost.context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE).edit()
            .putString("config_last_update_time", "0").commit()
        // The second and third arguments come back as referralTime and ibt in milliseconds: 100
        // becomes 100_000 and 200 becomes 200_000.
        InstallReferrerClient.setTestResponse(InstallReferrerResponse.OK, ReferrerDetails("utm_source=shop", 100, 200))
        SdkHost.startSdk()
        val stamp = referrerStampAfter("first")
        assertEquals(1, server.configRequests())
        assertEquals(true, stamp["available"])
        assertEquals("utm_source=shop", stamp["referrer"])
        // For example, ibt is 200_000 plus the 7_200_000 offset, that is 7_400_000, allowed a
        // minute either way.
        assertEquals(200_000.0 + 2 * hour, stamp["ibt"] as Double, 60_000.0)
        assertEquals(100_000.0 + 2 * hour, stamp["referralTime"] as Double, 60_000.0)
    }

    @Test
    fun aReferrerCapturedBeforeIsPublishedInsteadOfFetchedAndAnUnsupportedOneIsMarked() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        // The first start gets the default FEATURE_NOT_SUPPORTED answer and stamps available as
        // false.
        assertEquals(false, referrerStampAfter("first")["available"])
        // Keeps the looper running for 700 ms with no condition before the storage is overwritten.
        SdkHost.runUntil(700) { false }
        // A referrer stored as if captured earlier. The second start publishes it, not the OK
        // answer "utm_source=new".
        SdkHost.context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE).edit()
            .putString("referrer_data", """{"availability":true,"referrer":"utm_source=old"}""").commit()
        InstallReferrerClient.setTestResponse(InstallReferrerResponse.OK, ReferrerDetails("utm_source=new", 1, 2))
        SdkHost.startSdk()
        assertEquals("utm_source=old", referrerStampAfter("second")["referrer"])
    }

    @Test
    fun anUnavailableServiceIsAskedAgainTwiceThreeSecondsApartAndThenEventsGoWithoutIt() {
        InstallReferrerClient.setTestResponse(InstallReferrerResponse.SERVICE_UNAVAILABLE, null)
        SdkHost.storeFreshConfig()
        val start = System.currentTimeMillis()
        SdkHost.startSdk()
        val failures = { ShadowLog.getLogsForTag("Metrix").count { it.msg.contains("Capturing referrer data failed") } }
        // Three failure logs are the first attempt plus two retries, and they take at least 6
        // seconds in real time.
        assertTrue(SdkHost.runUntil { failures() == 3 })
        assertTrue(System.currentTimeMillis() - start >= 6_000)
        // Once the attempts are spent, events still go out, with available false.
        assertEquals(false, referrerStampAfter("first")["available"])
        // Another 3.5 seconds brings no fourth attempt.
        SdkHost.runUntil(3_500) { false }
        assertEquals(3, failures())
    }

    @Test
    fun aFirstSessionDeeplinkReferrerIsLookedUpOfferedToTheListenerSetBeforeAndOpened() {
        server.addTracker("dl1", "ads", "c", "s", "a", "intent://open/item#Intent;scheme=exampleapp;package=ir.dorravo.example;end")
        InstallReferrerClient.setTestResponse(InstallReferrerResponse.SERVICE_UNAVAILABLE, null)
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        Metrix.setOnDeeplinkResponseListener(deeplinkListener)
        // The first attempt failed as unavailable; a later attempt, made after the listener is
        // set, gets OK. The encoded referrer decodes to metrix_token=dl1&is_deeplink=true.
        InstallReferrerClient.setTestResponse(InstallReferrerResponse.OK,
            ReferrerDetails("metrix_token%3Ddl1%26is_deeplink%3Dtrue", 1, 2))
        assertTrue(SdkHost.runUntil { offered.isNotEmpty() })
        assertEquals(listOf(Uri.parse("exampleapp://open/item")), offered)
        val app = shadowOf(SdkHost.context as Application)
        assertTrue(SdkHost.runUntil { app.peekNextStartedActivity() != null })
        val opened = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("exampleapp://open/item"), opened.data)
    }

    @Test
    fun aDeeplinkFoundBeforeTheListenerIsOfferedOnceAndOtherReferrersAreNoDeeplinks() {
        server.addTracker("dl1", "ads", "c", "s", "a", "intent://open/item#Intent;scheme=exampleapp;end")
        server.addTracker("dl2", "ads", "c", "s", "a", "intent://other#Intent;scheme=exampleapp;end")
        SdkHost.storeFreshConfig()
        val launcher = SdkHost.startSdk()!!.deeplinkLauncher()
        // A token without is_deeplink=true sets no deeplink location, even after 300 ms.
        launcher.handleReferrer("metrix_token=dl2")
        SdkHost.runUntil(300) { false }
        assertNull(launcher.deeplinkLocation)
        launcher.handleReferrer("utm_source=x&metrix_token=dl1&is_deeplink=true")
        assertTrue(SdkHost.runUntil { launcher.deeplinkLocation != null })
        // The location found earlier is offered when the listener is set. Setting the listener
        // again offers nothing more, so the list holds a single entry.
        Metrix.setOnDeeplinkResponseListener(deeplinkListener)
        Metrix.setOnDeeplinkResponseListener(deeplinkListener)
        assertEquals(listOf(Uri.parse("exampleapp://open/item")), offered)
    }
}
