package ir.dorravo

/**
 * An answer captured before this listener is set is given to it once, when it is set.
 */
interface OnAttributionChangeListener {
    fun onAttributionChanged(attributionData: AttributionData)
}
