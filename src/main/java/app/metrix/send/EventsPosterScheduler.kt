package app.metrix.send

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ir.dorravo.messaging.EventsPosterTask
import java.util.concurrent.TimeUnit

class EventsPosterScheduler(
    private val postOffice: EventSender
) : () -> Unit {
    override fun invoke() {
        // When event sending is disabled in config, nothing is scheduled.
        if (postOffice.metrixConfig.config.sdkEnabled) {
            // Failed runs are retried with exponential backoff starting at 10 seconds. A failed
            // post schedules a new run in place of the retry, so each run first waits 10 seconds
            // rather than looping at once.
            val eventsPosterWork = OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
                .setInitialDelay(10L, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
                .addTag("metrix_events_sender_task")
                .addTag("metrix")
                .build()
            // REPLACE under one unique name keeps at most one pending sender; a new request
            // replaces the queued one.
            WorkManager.getInstance(postOffice.context)
                .beginUniqueWork("metrix_events_sender_task", ExistingWorkPolicy.REPLACE, eventsPosterWork)
                .enqueue()
        }
    }
}
