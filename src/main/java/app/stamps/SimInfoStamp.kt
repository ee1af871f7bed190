package app.stamps

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import app.storage.SimInfoHelper
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

class SimInfoStamp : LazyMapParcelStamp() {
    override val stampType = ParcelStampType.SIM_INFO_STAMP

    private lateinit var component: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        component = MetrixInternals.metrixComponent
        val simInfoHelper = component.simInfoHelper()
        val imsi = getDeviceImsi(simInfoHelper)
        val subscriberId = getSubscriberId(simInfoHelper)
        val activeSubscriptions = getActiveSubscriptions(simInfoHelper)
        val carrier = getCarrier(simInfoHelper)
        return mapOf(
            "imsi" to imsi,
            "subscriberId" to subscriberId,
            "activeSubscription" to activeSubscriptions,
            "carrier" to carrier
        )
    }

    /**
     * Reads the IMSI system property through reflection.
     */
    @SuppressLint("NewApi")
    private fun getDeviceImsi(simInfoHelper: SimInfoHelper): String? {
        var imsi: String? = null
        try {
            val classLoader = simInfoHelper.context.classLoader
            val clazzSystemProps = classLoader.loadClass("android.os.SystemProperties")
            val clazzTelephonyProps = classLoader.loadClass("android.telephony.TelephonyProperties")
            val methodGet = clazzSystemProps.getMethod("get", String::class.java)
            val field = clazzTelephonyProps.getDeclaredField("PROPERTY_IMSI")
            val propertyFullName = field.get(null) as String
            imsi = methodGet.invoke(clazzSystemProps, propertyFullName) as String
        } catch (e: Throwable) {
            imsi = null
        }

        return imsi
    }

    /**
     * Returns the subscriber id when READ_PHONE_STATE is granted.
     */
    private fun getSubscriberId(simInfoHelper: SimInfoHelper): String? {
        var subscriberId: String? = null
        try {
            if (simInfoHelper.context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (simInfoHelper.telephonyManager != null) {
                    subscriberId = simInfoHelper.telephonyManager?.subscriberId
                }
            }
        } catch (e: Throwable) {
        }
        return subscriberId
    }

    // The maximum subscription count is queried but no value is reported.
    @Suppress("DEPRECATION")
    @SuppressLint("NewApi")
    fun getActiveSubscriptions(simInfoHelper: SimInfoHelper): Int? {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val subscriptionManager = simInfoHelper.context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                subscriptionManager.activeSubscriptionInfoCountMax
            }
        } catch (e: Exception) {
        }

        return null
    }

    private fun getCarrier(simInfoHelper: SimInfoHelper): String? {
        var carrierName: String? = null
        try {
            carrierName = simInfoHelper.telephonyManager?.networkOperatorName
        } catch (e: Throwable) {
        }

        return carrierName
    }
}
