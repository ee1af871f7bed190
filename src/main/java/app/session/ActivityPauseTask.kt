/*
 * Callable behind SessionProvider.updateActivityDuration, run on an activity pause. It records the
 * pause as the session end time, publishes false as the raw activity state and adds the elapsed
 * time to the activity's flow entry.
 */
package app.session

import app.core.now
import ir.dorravo.session.SessionException
import java.util.concurrent.Callable

internal class ActivityPauseTask(
    private val sessionProvider: SessionProvider,
    private val activityName: String
) : Callable<Unit> {

    override fun call() {
        with(sessionProvider) {
            val pauseTime = now()
            sessionEndTime = pauseTime
            activityStateRelay.accept(false)
            // The end time and state are already set by the time a missing activity throws.
            val activity = activityList.lastOrNull { it.name == activityName }
                ?: throw SessionException(
                    "Paused activity is not in the session flow",
                    "Activity" to activityName,
                    "Session Flow" to activityList.toList()
                )
            // Example: an activity started at 10 000 ms and paused at 14 500 ms gains 4 500 ms.
            activity.duration += (pauseTime - activity.startTime).toMillis()
            activityList.markDirty()
        }
    }
}
