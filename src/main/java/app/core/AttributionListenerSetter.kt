package app.core

import ir.dorravo.OnAttributionChangeListener
import ir.dorravo.internal.uiThread

/**
 * Stores the listener and replays a captured attribution once, if it has not been delivered yet.
 */
class AttributionListenerSetter(val attributionManager: AttributionManager, val listener: OnAttributionChangeListener) : () -> Unit {
    override fun invoke() {
        val am = attributionManager
        val l = listener
        am.attributionListener = l
        if (am.attributionCaptured && !am.listenerCalled) {
            am.attributionListener?.let {
                uiThread {
                    it.onAttributionChanged(am.attributionData)
                }
                // Marked before the posted callback runs, so a second setter call won't deliver it
                // again.
                am.listenerCalled = true
            }
        }
    }
}
