/*
 * Saves a fetched SDK config and its fetch time, then signals the update, so waiters that are
 * released already read the new config.
 */
package app.runtime

import app.core.now
import ir.dorravo.internal.SDKConfig
import ir.dorravo.utils.log.Mlog

class ConfigUpdateHandler(
    private val owner: SdkConfigManager
) : (SDKConfig) -> Unit {
    override fun invoke(newConfig: SDKConfig) {
        Mlog.debug("Config", "New SDK config retrieved", "Config" to newConfig)
        owner.config = newConfig
        owner.configLastUpdateTime = now()
        owner.lifecycle.signalConfigUpdate()
    }
}
