/*
 * Installs a user-id listener and, if an id is already stored but not yet delivered, posts it on
 * the UI thread once.
 */
package app.core

import ir.dorravo.UserIdListener
import ir.dorravo.internal.uiThread

internal class UserIdListenerSetter(val userIdManager: UserIdManager, val listener: UserIdListener) : () -> Unit {
    override fun invoke() {
        userIdManager.listener = listener
        // Checks if userId already exists and sends it to listener
        if (userIdManager.userId.isNotEmpty() && !userIdManager.listenerCalled) {
            userIdManager.listener?.let {
                uiThread {
                    it.onUserIdReceived(userIdManager.userId)
                }
                // Set before the posted callback runs, so repeated setter calls skip delivery.
                userIdManager.listenerCalled = true
            }
        }
    }
}
