/*
 * Fills a Sentry event for one captured Throwable. It sets a fixed release, environment and tags,
 * plus the error message and exception. When a Metrix instance is available, it also adds user
 * identifiers, the server timestamp, a summary of stored events and the app's SDK levels. Sentry
 * hands the builder to helpBuildingEvent, and every step uses safe calls, so a null builder leaves
 * nothing to do. The Metrix part reads device info, user id, time and the event store from one
 * instance, and is skipped entirely when metrixOrFail yields null.
 */
package ir.dorravo.sentry

import app.core.fromSeconds
import app.storage.ApplicationInfoHelper
import app.core.lowerUs
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.helper.EventBuilderHelper
import io.sentry.event.interfaces.ExceptionInterface
import io.sentry.event.interfaces.UserInterface
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.Time
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds the package name and the error for one event; the same error feeds both the message and
 * the exception interface.
 */
class SentryEventHelper(
    private val applicationPackageName: String,
    private val error: Throwable
) : EventBuilderHelper {

    override fun helpBuildingEvent(eventBuilder: EventBuilder?) {
        // The first run returns the builder from withLevel, so the second run chains on it; a null
        // builder skips both blocks.
        eventBuilder?.run {
            withRelease("1.0.0")
            withEnvironment(Environment.STABLE.toString())
            withTag("app", applicationPackageName)
            withTag("Brand", Build.BRAND)
            withTag("Engine", "flutter")
            withLevel(Event.Level.ERROR)

        }?.run {
            // A null error message becomes an empty message instead of skipping withMessage.
            withMessage(error.message ?: "")
                ?.withSentryInterface(ExceptionInterface(error))
                ?.withExtra(
                    "Uses Proguard",
                    ir.dorravo.Metrix::class.java.canonicalName != "ir.dorravo.Metrix"
                )
        }

        // All helpers come from one Metrix instance; without it the event keeps only the fields
        // set above.
        MetrixInternals.metrixOrFail?.let { metrix ->
            val deviceInfoHelper = metrix.deviceInfoHelper()
            val userIdManager = metrix.userIdHolder()
            val timeProvider = metrix.timeProvider()
            val applicationInfoHelper = metrix.applicationInfoHelper()


            // One server-time reading serves both the ages of stored events and the event
            // timestamp, so the two agree.
            val now = timeProvider.serverTime
            val storedEvents = metrix.eventStore().storedEvents

            val eventStoreStatusExtra = mapOf<String, Any>(
                "Events" to storedEvents.map {
                    // Each age is shown in the largest unit it reaches; for example, 90 seconds is
                    // at least one minute but under one hour, so it falls in the minutes branch.
                    val age = now - it.time
                    mapOf(
                        "type" to it.type,
                        "time" to if (age < fromSeconds(1)) {
                            "$age millis"
                        } else if (age < Time(1, TimeUnit.MINUTES)) {
                            "${age.toSeconds()} seconds"
                        } else if (age < Time(1, TimeUnit.HOURS)) {
                            "${age.toMinutes()} minutes"
                        } else if (age < Time(1, TimeUnit.DAYS)) {
                            "${age.toHours()} hours"
                        } else {
                            "${age.toDays()} days"
                        }
                    )
                },
                "Event Count" to storedEvents.size
            )
            // SDK tags are strings, so a level that could not be read is sent as the text "null".
            eventBuilder?.withSentryInterface(
                UserInterface(
                    userIdManager.userId,
                    null, null, null,
                    mapOf(
                        "Advertisement Id" to deviceInfoHelper.advertisingIdInfo.advertisingId,
                        "Android Id" to Settings.Secure.getString(
                            deviceInfoHelper.context.contentResolver, Settings.Secure.ANDROID_ID
                        ).lowerUs()
                    )
                )
            )?.withTimestamp(
                Date(
                    now.toMillis()
                )
            )?.withExtra(
                "EventStoreStatus", eventStoreStatusExtra
            )?.withTag(
                "minSDKVersion", getMinSdkVersion(applicationInfoHelper).toString()
            )?.withTag(
                "targetSDKVersion", getTargetSdkVersion(applicationInfoHelper).toString()
            )
        }
    }

    /**
     * toString gives the lowercase name, so STABLE is sent as "stable".
     */
    enum class Environment {
        DEVELOPMENT,
        ALPHA,
        BETA,
        STABLE;

        override fun toString(): String {
            return name.lowercase(Locale.ROOT)
        }
    }

    /**
     * ApplicationInfo.minSdkVersion exists only from Android N, so older devices report null; a
     * missing package also yields null.
     */
    private fun getMinSdkVersion(applicationInfoHelper: ApplicationInfoHelper) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                applicationInfoHelper.context.packageManager?.getPackageInfo(
                    applicationInfoHelper.context.packageName,
                    0
                )?.applicationInfo?.minSdkVersion
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        } else null

    /**
     * Same lookup as getMinSdkVersion without the API check; a missing package or a null package
     * manager yields null.
     */
    private fun getTargetSdkVersion(applicationInfoHelper: ApplicationInfoHelper) = try {
        applicationInfoHelper.context.packageManager?.getPackageInfo(
            applicationInfoHelper.context.packageName,
            0
        )?.applicationInfo?.targetSdkVersion
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
