/*
 * Logs a failed session update on activity resume with the current session id and number, and adds
 * the extra data pairs a SessionException carries.
 */
package app.session

import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.session.SessionException
import ir.dorravo.utils.log.Mlog

internal class ActivityResumeErrorLogger(val resumeFlow: ActivityResumeFlow): Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Mlog.error("Session", "Error trying to update session flow on activity resume", error,
                "Session Id" to resumeFlow.sessionFlow.sessionState.sessionId,
                "Session Number" to resumeFlow.sessionFlow.sessionState.sessionNumber,
                *((error as? SessionException)?.data ?: arrayOf()))
    }
}
