/*
 * Handles a captured install referrer: it logs the referrer, chains building referrer data onto
 * the config update signal, and passes the referrer to the deeplink launcher.
 */
package app.core

import android.util.Log
import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.justDo

internal class ReferrerCaptureTask(
    val manager: ReferrerFetcher,
    val details: ReferrerDetails,
) : () -> Unit {
    override fun invoke() {
        Mlog.info("Referrer", "Referrer data captured successfully", "referrer" to details.installReferrer)
        Log.i("Metrix", "Referrer data captured successfully, referrer: ${details.installReferrer}")
        manager.metrixLifecycle.awaitConfigUpdate().justDo {
            ReferrerDataBuilder(this).invoke()
        }
        // This call sits outside the justDo block, so the deeplink step does not wait for the
        // config update.
        manager.deeplinkLauncher.handleReferrer(details.installReferrer)
    }

}
