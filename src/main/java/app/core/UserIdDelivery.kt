/*
 * Hands the stored user id to the listener when run.
 */
package app.core

import ir.dorravo.UserIdListener

class UserIdDelivery(val listener: UserIdListener, val userId: String, userIdManager: UserIdManager) : () -> Unit {
    override fun invoke() {
        listener.onUserIdReceived(userId)
    }
}
