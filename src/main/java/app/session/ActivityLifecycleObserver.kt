/*
 * Forwards activity lifecycle callbacks to SessionFlowTracker. Creation goes to deeplink handling,
 * and resume and pause push the activity's simple class name into the tracker's relays. Each
 * forwarded callback catches any exception, logs it and, when metrixOrFail is available, sends it
 * to the crash reporter instead of throwing it back to the framework. The other callbacks do
 * nothing.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.MetrixUnhandledException
import ir.dorravo.utils.log.Mlog
import javax.inject.Inject

internal class ActivityLifecycleObserver @Inject constructor(
    private val metrixAppLifecycleListener: SessionFlowTracker
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        runCatching {
            Mlog.trace(
                "Session",
                "Activity ${activity.javaClass.simpleName} was created."
            )
            metrixAppLifecycleListener.onActivityLaunched(activity)
        }.getOrElse {
            Mlog.wtf("Unhandled error occurred in Metrix Main Thread", MetrixUnhandledException(it))
            // Reporting is skipped when metrixOrFail is null; the error is still logged above.
            MetrixInternals.metrixOrFail?.crashReporter()
                ?.reportError(it, "Unhandled error occurred in Metrix Main Thread")
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        runCatching {
            Mlog.trace("Session", "Activity ${activity.javaClass.simpleName} was resumed.")
            // Only the simple class name is sent, so the tracker's resume filter compares
            // activities by that name.
            metrixAppLifecycleListener.activityResumeThrottler.accept(activity.javaClass.simpleName)
        }.getOrElse {
            Mlog.wtf("Unhandled error occurred in Metrix Main Thread", MetrixUnhandledException(it))
            MetrixInternals.metrixOrFail?.crashReporter()
                ?.reportError(it, "Unhandled error occurred in Metrix Main Thread")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        runCatching {
            Mlog.trace("Session", "Activity ${activity.javaClass.simpleName} was paused.")
            // As with resume, a failure here is caught and reported instead of being thrown back
            // to the framework.
            metrixAppLifecycleListener.pauseRelay.accept(activity.javaClass.simpleName)
        }.getOrElse {
            Mlog.wtf("Unhandled error occurred in Metrix Main Thread", MetrixUnhandledException(it))
            MetrixInternals.metrixOrFail?.crashReporter()
                ?.reportError(it, "Unhandled error occurred in Metrix Main Thread")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
