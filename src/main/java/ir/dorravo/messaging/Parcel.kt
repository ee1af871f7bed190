/*
 * Serializes a batch of events as a JSON object holding an "events" array, with each event written
 * by Moshi's ParcelEvent adapter. Adapter opens and closes the object and leaves its contents to
 * the parcel's writeEvents, so subclasses can add fields there. Reading a parcel always throws.
 */
package ir.dorravo.messaging

import app.metrix.send.ParcelEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A parcel of events which are sent together.
 */
open class Parcel(
    val parcelId: String,
    val events: List<ParcelEvent>
) {
    companion object ParcelCompanion {
    }

    /**
     * Writes a key followed by an array, so it must run between beginObject and endObject; an
     * empty events list gives an empty array.
     */
    open fun writeEvents(moshi: Moshi, writer: JsonWriter) {
        val parcelEventAdapter = moshi.adapter(ParcelEvent::class.java)
        with(writer) {
            name("events")
            beginArray()
            events.forEach {
                parcelEventAdapter.toJson(writer, it)
            }
            endArray()
        }
    }

    /**
     * Writes a parcel as a JSON object holding its events.
     * Reading a parcel from JSON is not supported.
     */
    open class Adapter(private val moshi: Moshi) : JsonAdapter<Parcel>() {
        open fun readParcel(): Parcel? {
            throw NotImplementedError("Parcel Json parsing is not supported")
        }

        override fun fromJson(reader: JsonReader?): Parcel? {
            return readParcel()
        }

        override fun toJson(writer: JsonWriter?, value: Parcel?) {
            // A null writer writes nothing, and a null parcel gives an empty object {}.
            writer ?: return
            with(writer) {
                beginObject()
                value?.run { writeEvents(moshi, writer) }
                endObject()
            }
        }
    }
}
