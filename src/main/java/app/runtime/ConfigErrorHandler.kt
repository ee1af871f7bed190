/*
 * Logs a failed config fetch but still signals the update, so awaitConfigUpdate callers go on with
 * the stored config.
 */
package app.runtime

import ir.dorravo.utils.log.Mlog

class ConfigErrorHandler(private val owner: SdkConfigManager) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Mlog.error("Config", "Failed to retrieve SDK config", e)
        owner.lifecycle.signalConfigUpdate()
    }
}
