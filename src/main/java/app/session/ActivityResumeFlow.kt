/*
 * Maps a resumed activity name to a Completable that checks for session end and then runs
 * ActivityResumeTask on the session provider. Completion and errors each get their own handler,
 * and errors are then swallowed.
 */
package app.session

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Function

internal class ActivityResumeFlow(val sessionFlow: SessionProvider) : Function<String, CompletableSource> {

    override fun apply(activityName: String): CompletableSource {
        return with(sessionFlow) {
            this.sessionEnd.checkSessionEnd()
                    .andThen(Completable.fromCallable(ActivityResumeTask(this, activityName)))
                    .doOnComplete(ResumeCompleteAction(this@ActivityResumeFlow))
                    .doOnError(ActivityResumeErrorLogger(this@ActivityResumeFlow))
                    .onErrorComplete()
        }
    }
}
