package app.core

import app.runtime.LifecycleRelays
import app.storage.PrefsStorage
import ir.dorravo.UserIdListener
import ir.dorravo.internal.uiThread
import javax.inject.Inject

/**
 * userId stays empty until one is stored, which setters treat as "not yet known".
 */
class UserIdManager @Inject constructor(
    val metrixLifecycle: LifecycleRelays,
    metrixStorage: PrefsStorage,
) {

    var userId by metrixStorage.stringPref("metrix_user_id", "")

    // Saves if UserId listener is called, to avoid calling it again.
    var listenerCalled by metrixStorage.booleanPref("userId_listener_called", false)

    /**
     * Held in memory only, so it must be set again after each restart.
     */
    var listener: UserIdListener? = null

    /**
     * Keeps the id the server gave, announces it, and hands it to the listener once.
     */
    fun updateAppUserId(newUserId: String) {
        userId = newUserId
        metrixLifecycle.userIdRelay.accept(true)
        val l = listener
        if (l != null && !listenerCalled) {
            uiThread(UserIdDelivery(l, newUserId, this))
            listenerCalled = true
        }
    }
}
