/*
 * Hands a deeplink's metrix_token query value to the event courier as a re-attribution. It also
 * clears the captured and listener-called flags, so the next final attribution result is stored
 * and delivered again.
 */
package app.core

import android.net.Uri
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog

/**
 * Extracts the Metrix token from a deeplink URI and triggers re-attribution with it.
 */
class DeeplinkHandler(private val attributionManager: AttributionManager) : (Uri) -> Unit {
    override operator fun invoke(uri: Uri) {
        Mlog.trace("Attribution", "Triggering re-attribution due to deeplink launch.", "uri" to uri.toString())
        cpuThread {
            Mlog.trace(
                "Attribution",
                "Extracting metrix token and calling for re-attribution",
                "uri" to uri.toString()
            )
            // Links without the parameter are logged and otherwise ignored.
            uri.getQueryParameter("metrix_token")?.let {
                attributionManager.eventCourier.sendDeeplinkReattribution(it)
                attributionManager.attributionCaptured = false
                attributionManager.listenerCalled = false
            }
        }
    }
}
