/*
 * Scheduler that wraps each worker of another scheduler in a NamedWorker that carries this
 * scheduler's name.
 */
package app.runtime

import io.reactivex.rxjava3.core.Scheduler

class NamedScheduler(
    private val schedulerName: String,
    private val scheduler: Scheduler
) : Scheduler() {

    override fun createWorker(): Scheduler.Worker = NamedWorker(schedulerName, scheduler.createWorker())
}
