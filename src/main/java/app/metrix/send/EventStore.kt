package app.metrix.send

import android.annotation.SuppressLint
import android.content.Context
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.cpuThread
import ir.dorravo.messaging.EventRestoreException
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.SendPriority
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.bufferWithValue
import ir.dorravo.utils.rx.keepDoing
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import app.runtime.SdkConfigManager

/**
 * Keeps events in memory and persists changes to shared preferences.
 */
@SuppressLint("CheckResult")
class EventStore @Inject constructor(private val moshi: MetrixMoshi, private val metrixConfig: SdkConfigManager, context: Context) {
    private val preferences = context.getSharedPreferences("metrix_event_store", Context.MODE_PRIVATE)
    private val eventAdapter = moshi.adapter(BaseEvent::class.java)
    private val persistRelay = PublishRelay.create<StoreChange>()
    private var cachedEvents = listOf<BaseEvent>()
    private var pendingEvents = mutableListOf<BaseEvent>()
    private var removedIds = mutableSetOf<String>()
    private val eventCounts = mutableMapOf<EventType, Int>()
    private val immediateIds = mutableSetOf<String>()
    /**
     * Ids handed out by getEvents and not yet marked sent, so a second trigger doesn't post them
     * again while the first post is on its way.
     */
    private val sendingIds = mutableSetOf<String>()

    init {
        setupPersister()
    }

    /**
     * The events kept now, read without folding the buffers, so any thread may look.
     */
    val storedEvents: List<BaseEvent>
        @Synchronized get() = (cachedEvents + pendingEvents).filterNot { removedIds.contains(it.id) }

    /**
     * Keeps the event until it is marked sent. An event over its type's pending limit in the
     * config is dropped with a warning and false is returned.
     */
    @Synchronized
    fun addEvent(event: BaseEvent, persistEvent: Boolean = true): Boolean {
        val config = metrixConfig.config
        val limit = when (event.type) {
            EventType.SESSION_START -> config.maxPendingSessionStart
            EventType.SESSION_STOP -> config.maxPendingSessionStop
            EventType.CUSTOM -> config.maxPendingCustom
            EventType.REVENUE -> config.maxPendingRevenue
            EventType.METRIX_MESSAGE -> config.maxPendingMetrixMessage
        }
        if (eventCounts.getOrElse(event.type) { 0 } >= limit) {
            Mlog.warn("EventStore", "Too many pending events of this type, the event is dropped",
                "Type" to event.type, "Limit" to limit)
            return false
        }
        // IMMEDIATE events are always written to the preferences.
        if (event.sendPriority == SendPriority.IMMEDIATE) {
            immediateIds.add(event.id)
        }
        pendingEvents.add(event)
        incrementCount(event.type)
        this.persistEvent(event, persistEvent)
        return true
    }

    /**
     * All kept events, for the retry job, which sends again what a failed post left.
     */
    @Synchronized
    fun readEvents(): List<BaseEvent> = drainEvents().also { sendingIds.clear() }

    /**
     * The kept events not already handed out, in order, in batches whose summed [sizeOf] stays
     * within the config's maxParcelSize.
     */
    @Synchronized
    fun getEvents(sizeOf: (BaseEvent) -> Int): Observable<List<BaseEvent>> {
        val events = drainEvents().filter { sendingIds.add(it.id) }
        return Observable.fromIterable(events).bufferWithValue(metrixConfig.config.maxParcelSize, sizeOf)
    }

    /**
     * Reads the events written to the preferences; an entry that does not parse is logged and
     * skipped.
     */
    fun restoreEvents(): Single<List<BaseEvent>> = Single.fromCallable {
        preferences.all.mapNotNull { (id, json) ->
            try {
                eventAdapter.fromJson(json as String)
            } catch (e: Exception) {
                Mlog.warn("EventStore", "Unable to restore a stored event",
                    EventRestoreException("Failed to parse the stored event $id", e))
                null
            }
        }
    }

    /**
     * Removes the sent events from memory and the preferences; pairs not stored are ignored, so
     * an event sent twice is counted off once.
     */
    @Synchronized
    fun markEventsSent(events: List<Pair<String, EventType>>) {
        val stored = storedEvents.map { it.id to it.type }.toSet()
        for ((id, type) in events) {
            if (stored.contains(id to type) && removedIds.add(id)) {
                immediateIds.remove(id)
                sendingIds.remove(id)
                persistRelay.accept(StoreChange.Removed(id))
                eventCounts[type] = eventCounts.getOrElse(type) { 1 } - 1
            }
        }
    }

    fun persistEvent(event: BaseEvent, toBePersisted: Boolean = true): Boolean {
        // Stored when asked to persist, or when the id is in immediateIds even if not asked to.
        return if ((toBePersisted || immediateIds.contains(event.id))) {
            persistRelay.accept(StoreChange.Added(event))
            true
        } else {
            false
        }
    }

    /**
     * Folds pending events into the cache and drops removed ids. The result becomes the new cache
     * and both buffers reset.
     */
    fun drainEvents(): List<BaseEvent> {
        var finalList = cachedEvents
        if (pendingEvents.isNotEmpty()) {
            // Example: cache [a], pending [b] and removed {a} give [b].
            finalList += pendingEvents
            pendingEvents = mutableListOf()
        }
        if (removedIds.isNotEmpty()) {
            finalList = finalList.filterNot { removedIds.contains(it.id) }
            removedIds = mutableSetOf()
        }
        cachedEvents = finalList
        return finalList
    }


    fun incrementCount(type: EventType) {
        // A type with no count yet starts at 0, so its first call stores 1.
        val count = eventCounts.getOrElse(type) { 0 }
        eventCounts[type] = count + 1
    }

    private fun setupPersister() {
        // Changes build up here and are written together once no new change has come for 1 second.
        val changes = mutableListOf<StoreChange>()

        persistRelay
            .observeOn(cpuThread())
            .doOnNext(
                object : Consumer<StoreChange> {
                    override fun accept(t: StoreChange) {
                        changes.add(t)
                    }
                }
            )
            .debounce(1000, TimeUnit.MILLISECONDS, cpuThread())
            .keepDoing {
                if (changes.isNotEmpty()) {
                    Mlog.trace("EventStore", "Persisting ${changes.size} changes in event store")
                    preferences.edit().let {
                        for (change in changes) {
                            when (change) {
                                is StoreChange.Added -> it.putString(
                                    change.event.id,
                                    eventAdapter.toJson(change.event)
                                ).apply()
                                is StoreChange.Removed -> it.remove(change.id)
                            }
                        }
                        it.apply()
                    }
                    // The buffer is emptied only after the batch has been handed to the
                    // preferences editor.
                    changes.clear()
                }
            }
    }

    sealed class StoreChange {
        class Added(val event: BaseEvent) : StoreChange()
        class Removed(val id: String) : StoreChange()
    }
}
