package app.storage

import android.content.Context
import android.telephony.TelephonyManager
import javax.inject.Inject

/**
 * What the sim stamp reads the sim card through; [telephonyManager] is null on devices without
 * telephony.
 */
class SimInfoHelper @Inject constructor(
    val context: Context,
    val telephonyManager: TelephonyManager?,
)
