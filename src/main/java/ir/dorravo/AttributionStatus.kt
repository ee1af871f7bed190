/*
 * The four attribution states that AttributionData.attributionStatus can hold.
 */
package ir.dorravo

enum class AttributionStatus {
    ATTRIBUTED,
    NOT_ATTRIBUTED_YET,
    ATTRIBUTION_NOT_NEEDED,
    UNKNOWN
}
