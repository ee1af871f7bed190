package ir.dorravo.internal

import android.os.Handler
import android.os.Looper
import app.runtime.InvokeRunnable
import app.runtime.NamedScheduler
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import ir.dorravo.utils.Time
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The SDK's own thread: one thread, so state touched only here needs no locking.
 */
private val cpuScheduler: Scheduler by lazy {
    // A daemon thread, so it doesn't keep the JVM alive at exit.
    NamedScheduler("cpu", Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, "metrix-cpu").apply { isDaemon = true } }))
}

private val ioScheduler: Scheduler by lazy { NamedScheduler("io", Schedulers.io()) }

private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

fun cpuThread(): Scheduler = cpuScheduler

// On a worker, not scheduleDirect: RxJava 3's direct task hands an error to the thread's uncaught
// handler before NamedWorker can catch it.
fun cpuThread(task: () -> Unit) {
    cpuScheduler.createWorker().schedule(InvokeRunnable(task))
}

fun cpuThread(delay: Time, task: () -> Unit) {
    // The delay is passed in millis, so a Time in any unit is converted first.
    cpuScheduler.createWorker().schedule(InvokeRunnable(task), delay.toMillis(), TimeUnit.MILLISECONDS)
}

fun ioThread(): Scheduler = ioScheduler

fun uiThread(task: () -> Unit) {
    // Posted to the main looper, so the task runs later even when this is called on the main
    // thread.
    uiHandler.post(InvokeRunnable(task))
}
