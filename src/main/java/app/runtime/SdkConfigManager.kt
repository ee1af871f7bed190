/*
 * Holds the SDK config and its last update time as properties delegated to stored prefs.
 * ConfigUpdateHandler writes both and then signals through lifecycle, while ConfigErrorHandler
 * only signals.
 */
package app.runtime

import app.api.ApiClientProvider
import app.core.fromSeconds
import app.storage.PrefsStorage
import ir.dorravo.internal.SDKConfig
import ir.dorravo.utils.Time
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SdkConfigManager @Inject constructor(
    internal val lifecycle: LifecycleRelays,
    val networkCourier: ApiClientProvider,
    metrixStorage: PrefsStorage,
) {

    /**
     * Until a config has been stored, reads return a default SDKConfig().
     */
    private val configStorage = metrixStorage.objectPref("sdk_config", SDKConfig(), SDKConfig::class.java)
    /**
     * Defaults to zero milliseconds until ConfigUpdateHandler records a fetch time.
     */
    private val configLastUpdateStorage =
        metrixStorage.objectPref("config_last_update_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)

    var config by configStorage
    internal var configLastUpdateTime by configLastUpdateStorage

    companion object {
        val updateInterval = Time(3, TimeUnit.DAYS)
        val retryDelay = fromSeconds(3L)
        val updateCheckInterval = Time(30, TimeUnit.MINUTES)

        /**
         * The defaults of the config's intervals.
         */
        val intervals = Intervals
    }

    /**
     * Gives defaults for the config's interval settings as fixed durations.
     */
    object Intervals {
        /**
         * Returns the companion's updateInterval, so the two share one three-day value.
         */
        fun configUpdateInterval() = updateInterval
        fun sessionEndThreshold() = Time(30, TimeUnit.SECONDS)
        fun eventsPostThrottleTime() = Time(10, TimeUnit.SECONDS)
    }

}
