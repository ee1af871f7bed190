package app.session

import app.core.now
import app.storage.util.IdGenerator
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.SendPriority
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.session.SessionActivity
import java.util.concurrent.Callable

internal class ActivityResumeTask(
    private val sessionProvider: SessionProvider,
    private val activityName: String
) : Callable<Unit> {

    override fun call() {
        with(sessionProvider) {
            val resumeTime = now()
            activityStateRelay.accept(true)
            // An empty flow means this is the first activity of the session.
            if (activityList.isEmpty()) {
                postOffice.storeEvent(
                    SessionStartEvent(
                        type = EventType.SESSION_START,
                        id = IdGenerator.generateId(12),
                        sessionId = sessionState.sessionId,
                        sessionNum = sessionState.sessionNumber,
                        time = serverTime.serverTime,
                        sendPriority = SendPriority.WHENEVER
                    )
                )
            }
            // The last activity resumed again keeps its entry with a new start time; any other
            // activity is added to the flow.
            val lastActivity = activityList.lastOrNull()
            if (lastActivity != null && lastActivity.name == activityName) {
                lastActivity.startTime = resumeTime
                activityList.markDirty()
            } else {
                activityList.add(SessionActivity(activityName, resumeTime, resumeTime, 0))
            }
        }
    }
}
