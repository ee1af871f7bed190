package app.storage

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import sdk.core.utils.AdvertisingIdInfo
import java.io.File
import javax.inject.Inject

class DeviceInfoHelper @Inject constructor(
    val context: Context,
    val telephonyManager: TelephonyManager?,
) {

    /**
     * Looked up on first use; holds null when the device has no Wi-Fi service.
     */
    val wifiManager: Lazy<WifiManager?> = lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    }

    /**
     * Set by start-up from the advertising-id client; both fields stay null until then.
     */
    var advertisingIdInfo = AdvertisingIdInfo(null, null)

    /**
     * True for a build signed with test keys or when an `su` binary is found in a usual place.
     */
    fun isRooted(): Boolean {
        if (Build.TAGS?.contains("test-keys") == true) return true
        return SU_PATHS.any { File(it).exists() }
    }

    companion object {
        private val SU_PATHS = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
    }
}
