package ir.dorravo

import android.net.Uri

/**
 * The app sets this to decide, deeplink by deeplink, whether the SDK opens it.
 */
interface OnDeeplinkResponseListener {
    /**
     * Returns true to let the SDK open the deeplink.
     */
    fun launchReceivedDeeplink(deeplink: Uri): Boolean
}
