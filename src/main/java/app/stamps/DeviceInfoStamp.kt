/*
 * Gathers device identifiers, OS and hardware build details, advertising IDs and screen
 * characteristics into the device info stamp. Each value is fetched on its own from the device
 * info helper, system settings, a content provider or Build fields. Most lookups that can fail are
 * wrapped so that a failure becomes null instead of aborting the stamp. Permission-gated
 * identifiers are read only when the matching permission is granted. The screen values are nested
 * as a separate map built through ScreenInfo.
 */
package app.stamps

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.core.getStaticField
import app.core.lowerUs
import app.storage.ScreenInfo
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType
import java.util.Locale

internal class DeviceInfoStamp : LazyMapParcelStamp() {
    override val stampType = ParcelStampType.DEVICE_INFO_STAMP

    lateinit var metrix: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        metrix = MetrixInternals.metrixComponent
        val mainDeviceInfoHelper = metrix.deviceInfoHelper()
        val applicationContext = mainDeviceInfoHelper.context

        @SuppressLint("MissingPermission")
        val imei: String? = try {
            // The IMEI is requested only when READ_PHONE_STATE is granted. A null telephony
            // manager, or any Throwable from deviceId, gives null.
            if (applicationContext.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
            ) mainDeviceInfoHelper.telephonyManager?.deviceId
            else null
        } catch (throwable: Throwable) {
            null
        }

        val facebookAttributionId: String? = try {
            val contentResolver: ContentResolver = applicationContext.contentResolver
            val uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider")
            val projection = arrayOf("aid")

            // A null cursor means the provider could not be reached. If the aid column is missing,
            // getColumnIndex returns -1, getString throws, and the catch turns the result into
            // null.
            val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)
            if (cursor == null) null
            else if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex("aid")
                val result: String? = cursor.getString(columnIndex)
                cursor.close()

                result.lowerUs()
            } else {
                cursor.close()
                null
            }
        } catch (throwable: Throwable) {
            null
        }

        /* Amazon-related fields start */
        val isAmazonDevice = Build.MANUFACTURER == "Amazon"

        // Both Amazon fields are read only when the manufacturer is exactly "Amazon" and stay null
        // on other devices. limit_ad_tracking falls back to 2 when the setting is missing or not
        // an integer.
        val amazonAdvertisingId = if (isAmazonDevice) Settings.Secure.getString(applicationContext.contentResolver, "advertising_id").lowerUs()
        else null

        val amazonLimit = if (isAmazonDevice) Settings.Secure.getInt(applicationContext.contentResolver, "limit_ad_tracking", 2)
        else null
        /* Amazon-related fields end */


        val fetchedAbis: Array<String?>? = try {
            // Build fields are looked up by class and field name, so a failed lookup is caught and
            // becomes null. The first SUPPORTED_ABIS entry is used, and only if that array is null
            // or empty is the single CPU_ABI field tried.
            getStaticField("android.os.Build", "SUPPORTED_ABIS") as Array<String?>
        } catch (throwable: Throwable) {
            null
        }
        val cpuAbi = if (fetchedAbis.isNullOrEmpty().not()) fetchedAbis!![0].lowerUs()
        else {
            val fetchedCpuAbi = try {
                getStaticField("android.os.Build", "CPU_ABI") as String?
            } catch (throwable: Throwable) {
                null
            }
            fetchedCpuAbi.lowerUs()
        }

        val macAddress: String? = try {
            if (applicationContext.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // Read only with ACCESS_WIFI_STATE granted. A null Wi-Fi manager or null
                // connection info gives null.
                mainDeviceInfoHelper.wifiManager.value?.connectionInfo?.macAddress.lowerUs()
            } else null
        } catch (throwable: Throwable) {
            null
        }

        val screenSize: Int?
        val screenWidth: Int?
        val screenHeight: Int?
        applicationContext.resources.displayMetrics.apply {
            // These are the raw displayMetrics pixel sizes, so width and height swap when the
            // orientation changes.
            screenWidth = widthPixels
            screenHeight = heightPixels
        }
        // config.screenLayout defines the type of size group and then this field itself
        applicationContext.resources.configuration.apply {
            // The mask keeps only the size bits of screenLayout, so the long-screen bits do not
            // affect the result. An undefined or unlisted size gives null.
            screenSize = when (this.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
                Configuration.SCREENLAYOUT_SIZE_SMALL -> 1 // "small"
                Configuration.SCREENLAYOUT_SIZE_NORMAL -> 2 // "normal"
                Configuration.SCREENLAYOUT_SIZE_LARGE -> 3 // "large"
                Configuration.SCREENLAYOUT_SIZE_XLARGE -> 4 // "xlarge"
                else -> null // "unknown"
            }
        }

        val screenDensityDpi: Int? = try {
            applicationContext.resources.displayMetrics.densityDpi
        } catch (throwable: Throwable) {
            null
        }

        val screenOrientation: String? = try {
            // Any orientation other than portrait or landscape yields the string "unknown", while
            // null appears only if an exception was caught.
            when (applicationContext.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                else -> "unknown"
            }
        } catch (throwable: Throwable) {
            null
        }

        // This reads the long-screen bits of the same screenLayout, and an undefined value gives
        // null rather than a string.
        val screenLongScreen: String? = when (applicationContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_LONG_MASK) {
            Configuration.SCREENLAYOUT_LONG_NO -> "normal"
            Configuration.SCREENLAYOUT_LONG_YES -> "long"
            else -> null
        }

        // Unlike the earlier lookups, the calls made inside this map (Android ID, advertising ID
        // info, root check) are not wrapped, so an exception from them propagates out of
        // collectValues.
        return mapOf(
            "os" to "android",
            "osVersionName" to Build.VERSION.RELEASE.lowerUs(),
            "osVersion" to Build.VERSION.SDK_INT,
            "deviceLang" to Locale.getDefault().displayLanguage.lowerUs(),
            "imei" to imei,
            "androidId" to Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID).lowerUs(),
            "androidAdId" to mainDeviceInfoHelper.advertisingIdInfo.advertisingId,
            "limitAdEnabled" to mainDeviceInfoHelper.advertisingIdInfo.limitAdEnabled,
            "facebookAttributionId" to facebookAttributionId,
            "amazonAdvertisingId" to amazonAdvertisingId,
            "amazonLimit" to amazonLimit,
            "model" to Build.MODEL.lowerUs(),
            "brand" to Build.BRAND.lowerUs(),
            "manufacturer" to Build.MANUFACTURER.lowerUs(),
            "board" to Build.BOARD.lowerUs(),
            "product" to Build.PRODUCT.lowerUs(),
            "designName" to Build.DEVICE.lowerUs(),
            "displayName" to Build.DISPLAY.lowerUs(),
            "bootloaderVersion" to Build.BOOTLOADER.lowerUs(),
            "cpuAbi" to cpuAbi,
            "macAddress" to macAddress,
            "rooted" to mainDeviceInfoHelper.isRooted(),
            "screen" to ScreenInfo(screenSize, screenWidth, screenHeight, screenDensityDpi, screenOrientation, screenLongScreen).toMap()
        )
    }
}
