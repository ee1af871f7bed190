/*
 * Runs another attribution request once a scheduled retry delay elapses.
 */
package app.core

class AttributionRetryTask(private val attributionManager: AttributionManager) : () -> Unit {
    override fun invoke() {
        AttributionManager.requestAttribution(attributionManager)
    }
}
