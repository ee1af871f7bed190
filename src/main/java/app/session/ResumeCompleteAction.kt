/*
 * Completion action for an activity resume: it logs a trace with the session id and the session
 * flow as they stand when the resume work has finished.
 */
package app.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.log.Mlog

internal class ResumeCompleteAction(private val resumeFlow: ActivityResumeFlow) : Action {
    override fun run() {
        Mlog.trace("Session", "Session flow updated on activity resume",
                "Session Id" to resumeFlow.sessionFlow.sessionState.sessionId,
                "Session Flow" to resumeFlow.sessionFlow.activityList.toList())
    }
}
