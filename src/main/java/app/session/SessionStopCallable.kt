package app.session

import java.util.concurrent.Callable

/**
 * Sends the session-stop event with the session flow, ended at the last pause.
 */
internal class SessionStopCallable(private val sessionProvider: SessionProvider) : Callable<Unit> {
    override fun call() {
        sessionProvider.eventCourier.sendSessionStop(sessionProvider.activityList, sessionProvider.sessionEndTime)
    }
}
