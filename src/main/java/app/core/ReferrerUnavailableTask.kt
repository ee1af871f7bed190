/*
 * Treats a missing referrer API as final. It marks the referrer retrieved, so failure retries
 * stop, and then signals it saved.
 */
package app.core

import ir.dorravo.utils.log.Mlog

internal class ReferrerUnavailableTask(private val manager: ReferrerFetcher) : () -> Unit {
    override fun invoke() {
        Mlog.debug("Referrer", "Referrer API not available on the device Play Store app.")
        manager.referrerRetrieved = true
        manager.metrixLifecycle.signalReferrerSaved()
    }
}
