/*
 * Validates user attributes through EventCourier and merges them into the StoreSettings user
 * attribute map, or logs a warning and drops the whole map.
 */
package app.metrix.send

import android.util.Log
import ir.dorravo.utils.log.Mlog

class UserAttributesTask(private val eventManager: EventCourier, private val userAttributes: Map<String, String?>?) : () -> Unit {

    override fun invoke() {
        setUserAttributes()
    }

    private fun setUserAttributes() {
        val receivedAttributes = userAttributes ?: mapOf()
        if (eventManager.validateAttributes(receivedAttributes)) {
            // Existing keys are overwritten and other keys are kept. Validation has already
            // rejected null values.
            eventManager.attributesHolder.userAttributes.putAll(receivedAttributes.mapValues { it.value as String })
        } else {
            Mlog.warn("Event", "User attributes exceed the limits. They will be ignored.")
            Log.w("Metrix", "User attributes exceed the Metrix limits. They will be ignored.")
        }
    }
}
