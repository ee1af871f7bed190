/*
 * Completion action for an activity's duration update: it logs a trace with the session id and the
 * current session flow, read through the ActivityDurationFlow it was given.
 */
package app.session

import io.reactivex.rxjava3.functions.Action
import ir.dorravo.utils.log.Mlog

internal class DurationCompleteAction(private val durationFlow: ActivityDurationFlow) : Action {
    override fun run() {
        Mlog.trace("Session", "Activity duration updated on activity pause",
                "Session Id" to durationFlow.sessionFlow.sessionState.sessionId,
                "Session Flow" to durationFlow.sessionFlow.activityList.toList())
    }
}
