package app.runtime

import app.storage.PrefsStorage
import ir.dorravo.utils.Time
import ir.dorravo.utils.log.Mlog
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Keeps the difference between the Metrix server time and the device's time.
 */
class ServerTimeDifference @Inject constructor(
    metrixStorage: PrefsStorage
) {

    /**
     * Defaults to zero, so server time equals device time until an offset is stored.
     */
    private val serverDifferenceStorage =
        metrixStorage.objectPref("server_time_difference", Time(0, TimeUnit.MILLISECONDS), Time::class.java)
    var serverDifferenceTime by serverDifferenceStorage
        private set

    /**
     * The difference is only stored if it is at least one hour.
     */
    fun updateServerTimeDifference(serverTime: Time) {
        Mlog.trace("Config", "Updating server time difference.", "Server time" to serverTime)
        // Positive when the server is ahead; e.g. server 10:00:00, device 09:30:00 gives +30 min.
        val difference = Time(serverTime.toMillis() - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
        // Offsets under one hour are dropped, and an earlier stored value stays in place; e.g. a
        // 30-minute offset is ignored, while a -2h offset is stored.
        if (difference.abs() >= Time(1, TimeUnit.HOURS)) serverDifferenceTime = difference
    }

    /**
     * Returns the current time shifted by the stored server time difference.
     */
    val serverTime get() = Time(System.currentTimeMillis() + serverDifferenceTime.toMillis(), TimeUnit.MILLISECONDS)
}
