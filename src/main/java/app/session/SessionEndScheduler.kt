/*
 * On each Boolean it receives, marks the app as in the background and schedules a WorkManager job
 * that runs SessionEndDetectorTask after the configured session-end threshold. The job uses one
 * unique name with REPLACE, so a later call cancels the pending detector and starts the delay
 * again.
 */
package app.session

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.session.SessionEndDetectorTask
import java.util.concurrent.TimeUnit

internal class SessionEndScheduler(private val sessionFlow: SessionProvider) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // In background now, so the detector may end the session.
        sessionFlow.isOnForeground = false
        val sessionEndTaskRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(SessionEndDetectorTask::class.java)
            .addTag("metrix_session_end_detector")
            .addTag("metrix")
            .addTag("SessionNumber: ${sessionFlow.sessionState.sessionNumber}")
            .setInitialDelay(sessionFlow.metrixConfig.config.sessionEndThreshold.toMillis(), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(sessionFlow.context)
            .beginUniqueWork("metrix_session_end_detector", ExistingWorkPolicy.REPLACE, sessionEndTaskRequest)
            .enqueue()
    }
}
