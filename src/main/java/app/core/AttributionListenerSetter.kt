/*
 * Installs the attribution listener and, if a result was already captured but never delivered,
 * posts it to the listener on the UI thread.
 */
package app.core

import ir.dorravo.OnAttributionChangeListener
import ir.dorravo.internal.uiThread

class AttributionListenerSetter(val attributionManager: AttributionManager, val listener: OnAttributionChangeListener) : () -> Unit {
    override fun invoke() {
        attributionManager.attributionListener = listener
        if (attributionManager.attributionCaptured && !attributionManager.listenerCalled) {
            attributionManager.attributionListener?.let {
                uiThread {
                    it.onAttributionChanged(attributionManager.attributionData)
                }
                // Set right after posting, before the callback runs, so a repeated setter call
                // skips delivery.
                attributionManager.listenerCalled = true
            }
        }
    }
}
