/*
 * Turns captured install referrer details into the persisted ReferrerData of the fetcher given as
 * manager, marks the referrer as retrieved, then signals the lifecycle relays.
 */
package app.core

import ir.dorravo.ReferrerData
import ir.dorravo.utils.Time
import java.util.concurrent.TimeUnit

internal class ReferrerDataBuilder(
    private val source: ReferrerCaptureTask
) : () -> Unit {
    override fun invoke() {
        with(source.manager) {
            // Both timestamps arrive in seconds and are shifted by the server time difference.
            referrerData = ReferrerData(
                availability = true,
                installBeginTime = Time(source.details.installBeginTimestampSeconds, TimeUnit.SECONDS)
                    .plus(timeProvider.serverDifferenceTime),
                referralTime = Time(source.details.referrerClickTimestampSeconds, TimeUnit.SECONDS)
                    .plus(timeProvider.serverDifferenceTime),
                referrer = source.details.installReferrer
            )
            referrerRetrieved = true

            // Runs only after both values are stored.
            metrixLifecycle.signalReferrerSaved()
        }
    }
}
