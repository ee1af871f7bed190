package ir.dorravo

import android.content.Context
import android.os.Looper
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInitializer
import ir.dorravo.internal.MetrixInternals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The host app's part in tests: the stand-in server, the SDK's start through its provider, and
 * running the main looper while waiting.
 */
internal object SdkHost {

    fun startServer(): StandInServer = StandInServer.start().also {
        // Set before any SDK start, so the SDK started in this test talks to this server.
        System.setProperty("metrix.server.url", it.url())
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Stores an up-to-date SDK config, so start-up fetches none and the SDK uses [configJson].
     */
    fun storeFreshConfig(configJson: String = """{"eventsPostThrottleTime":200}""") {
        // commit() writes synchronously, so an SDK started right after reads these values.
        context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE).edit()
            .putString("sdk_config", configJson)
            .putString("config_last_update_time", System.currentTimeMillis().toString())
            .commit()
    }

    /**
     * Creates the provider as Android does at app start; waits for start-up to complete when it
     * can.
     */
    fun startSdk(): MetrixComponent? {
        // Kotlin objects outlive a test in Robolectric's sandbox; a new process has no component
        MetrixInternals::class.java.getDeclaredField("metrixOrFail").apply { isAccessible = true }.set(MetrixInternals, null)
        Robolectric.setupContentProvider(MetrixInitializer::class.java)
        // Null when the provider created no component, for example when the manifest has no app
        // id.
        val metrix = MetrixInternals.metrixOrFail ?: return null
        // A start-up that never completes only costs the timeout here. The result is not checked.
        runUntil { metrix.metrixLifecycle().initRelay.value == true }
        // Binds this SDK to this test's server now, so a late post of it never reaches a later test's
        metrix.networkCourier().getApiClient()
        return metrix
    }

    /**
     * Checks done before each looper run. Returns false once timeoutMillis of real time pass, so
     * runUntil(n) { false } just runs the looper for n ms.
     */
    fun runUntil(timeoutMillis: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            // Runs only tasks already due; the looper clock does not advance.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return true
    }
}
