/*
 * Raises the fetcher's retryCount before fetching again, so a later failure sees the new count.
 */
package app.core

internal class RetryCaptureTask(private val owner: ReferrerCaptureFailedTask) : () -> Unit {
    override fun invoke() {
        val manager = owner.manager
        manager.retryCount += 1
        manager.fetchReferrer()
    }
}
