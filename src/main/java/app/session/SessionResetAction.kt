package app.session

import app.storage.util.IdGenerator
import io.reactivex.rxjava3.functions.Action

class SessionResetAction(val sessionFlow: SessionProvider) : Action {
    /**
     * Resets all in-memory tracking first, then saves the new id, number and end time.
     */
    override fun run() {
        // Clear tracked activity list.
        sessionFlow.activityList.clear()
        // Update the session ID and number.
        sessionFlow.sessionState.run {
            sessionId = IdGenerator.generateId(16)
            // Reads the stored number and writes back the new one through the preference delegate.
            sessionNumber++
        }
        // Clear Activity stack.
        sessionFlow.appLifecycleListener.activityStack.clear()
        // Update the session end time
        sessionFlow.sessionEndTimeStore.lastSessionEndTime = sessionFlow.sessionEndTime + sessionFlow.serverTime.serverDifferenceTime
    }
}
