/*
 * Runs as a WorkManager RxWorker that ends the current session when the app is in the background.
 * It gets its SessionProvider by injection from the Metrix instance. It then runs the start
 * consumer on subscription, the stop callable, and the reset action on completion, in that order;
 * any error makes WorkManager retry later. In the foreground it only logs a warning and reports
 * success.
 */
package ir.dorravo.session

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.rxjava3.RxWorker
import app.session.SessionProvider
import app.session.SessionResetAction
import app.session.SessionStartConsumer
import app.session.SessionStopCallable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog
import javax.inject.Inject

class SessionEndDetectorTask(context: Context, workerParameters: WorkerParameters) :
    RxWorker(context, workerParameters) {

    @Inject
    lateinit var sessionProvider: SessionProvider

    override fun createWork(): Single<Result> {
        val metrix =
            MetrixInternals.metrixOrFail ?: throw MetrixException("Error trying to retrieve Metrix instance in Session-end detector task")
        // Must run before sessionProvider is read, since the lateinit field is unset until then.
        metrix.inject(this)

        // if app is on background, end the session
        return if (!sessionProvider.isOnForeground) {
            // An error in any of the three steps turns into Result.retry rather than a failed
            // result.
            Completable.fromCallable(SessionStopCallable(sessionProvider))
                .doOnSubscribe(SessionStartConsumer(sessionProvider))
                .doOnComplete(SessionResetAction(sessionProvider))
                .toSingleDefault(Result.success())
                .onErrorResumeNext { Single.just(Result.retry()) }
        } else {
            Mlog.warn("Session", "Session-end detector has been run while app is on foreground, session will not be ended")
            Single.just(Result.success())
        }
    }

    override fun getBackgroundScheduler(): Scheduler {
        return cpuThread()
    }

}
