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
        if (postOffice.metrixConfig.config.eventsSendingEnabled) {
            // Failed runs are retried with exponential backoff starting at 10 seconds.
            val eventsPosterWork = OneTimeWorkRequest.Builder(EventsPosterTask::class.java)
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
