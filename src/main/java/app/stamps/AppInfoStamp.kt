/*
 * Collects the app's version, package and installer details for the app info stamp by querying the
 * package manager through the helper's context. A failed lookup gives null values instead of an
 * exception. The SDK version and engine name are fixed strings that do not depend on the device.
 */
package app.stamps

import android.content.pm.PackageManager.NameNotFoundException
import android.os.Build
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType

internal class AppInfoStamp : LazyMapParcelStamp() {
    override val stampType = ParcelStampType.APP_INFO_STAMP

    lateinit var metrix: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        metrix = MetrixInternals.metrixComponent
        val appInfoHelper = metrix.applicationInfoHelper()

        val packageName = appInfoHelper.context.packageName
        val packageManager = appInfoHelper.context.packageManager
        // If the package manager cannot find this app's own package, the info object is null, and
        // versionName, packageName, fit, lut and installer are all written as null.
        val packageInfo = try {
            appInfoHelper.toAppInfo(packageManager.getPackageInfo(packageName, 0))
        } catch (e: NameNotFoundException) {
            null
        }
        val versionCode = try {
            // Below Android O, the int versionCode is widened to Long. Otherwise longVersionCode
            // is tried, and the int field is used if that method is missing at runtime
            // (NoSuchMethodError).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                packageManager.getPackageInfo(packageName, 0)?.versionCode?.toLong()
            } else {
                try {
                    packageManager.getPackageInfo(packageName, 0)?.longVersionCode
                } catch (ignored: NoSuchMethodError) {
                    packageManager.getPackageInfo(packageName, 0)?.versionCode?.toLong()
                }
            }
        } catch (e: NameNotFoundException) {
            null
        }
        return mapOf(
            "versionCode" to versionCode,
            "versionName" to packageInfo?.versionName,
            "packageName" to packageInfo?.packageName,
            "sdkVersion" to "1.0.0",
            "fit" to packageInfo?.fit,
            "lut" to packageInfo?.lut,
            "engineName" to "flutter",
            "installer" to packageInfo?.installer
        )
    }
}
