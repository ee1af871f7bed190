package app.session

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.justDo
import javax.inject.Inject

class SessionFlowTracker @Inject constructor() {
    /**
     * This stack is read on cpuThread() in the filter below but cleared elsewhere, for example by
     * SessionResetAction.
     */
    var activityStack: MutableList<String> = mutableListOf()

    /**
     * BehaviorRelay replays the latest name to new subscribers, so a late subscriber still sees
     * the last resume.
     */
    val activityResumeThrottler: BehaviorRelay<String> = BehaviorRelay.create()

    val deeplinkRelay: BehaviorRelay<Uri> = BehaviorRelay.create()

    val pauseRelay: BehaviorRelay<String> = BehaviorRelay.create()

    init {
        activityResumeThrottler
            .observeOn(cpuThread())
            .filter { activityName ->
                // An empty stack means no activity was seen yet,
                // so resuming the very first activity on launch is processed as normal.
                if (activityStack.isNotEmpty()) {
                    // Skip an activity that is already on top of the stack,
                    // so duplicate resume events from it are ignored.
                    !isLastActivity(activityName)
                } else {
                    true
                }
            }
            .flatMapCompletable {
                Completable
                    .fromCallable(UpdateFunnelCallable(this, it))
            }.justDo()
    }

    fun onActivityLaunched(activity: Activity) {
        val action = activity.intent.action
        // Only ACTION_VIEW intents count as deeplinks; every other action, or no action, is a
        // normal launch.
        if (action != null && action == Intent.ACTION_VIEW) {
            Mlog.debug("Session", "activity launched by a deeplink",
                    "action" to action,
                    "data" to activity.intent.data.toString())
            // A deeplink intent with null data is only logged, so deeplinkRelay never receives
            // null.
            activity.intent.data
                    ?.also { deeplinkRelay.accept(it) }
                    ?: Mlog.debug("Session", "deeplink intent data was null")
        } else {
            Mlog.debug("Session", "activity launched normally")
        }
    }

    /**
     * Throws NoSuchElementException on an empty stack, so callers must check isNotEmpty() first,
     * as the filter does.
     */
    fun isLastActivity(name: String): Boolean {
        return activityStack.last() == name
    }
}
