/*
 * Maps an activity name to a Completable that checks for session end and then updates that
 * activity's duration. Errors are logged and then swallowed, so the stream goes on.
 */
package app.session

import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function

internal class ActivityDurationFlow(val sessionFlow: SessionProvider) : Function<String, CompletableSource> {
    override fun apply(activityName: String): CompletableSource {
        return sessionFlow.sessionEnd.checkSessionEnd()
                .andThen(sessionFlow.updateActivityDuration(activityName))
                .doOnComplete(DurationCompleteAction(this))
                .doOnError(ActivityDurationErrorLogger(this))
                .onErrorComplete()
    }
}
