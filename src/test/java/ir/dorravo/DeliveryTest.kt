/*
 * Robolectric end-to-end tests of event delivery. Each test starts the local test server and the
 * SDK, drives the public API, and checks the parcels, events, headers and stored preferences that
 * the server and device end up with. Helpers look events up by name across all parcels: event
 * requires exactly one match, and metaData reads the stamp groups of the first parcel that carried
 * a given name.
 */
package ir.dorravo

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.telephony.TelephonyManager
import app.core.flattenMap
import app.stamps.DeviceInfoStamp
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInitializer
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuThread
import ir.dorravo.messaging.RevenueCurrency
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeliveryTest {

    private val server = SdkHost.startServer()

    @After
    fun stop() = server.stop()

    /**
     * Returns runUntil's result, which the tests assert is true.
     */
    private fun sent(name: String) = SdkHost.runUntil { server.events().any { it["name"] == name } }

    private fun event(name: String) = server.events().single { it["name"] == name }

    /**
     * Index of the first parcel whose events list holds the name, or -1 if none; the same index
     * also selects from parcelHeaders.
     */
    private fun parcelIndexOf(name: String) =
        server.parcels().indexOfFirst { p -> (p["events"] as List<*>).any { (it as Map<*, *>)["name"] == name } }

    private fun metaData(name: String) = server.parcels()[parcelIndexOf(name)]["metaData"] as Map<*, *>

    @Test
    fun aStaleConfigIsFetchedAndStoredAFreshOneIsNot() {
        // No config is stored here, so the SDK must fetch this one; the server clock is set two
        // hours ahead.
        server.setConfig(mapOf("maxEventAttributesCount" to 3))
        server.setClockOffsetMillis(TimeUnit.HOURS.toMillis(2))
        SdkHost.startSdk()
        val prefs = SdkHost.context.getSharedPreferences("metrix_storage", 0)
        assertTrue(SdkHost.runUntil { "\"maxEventAttributesCount\":3" in prefs.getString("sdk_config", "")!! })
        assertTrue(SdkHost.runUntil { prefs.contains("server_time_difference") })
        val difference = prefs.getString("server_time_difference", "")!!.toLong()
        // The stored difference should be about two hours, within a minute of slack.
        assertTrue(Math.abs(difference - TimeUnit.HOURS.toMillis(2)) < 60_000)

        // The second start finds the stored config fresh, so config requests stay at one and the
        // stored values and time difference are reused.
        val again = SdkHost.startSdk()!!
        assertTrue(again.metrixLifecycle().awaitConfigUpdate().blockingAwait(20, TimeUnit.SECONDS))
        assertEquals(1, server.configRequests())
        assertEquals(3, again.metrixConfigManager().config.maxEventAttributesCount)
        assertEquals(difference, again.timeProvider().serverDifferenceTime.toMillis())
    }

    @Test
    fun eventsOverTheAttributeLimitsAreDroppedWithAWarning() {
        // Limits of two attributes and a key or value length of eight.
        SdkHost.storeFreshConfig("""{"eventsPostThrottleTime":200,"maxEventAttributesCount":2,"maxEventAttributesKeyValueLength":8}""")
        SdkHost.startSdk()
        Metrix.newEvent("tooMany", mapOf("a" to "1", "b" to "2", "c" to "3"))
        // Five characters but nine UTF-8 bytes. It is expected to be dropped, while the four-ä
        // value in fits (eight bytes) passes, so the length limit behaves as a byte count.
        Metrix.newEvent("tooLong", mapOf("a" to "ääää1"))
        // as a Java caller may pass it
        @Suppress("UNCHECKED_CAST")
        Metrix.newEvent("nullValue", mapOf("a" to null) as Map<String, String>)
        Metrix.newEvent("fits", mapOf("a" to "1", "bbbbbbbb" to "ääää"))

        assertTrue(sent("fits"))
        assertEquals(mapOf("a" to "1", "bbbbbbbb" to "ääää"), event("fits")["attributes"])
        assertEquals(listOf("fits"), server.events().filter { it["type"] == "custom" }.map { it["name"] })
        // Each of the three rejected events logs one warning.
        assertEquals(3, ShadowLog.getLogsForTag("Metrix").count { it.msg.startsWith("Event attributes exceed the Metrix limits") })
    }

    @Test
    fun revenueInEachOverload() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        Metrix.newRevenue("plain", 10.0)
        Metrix.newRevenue("dollars", 20.5, RevenueCurrency.USD)
        Metrix.newRevenue("ordered", 30.0, "order-3")

        assertTrue(SdkHost.runUntil { server.events().count { it["type"] == "revenue" } == 3 })
        // Without a currency, revenue is sent as IRR; orderId is null unless given.
        assertEquals(listOf(10.0, "IRR", null), event("plain").let { listOf(it["revenue"], it["currency"], it["orderId"]) })
        assertEquals(listOf(20.5, "USD", null), event("dollars").let { listOf(it["revenue"], it["currency"], it["orderId"]) })
        assertEquals(listOf(30.0, "IRR", "order-3"), event("ordered").let { listOf(it["revenue"], it["currency"], it["orderId"]) })
    }

    @Test
    fun userAttributesTrackerAndStoreAreStamped() {
        SdkHost.storeFreshConfig("""{"eventsPostThrottleTime":200,"maxEventAttributesCount":2}""")
        SdkHost.startSdk()
        Metrix.addUserAttributes(mapOf("tier" to "gold"))
        // Three attributes exceed the limit of two, so this call is expected not to be stamped;
        // only tier reaches userAttr.
        Metrix.addUserAttributes(mapOf("a" to "1", "b" to "2", "c" to "3"))
        Metrix.setDefaultTracker("tracker-1")
        Metrix.setStore("bazaar")
        Metrix.newEvent("stamped")

        assertTrue(sent("stamped"))
        val metaData = metaData("stamped")
        assertEquals(setOf("acquisition", "app", "referrer", "location", "connection", "device", "sim", "user",
            "systemAttr", "userAttr"), metaData.keys)
        assertEquals(mapOf("tier" to "gold"), metaData["userAttr"])
        // Tracker and store go under systemAttr, not userAttr.
        assertEquals(mapOf("trackerToken" to "tracker-1", "store" to "bazaar"), metaData["systemAttr"])
    }

    @Test
    fun aCellularConnectionIsStampedWithItsCell() {
        shadowOf(SdkHost.context as Application).grantPermissions(ACCESS_NETWORK_STATE, ACCESS_FINE_LOCATION)
        val connectivity = SdkHost.context.getSystemService(ConnectivityManager::class.java)!!
        // Marks the active network as cellular; both permissions are granted above so the SDK can
        // read the network and cell info.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) })
        shadowOf(SdkHost.context.getSystemService(TelephonyManager::class.java)).setAllCellInfo(listOf(CellInfoLteBuilder
            .newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234).setTac(56).build()).build()))
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        Metrix.newEvent("cellular")

        assertTrue(sent("cellular"))
        val connection = metaData("cellular")["connection"] as Map<*, *>
        // Numbers come back from JSON as doubles, hence 1234.0 and 56.0 for the ci and tac set
        // above.
        assertEquals(listOf("mobile", 1234.0, 56.0), listOf(connection["connectionType"], connection["gsmCid"], connection["gsmLac"]))
    }

    @Test
    fun aPushTokenIsSentAsAMessageAndAnEmptyOneIsNot() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        // An empty token is expected to be ignored; only push-1 is sent.
        Metrix.setPushToken("")
        Metrix.setPushToken("push-1")

        assertTrue(sent("fcmToken"))
        assertEquals("metrixMessage", event("fcmToken")["type"])
        assertEquals(mapOf("token" to "push-1"), event("fcmToken")["data"])
    }

    @Test
    fun anAppSecretSignsTheParcels() {
        SdkHost.storeFreshConfig()
        val metrix = SdkHost.startSdk()!!
        // This secret combination is expected to be rejected with an exception.
        assertThrows(MetrixException::class.java) { Metrix.setAppSecret(3, 1, -2, 3, 4) }
        Metrix.setAppSecret(7, 11, 22, 33, 44)
        Metrix.newEvent("signed")

        assertTrue(sent("signed"))
        val parcel = parcelIndexOf("signed")
        val firstEvent = (server.parcels()[parcel]["events"] as List<*>)[0] as Map<*, *>
        // Recomputes the signature from the flattened device stamp and the first event's
        // timestamp, then compares it against the full Authorization header of that parcel.
        val signature = metrix.authenticationHelper()
            .sign(flattenMap(DeviceInfoStamp().stampData), (firstEvent["timestamp"] as Double).toLong())
        assertEquals("Signature secret_id=\"7\", signature=\"$signature\", algorithm=\"SHA-256\", " +
            "headers=\"timestamp app_secret metaData.device\"", server.parcelHeaders()[parcel]["Authorization"])
    }

    @Test
    fun storedEventsSurviveARestart() {
        // The large throttle value keeps the event in the store rather than sent, so the restart
        // has something to deliver.
        SdkHost.storeFreshConfig("""{"eventsPostThrottleTime":600000}""")
        SdkHost.startSdk()
        Metrix.newEvent("kept")
        val prefs = SdkHost.context.getSharedPreferences("metrix_event_store", 0)
        assertTrue(SdkHost.runUntil { prefs.all.values.any { "\"kept\"" in it.toString() } })

        // Storing the default config again and restarting sends the kept event, after which the
        // store empties.
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()
        assertTrue(sent("kept"))
        assertTrue(SdkHost.runUntil { prefs.all.isEmpty() })
    }

    @Test
    fun aFailedPostIsSentLaterByTheRetryJob() {
        SdkHost.storeFreshConfig()
        val metrix = SdkHost.startSdk()!!
        // The first post fails, so the event stays in the event store.
        server.failNextPosts(1)
        Metrix.newEvent("retried")
        assertTrue(SdkHost.runUntil { ShadowLog.getLogsForTag("Metrix").any { it.msg.contains("Parcel sending failed") } })
        assertTrue(server.events().isEmpty())
        assertEquals(1, metrix.eventStore().storedEvents.size)

        // Advances the main looper by 11 seconds so that the retry job runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertTrue(sent("retried"))
        assertTrue(SdkHost.runUntil { metrix.eventStore().storedEvents.isEmpty() })
    }

    @Test
    fun anEventBeforeStartUpCompletesWaitsForIt() {
        SdkHost.storeFreshConfig()
        val gate = CountDownLatch(1)
        // Blocks the single cpu thread, so start-up cannot finish until the gate opens.
        cpuThread { gate.await() }
        // Clears the held instance by reflection so that the content provider starts a new one.
        MetrixInternals::class.java.getDeclaredField("metrixOrFail").apply { isAccessible = true }.set(MetrixInternals, null)
        Robolectric.setupContentProvider(MetrixInitializer::class.java)
        Metrix.newEvent("early")
        val metrix = MetrixInternals.metrixOrFail!!
        // Start-up has not completed and the event is not yet stored; it is sent only after the
        // gate opens.
        assertFalse(metrix.metrixLifecycle().initRelay.value!!)
        assertTrue(metrix.eventStore().storedEvents.isEmpty())

        gate.countDown()
        assertTrue(sent("early"))
    }
}
