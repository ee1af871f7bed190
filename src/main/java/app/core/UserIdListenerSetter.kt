package app.core

import ir.dorravo.UserIdListener
import ir.dorravo.internal.uiThread

/**
 * Stores the listener, then delivers an already known userId once, since listenerCalled is
 * persisted.
 */
internal class UserIdListenerSetter(val userIdManager: UserIdManager, val listener: UserIdListener) : () -> Unit {
    override fun invoke() {
        val uim = userIdManager
        val l = listener
        uim.listener = l
        // Checks if userId already exists and sends it to listener
        if (uim.userId.isNotEmpty() && !uim.listenerCalled) {
            uim.listener?.let {
                uiThread {
                    it.onUserIdReceived(uim.userId)
                }
                // Set right after posting, before the UI thread has run the callback.
                uim.listenerCalled = true
            }
        }
    }
}
