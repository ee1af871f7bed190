/*
 * Queues analytics events and posts them to the server in batches. storeEvent adds each event to
 * EventStore and pushes its priority onto a relay. observeSignals turns that relay into three send
 * triggers: immediate, debounced and count-based. Each trigger runs trySendParcels, which waits
 * for the referrer flag and a config update, then reads pending events in batches sized by their
 * JSON length, converts them to parcel events, wraps and stamps each batch and posts the batches
 * one after another. A successful reply updates the user id, the server time difference and the
 * events' sent state.
 */
package app.metrix.send

import android.content.Context

import com.jakewharton.rxrelay3.PublishRelay
import com.jakewharton.rxrelay3.Relay

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.cpuThread
import ir.dorravo.internal.ioThread
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SendPriority
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.network.ResponseModel
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.justDo
import ir.dorravo.utils.rx.keepDoing
import ir.dorravo.utils.rx.subscribeBy

import app.core.UserIdManager
import app.core.flattenMap
import app.runtime.LifecycleRelays
import app.runtime.ServerTimeDifference
import app.runtime.SdkConfigManager
import app.api.ApiClientProvider
import app.storage.util.IdGenerator
import app.stamps.LazyMapParcelStamp

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Construction has side effects: the relay subscriptions are made and event restoration is
 * scheduled, so creating a second instance gives a second, independent set of send triggers.
 */
