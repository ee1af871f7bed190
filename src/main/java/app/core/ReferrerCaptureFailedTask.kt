package app.core

import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog

internal class ReferrerCaptureFailedTask(val manager: ReferrerFetcher) : () -> Unit {
    override fun invoke() {
        Mlog.warn("Referrer", "Capturing referrer data failed. Scheduling a retry.")
        // Allows two retries at most: a retry is scheduled only while retryCount is 0 or 1 and no
        // referrer has been captured. After the last one, events are sent without the referrer,
        // which is not marked captured, so the next start asks for it again.
        if (!manager.referrerRetrieved && manager.retryCount < 2) {
            cpuThread(ReferrerFetcher.REFERRER_TIMEOUT, RetryCaptureTask(this))
        } else {
            manager.metrixLifecycle.signalReferrerSaved()
        }
    }
}
