package ir.dorravo.messaging

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.rxjava3.RxWorker
import app.metrix.send.BaseEvent
import app.metrix.send.EventSender
import app.metrix.send.EventSender.EventListMapper
import app.metrix.send.EventSender.EventSizeMapper
import app.metrix.send.NonEmptyEventsFilter
import app.metrix.send.ParcelEvent
import app.metrix.send.EventSender.ParcelSendFunction
import app.metrix.send.EventSender.ParcelStampMapper
import app.metrix.send.ParcelStorer
import app.metrix.send.EventSender.ParcelWrapper
import app.metrix.send.StampedParcel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.rx.bufferWithValue
import javax.inject.Inject

/**
 * WorkManager job that reads stored events, batches them into parcels, stores and sends them, and
 * asks for a retry on any failure.
 */
internal class EventsPosterTask(context: Context, workerParameters: WorkerParameters) :
    RxWorker(context, workerParameters) {
    @Inject
    lateinit var postOffice: EventSender

    override fun createWork(): Single<Result> {
        // Fails before injection if no Metrix instance exists, since postOffice would otherwise
        // stay uninitialized.
        val metrix = MetrixInternals.metrixOrFail
            ?: throw MetrixException("Error trying to retrieve Metrix instance in events poster task")
        // Must run before the with block, which reads the lateinit postOffice.
        metrix.inject(this)
        with(postOffice) {
            // A batch closes when the sizes computed by EventSizeMapper would pass maxParcelSize.
            return Observable.fromIterable(eventStore.readEvents())
                // Group events into batches using the configured buffer value
                .bufferWithValue<BaseEvent>(metrixConfig.config.maxParcelSize, EventSizeMapper(postOffice))
                .map<List<ParcelEvent>>(EventListMapper(postOffice))
                // Each batch of events is wrapped in a Parcel
                .map<Parcel>(ParcelWrapper)
                .flatMapSingle<StampedParcel>(ParcelStampMapper(postOffice))
                // Filter out empty parcels
                .filter(NonEmptyEventsFilter)
                .observeOn(cpuThread())
                // Store each parcel
                .doOnNext(ParcelStorer(postOffice))
                // Send them to server
                .flatMapCompletable(ParcelSendFunction(postOffice))
                .toSingleDefault(Result.success())
                // Retry the work on any error
                .onErrorResumeNext { Single.just(Result.retry()) }
        }
    }

    /**
     * Runs the Single on the same cpuThread scheduler used for storing and sending parcels.
     */
    override fun getBackgroundScheduler(): Scheduler {
        return cpuThread()
    }
}
