package ir.dorravo.internal

import app.metrix.send.BaseEvent
import app.metrix.send.ParcelEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ir.dorravo.messaging.CustomEvent
import ir.dorravo.messaging.CustomParcelEvent
import ir.dorravo.messaging.EventType
import ir.dorravo.messaging.ParcelRevenue
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStartParcelEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.messaging.SessionStopParcelEvent
import ir.dorravo.messaging.SystemEvent
import ir.dorravo.messaging.SystemParcelEvent
import ir.dorravo.utils.NetworkType
import ir.dorravo.utils.TimeAdapterFactory
import java.lang.reflect.Type

/**
 * The SDK's Moshi instance. Classes with a written `XJsonAdapter` use it; other Kotlin classes fall
 * back to reflection.
 */
class MetrixMoshi {

    /**
     * Order matters: factories added first are asked first. addLast keeps the reflection fallback
     * behind the time, network and event adapters.
     */
    var moshi: Moshi = Moshi.Builder()
        .add(TimeAdapterFactory)
        .add(NetworkType.Adapter())
        .add(EventAdapterFactory(BaseEvent::class.java, mapOf(
            EventType.SESSION_START to SessionStartEvent::class.java,
            EventType.SESSION_STOP to SessionStopEvent::class.java,
            EventType.CUSTOM to CustomEvent::class.java,
            EventType.REVENUE to Revenue::class.java,
            EventType.METRIX_MESSAGE to SystemEvent::class.java)))
        .add(EventAdapterFactory(ParcelEvent::class.java, mapOf(
            EventType.SESSION_START to SessionStartParcelEvent::class.java,
            EventType.SESSION_STOP to SessionStopParcelEvent::class.java,
            EventType.CUSTOM to CustomParcelEvent::class.java,
            EventType.REVENUE to ParcelRevenue::class.java,
            EventType.METRIX_MESSAGE to SystemParcelEvent::class.java)))
        .addLast(KotlinJsonAdapterFactory())
        .build()
        private set

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    fun <T> adapter(type: Type): JsonAdapter<T> = moshi.adapter(type)

    /**
     * Lets [installer] add its adapters; adapters taken after this see them.
     */
    fun enhance(installer: (Moshi.Builder) -> Unit) {
        // Adapters taken before this call keep the old instance and don't see the additions.
        moshi = moshi.newBuilder().also(installer).build()
    }

    /**
     * Reads and writes an event class hierarchy, choosing the class by the event's "type".
     */
    private class EventAdapterFactory(
        private val base: Class<*>,
        private val classes: Map<EventType, Class<*>>
    ) : JsonAdapter.Factory {
        override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
            // Only the exact base type is handled here. The concrete classes get their own
            // adapters, so delegating to them below doesn't loop back into this factory.
            if (type != base) return null
            val typeAdapter = moshi.adapter(EventType::class.java)
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any? {
                    var eventType: EventType? = null
                    // peekJson reads ahead on a copy, so the main reader still sits at the
                    // object's start for the chosen class's adapter.
                    reader.peekJson().use { peek ->
                        peek.beginObject()
                        while (peek.hasNext()) {
                            if (peek.nextName() == "type") eventType = typeAdapter.fromJson(peek)
                            else peek.skipValue()
                        }
                    }
                    // A missing "type" key leaves eventType null, which also fails here.
                    val eventClass = classes[eventType] ?: throw MetrixException("Unknown event type $eventType")
                    return moshi.adapter<Any>(eventClass).fromJson(reader)
                }

                override fun toJson(writer: JsonWriter, value: Any?) {
                    // The adapter is looked up by the runtime class, so a subclass is written with
                    // its own fields, not the base's.
                    if (value == null) writer.nullValue()
                    else moshi.adapter<Any>(value.javaClass).toJson(writer, value)
                }
            }
        }
    }
}
