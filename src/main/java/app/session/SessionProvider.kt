package app.session

import android.content.Context
import app.core.now
import app.metrix.send.EventCourier
import app.metrix.send.EventSender
import app.runtime.SdkConfigManager
import app.runtime.ServerTimeDifference
import app.storage.PrefsStorage
import app.storage.StoredList
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import ir.dorravo.internal.cpuThread
import ir.dorravo.session.SessionActivity
import ir.dorravo.utils.Time
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The current session: its flow of activities, foreground state and end.
 */
class SessionProvider @Inject internal constructor(
    internal val serverTime: ServerTimeDifference,
    internal val eventCourier: EventCourier,
    internal val metrixConfig: SdkConfigManager,
    internal val appLifecycleListener: SessionFlowTracker,
    internal val sessionState: SessionState,
    internal val postOffice: EventSender,
    internal val context: Context,
    internal val sessionEndTimeStore: SessionEndTimeStore,
    metrixStorage: PrefsStorage
) {

    /**
     * The session flow, kept across restarts until the session ends.
     */
    internal val activityList: StoredList<SessionActivity> =
        metrixStorage.persistedList("user_session_flow", SessionActivity::class.java)

    /**
     * Device time of the last activity pause; once in background, the time the session ended.
     */
    internal var sessionEndTime: Time by metrixStorage.objectPref(
        "user_session_end_time",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    /**
     * The debounced state: set by SessionEndDetectionHandler on resume and by SessionEndScheduler
     * on pause.
     */
    @Volatile
    internal var isOnForeground: Boolean = false

    /**
     * Undebounced: true when an activity resumes, false when one pauses; empty until the first.
     */
    internal val activityStateRelay: BehaviorRelay<Boolean> = BehaviorRelay.create()

    /**
     * States that last STATE_DEBOUNCE, so moving from one activity to the next doesn't toggle it.
     */
    internal val sessionStateDebounce: Observable<Boolean> =
        activityStateRelay.debounce(STATE_DEBOUNCE.toMillis(), TimeUnit.MILLISECONDS, cpuThread())

    internal val sessionEnd = SessionEnd()

    /**
     * Adds the time since the activity's start to its duration; an activity missing from the flow
     * fails with a SessionException.
     */
    internal fun updateActivityDuration(activityName: String): Completable =
        Completable.fromCallable(ActivityPauseTask(this, activityName))

    /**
     * Ends a session the session-end detector didn't get to end: the app has been in background
     * longer than sessionEndThreshold.
     */
    inner class SessionEnd : Supplier<CompletableSource> {

        fun checkSessionEnd(): Completable = Completable.defer(this)

        override fun get(): CompletableSource {
            val inBackground = activityList.isNotEmpty() && activityStateRelay.value != true
            return if (inBackground && now() - sessionEndTime > metrixConfig.config.sessionEndThreshold) {
                // Ended the same way as by SessionEndDetectorTask.
                Completable.fromCallable(SessionStopCallable(this@SessionProvider))
                    .doOnComplete(SessionResetAction(this@SessionProvider))
            } else {
                Completable.complete()
            }
        }
    }

    companion object {
        val STATE_DEBOUNCE = Time(500, TimeUnit.MILLISECONDS)
    }
}
