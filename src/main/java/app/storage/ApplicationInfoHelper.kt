package app.storage

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.os.Build
import javax.inject.Inject

/**
 * Reads the host app's own package details.
 */
class ApplicationInfoHelper @Inject constructor(val context: Context) {

    /**
     * The app's ApplicationInfo including its manifest meta-data; null when the package can't be
     * read.
     */
    fun getApplicationInfo(): ApplicationInfo? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    } catch (e: NameNotFoundException) {
        null
    }

    fun toAppInfo(packageInfo: PackageInfo) = AppInfo(
        versionName = packageInfo.versionName,
        packageName = packageInfo.packageName,
        fit = packageInfo.firstInstallTime,
        lut = packageInfo.lastUpdateTime,
        installer = installerOf(packageInfo.packageName)
    )

    /**
     * True while the app has not been updated since it was installed; false if the package can't
     * be read.
     */
    fun isFreshInstall(): Boolean = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    } catch (e: NameNotFoundException) {
        false
    }

    /**
     * The package that installed [packageName]; null when unknown, e.g. for an app installed by
     * adb.
     */
    private fun installerOf(packageName: String): String? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(packageName)
        }
    } catch (e: Exception) {
        // NameNotFoundException from API 30, IllegalArgumentException before it
        null
    }
}

/**
 * Package details sent in the app stamp; [fit] and [lut] are the first install and last update
 * times in epoch milliseconds.
 */
class AppInfo(
    val versionName: String?,
    val packageName: String,
    val fit: Long,
    val lut: Long,
    val installer: String?,
)
