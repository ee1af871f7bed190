/*
 * Logs a failed activity-duration update with the current session id and number, plus the extra
 * data pairs that come with a SessionException.
 */
package app.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.session.SessionException
import ir.dorravo.utils.log.Mlog

internal class ActivityDurationErrorLogger(val durationFlow: ActivityDurationFlow) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Mlog.error("Session", "Error trying to update activity duration in sessionFlow", error,
                "Session Id" to durationFlow.sessionFlow.sessionState.sessionId,
                "Session Number" to durationFlow.sessionFlow.sessionState.sessionNumber,
                *((error as? SessionException)?.data ?: arrayOf()))
    }
}