class EventSender @Inject constructor(
    val eventStore: EventStore,
    private val parcelStamper: ParcelStamper,
    val metrixConfig: SdkConfigManager,
    private val networkCourier: ApiClientProvider,
    private val userInfoHolder: UserIdManager,
    private val timeProvider: ServerTimeDifference,
    val context: Context,
    private val metrixLifecycle: LifecycleRelays,
    moshi: MetrixMoshi
) {
    private val parcelAdapter by lazy { moshi.adapter(Parcel::class.java) }
    /**
     * Used only to measure an event's serialized length for batching, never to send it.
     */
    private val eventAdapter by lazy { moshi.adapter(BaseEvent::class.java) }

    /**
     * Carries only the priority of a newly stored event. It is a publish relay, so a request
     * accepted before a subscription exists is dropped for that subscription.
     */
    private val signalThrottler: Relay<SendRequest> = PublishRelay.create()

    init {
        // Must run before restoration below, so the send requests raised by restored events reach
        // the triggers.
        observeSignals()
        // Restore the events kept by the event store
        metrixLifecycle.awaitPreInit()
            .justDo(onComplete = {
                eventStore.restoreEvents()
                    .subscribeOn(cpuThread())
                    .subscribeBy(
                        onSuccess = { events ->
                            events.forEach { storeEvent(it, persistEvents = false) }
                        },
                        onError = { Mlog.warn("Event", "Error fetching stored events", it) }
                    )
            })
    }

    /**
     * Restored events pass persistEvents = false because they already come from storage and need
     * not be written back. They still raise a send request like new events.
     */
    fun storeEvent(event: BaseEvent, persistEvents: Boolean = true) {
        // It's possible that add/update events fail due to exceeding allowed memory events
        val eventAdded = eventStore.addEvent(event, persistEvent = persistEvents)

        // A rejected add raises no send request, so no send attempt is triggered for that event.
        if (eventAdded) {
            signalThrottler.accept(SendRequest(event.sendPriority))
        }
    }

    /**
     * The config values are read once here, so later config changes do not alter the debounce time
     * or buffer size. A WHENEVER request goes to both the debounce and the buffer streams. For
     * example, with a trigger count of 10, events arriving faster than the throttle time never let
     * the debounce fire, but every tenth event fills a buffer and starts a send.
     */
    private fun observeSignals() {
        // Send all events immediately
        signalThrottler
            .filter { it.sendPriority == SendPriority.IMMEDIATE }
            .observeOn(cpuThread())
            .keepDoing { trySendParcels() }

        // Debounce before sending event
        signalThrottler
            .filter { it.sendPriority == SendPriority.WHENEVER }
            .debounce(metrixConfig.config.eventsPostThrottleTime.toMillis(), TimeUnit.MILLISECONDS, ioThread())
            .observeOn(cpuThread())
            .keepDoing { trySendParcels() }

        // Send events if there are more than the given buffer size pending
        signalThrottler
            .filter { it.sendPriority == SendPriority.WHENEVER }
            .buffer(metrixConfig.config.eventsPostTriggerCount)
            .observeOn(cpuThread())
            .keepDoing { trySendParcels() }
    }

    /**
     * Carries only the priority, which is all the filters in observeSignals inspect.
     */
    private class SendRequest(val sendPriority: SendPriority)

    private fun trySendParcels() {
        /**
         * Each call builds a new chain. Sending waits for the first true value on the referrer
         * relay, and then for the config update, before it reads any events.
         */
        metrixLifecycle.referrerRelay
            .filter { it }
            .take(1)
            .ignoreElements()
            .observeOn(cpuThread())
            .andThen(metrixLifecycle.awaitConfigUpdate())
            .justDo(onComplete = {
                // Pending events, split into batches by their serialized size
                eventStore.getEvents(EventSizeMapper(this))
                    .map(EventListMapper(this))
                    .map(ParcelWrapper)
                    .flatMapSingle(ParcelStampMapper(this))
                    .concatMapCompletable(ParcelSendFunction(this))
                    .justDo(onComplete = {})
            })
    }

    /**
     * A null userId in the reply keeps the current id. The server time difference is updated on
     * every success. Events are marked sent by their id and type pairs.
     */
    fun onParcelSent(events: List<ParcelEvent>, response: ResponseModel) {
        Mlog.debug("Event", "Parcel successfully sent", "Event Count" to events.size)
        val newUserId = response.userId
        if (newUserId != null) {
            Mlog.info("Event", "Updating userId", "New id" to newUserId)
            userInfoHolder.updateAppUserId(newUserId)
        }
        timeProvider.updateServerTimeDifference(response.timestamp)
        eventStore.markEventsSent(events.map { it.id to it.type })
    }

    /**
     * Each event's type must agree with its class, since every branch casts the event to the class
     * that matches its type. The when covers all EventType values, so it needs no else branch.
     */
    private fun List<BaseEvent>.toParcelEvents(): List<ParcelEvent> {
        return map { event ->
            with(event) {
                when (type) {
                    EventType.SESSION_START -> {
                        event as SessionStartEvent
                        SessionStartParcelEvent(
                            type,
                            id,
                            sessionId = event.sessionId,
                            sessionNum = event.sessionNum,
                            time = time
                        )
                    }

                    EventType.SESSION_STOP -> {
                        event as SessionStopEvent
                        SessionStopParcelEvent(
                            type,
                            id,
                            sessionId = event.sessionId,
                            sessionNum = event.sessionNum,
                            time = time,
                            screenFlow = event.screenFlow,
                            duration = event.duration
                        )
                    }

                    EventType.CUSTOM -> {
                        event as CustomEvent
                        CustomParcelEvent(
                            type,
                            id,
                            sessionNum = event.sessionNum,
                            sessionId = event.sessionId,
                            attributes = event.attributes,
                            metrics = event.metrics,
                            name = event.name,
                            time = time
                        )
                    }

                    EventType.REVENUE -> {
                        event as Revenue
                        ParcelRevenue(
                            type,
                            id,
                            sessionNum = event.sessionNum,
                            sessionId = event.sessionId,
                            revenue = event.revenue,
                            currency = event.currency,
                            orderId = event.orderId,
                            name = event.name,
                            time = time
                        )
                    }

                    // System messages carry no session id, session number or other session fields,
                    // unlike the other parcel events.
                    EventType.METRIX_MESSAGE -> {
                        event as SystemEvent
                        SystemParcelEvent(
                            type,
                            id,
                            data = event.data,
                            messageName = event.messageName,
                            time = time
                        )
                    }
                }
            }
        }
    }

    // region inner classes
    class ParcelSendFunction(
        private val eventSender: EventSender
    ) : Function<StampedParcel, CompletableSource> {

        /**
         * An empty parcel completes without a network call, so concatMapCompletable moves on to
         * the next batch.
         */
        override fun apply(parcel: StampedParcel): CompletableSource {
            if (parcel.events.isEmpty()) {
                Mlog.warn("Event", "Attempting to send empty parcel, ignoring parcel")
                return Completable.complete()
            }
            return with(eventSender) {
                val apiClient = networkCourier.getApiClient()
                val appId = networkCourier.appManifest.getAppId()
                val appSecret = networkCourier.authentication
                // Only the device-info stamp is used, and it is flattened into the metadata map
                // that is signed.
                val deviceInfoStamp = parcel.stamps.find { it.stampType == ParcelStampType.DEVICE_INFO_STAMP }!! as LazyMapParcelStamp
                val metaData: Map<String, Any?> = flattenMap(deviceInfoStamp.stampData)
                // The signature time comes from the first event in the parcel, which is why an
                // empty parcel cannot reach this point.
                val timestamp = parcel.events[0].time.toMillis()
                // The header is built only for a signed secret; otherwise it is null. The
                // resulting header holds the secret id, the signature value, the algorithm and the
                // list of signed headers.
                val signature = appSecret.takeIf { it.isSigned }?.sign(metaData, timestamp)?.run {
                    "Signature secret_id=\"${appSecret.sdkSignature.secretId}\", " +
                        "signature=\"" + this + "\", " +
                        "algorithm=\"SHA-256\", " +
                        "headers=\"timestamp app_secret" + " metaData." + ParcelStampType.DEVICE_INFO_STAMP.stampName + "\""
                }

                // An error is passed on after the failure handler runs. Inside
                // concatMapCompletable that ends the current run, so later batches wait for the
                // next trigger.
                apiClient.postParcel(
                    appId,
                    signature,
                    "Android-flutter",
                    "1.0.0",
                    parcel
                )
                    .subscribeOn(ioThread())
                    .observeOn(cpuThread())
                    // Both handlers run on the cpu thread after the reply, so store and user id
                    // updates happen off the io thread; a failure schedules the retry job.
                    .doOnSuccess(ParcelSendSuccessHandler(this, parcel))
                    .doOnError(ParcelSendFailureHandler(this, parcel))
                    .ignoreElement()
            }
        }
    }

    /**
     * Gives each batch a new id, with no stamps attached.
     */
    object ParcelWrapper : Function<List<ParcelEvent>, Parcel> {
        override fun apply(events: List<ParcelEvent>): Parcel {
            val id = IdGenerator.generateId(16)
            return Parcel(id, events)
        }
    }

    /**
     * Needs the sender instance because toParcelEvents is a private extension declared inside
     * EventSender.
     */
    class EventListMapper(private val eventSender: EventSender): Function<List<BaseEvent>, List<ParcelEvent>> {
        override fun apply(events: List<BaseEvent>): List<ParcelEvent> {
            return with(eventSender) {
                events.toParcelEvents()
            }
        }
    }

    /**
     * Size is the length of the JSON string in UTF-16 characters, not bytes. EventStore.getEvents
     * uses it to split the pending events into batches.
     */
    class EventSizeMapper(private val eventSender: EventSender): (BaseEvent) -> Int {
        override fun invoke(event: BaseEvent): Int {
            return with(eventSender) {
                eventAdapter.toJson(event).length
            }
        }
    }

    /**
     * A parcel that is already stamped is passed on as it is. Any other parcel waits for freshly
     * created stamps and is then combined with them by StampedParcelMapper.
     */
    class ParcelStampMapper(private val eventSender: EventSender): Function<Parcel, SingleSource<out StampedParcel>> {
        override fun apply(parcel: Parcel): SingleSource<StampedParcel> {
            return with(eventSender) {
                if (parcel is StampedParcel) Single.just(parcel)
                else parcelStamper
                    .createStamps()
                    .map(StampedParcelMapper(parcel))
            }
        }
    }
    // endregion inner classes
}
