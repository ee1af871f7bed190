/*
 * Checks start-up through the SDK's content provider. With the manifest's metrix_appId, startSdk
 * gives a component, and an event reaches the server with the app id in the X-Application-Id
 * header. Without the id, startSdk returns null, and each public Metrix call in the second test
 * logs one failure line and does nothing. A second of real time then shows no config request and
 * no parcel on the server.
 */
package ir.dorravo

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
class StartupTest {

    private val server = SdkHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun startsThroughItsProviderWithTheManifestAppId() {
        SdkHost.storeFreshConfig()
        SdkHost.startSdk()

        assertEquals(0, Metrix.sessionNum)
        Metrix.newEvent("signup", mapOf("plan" to "free"))
        assertTrue(SdkHost.runUntil { server.events().any { it["name"] == "signup" } })
        assertEquals("example-app-id", server.parcelHeaders()[0]["X-Application-Id"])
    }

    @Test
    fun withoutAnAppIdEveryCallLogsAndDoesNothing() {
        val packageName = SdkHost.context.packageName
        // Removes the app id from the package's metaData before the provider is created.
        shadowOf(SdkHost.context.packageManager).getInternalMutablePackageInfo(packageName)
            .applicationInfo!!.metaData.remove("metrix_appId")

        assertNull(SdkHost.startSdk())
        assertTrue(SdkHost.runUntil { ShadowLog.getLogsForTag("Metrix").any { it.msg.contains("MetrixManifestException") } })

        // Clears the start-up logs, so the list below holds only the calls' own messages.
        ShadowLog.clear()
        // Without a component, the session number reads -1 and the session id reads empty.
        assertEquals(-1, Metrix.sessionNum)
        assertEquals("", Metrix.sessionId)
        Metrix.newEvent("signup")
        Metrix.newRevenue("buy", 10.0)
        Metrix.addUserAttributes(mapOf("a" to "b"))
        Metrix.setDefaultTracker("t")
        Metrix.setStore("s")
        Metrix.setPushToken("p")
        Metrix.setAppSecret(1, 1, 2, 3, 4)
        val messages = ShadowLog.getLogsForTag("Metrix").map { it.msg }
        // Each call logs one message, in call order.
        assertEquals(listOf("Unable to get session number", "Unable to get session id", "Unable to send new event",
            "Unable to send new revenue", "Unable to add user attributes", "Unable to set default tracker",
            "Unable to set store", "Unable to set push token", "Setting app secret failed"), messages)
        SdkHost.runUntil(1000) { false }
        assertEquals(0, server.configRequests())
        assertTrue(server.parcels().isEmpty())
    }
}
