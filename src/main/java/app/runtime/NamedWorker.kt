/*
 * Wraps another worker so any throwable from a scheduled task is caught, logged with the worker's
 * name and handed to the crash reporter rather than propagated. The delay, unit, disposal state
 * and disposal all pass straight through to the wrapped worker.
 */
package app.runtime

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.MetrixUnhandledException
import ir.dorravo.utils.log.Mlog
import java.util.concurrent.TimeUnit

class NamedWorker(
    private val workerName: String,
    private val worker: Scheduler.Worker
) : Scheduler.Worker() {

    override fun isDisposed(): Boolean = worker.isDisposed

    override fun schedule(runnable: Runnable, delay: Long, unit: TimeUnit): Disposable {
        return worker.schedule(object : Runnable {
            override fun run() {
                try {
                    // The catch covers every Throwable, Errors included, so nothing thrown here
                    // reaches the wrapped worker.
                    runnable.run()
                } catch (e: Throwable) {
                    Mlog.wtf(
                        "Unhandled error occurred in Metrix $workerName",
                        MetrixUnhandledException(e)
                    )
                    // The ?. chain skips reporting when there is no Metrix instance or crash
                    // reporter, and the error is still logged above.
                    MetrixInternals.metrixOrFail?.crashReporter()
                        ?.reportError(e, "Unhandled error occurred in Metrix $workerName")
                }
            }
        }, delay, unit)
    }

    override fun dispose() = worker.dispose()
}
