/*
 * Converts SessionStartParcelEvent to and from a JSON object with the keys type, id, sessionId,
 * sessionNum and timestamp. It follows the same pattern as the session start event adapter but has
 * no sendPriority. fromJson matches keys by index in options, collects the values into nullable
 * locals, requires every field except type, and then builds the event. toJson writes the five keys
 * back in the same order, with time stored under timestamp.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time

internal class SessionStartParcelEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<SessionStartParcelEvent>() {
    /**
     * The when branches in fromJson depend on these positions (0 for type through 4 for
     * timestamp), so the list and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")
    /**
     * This one adapter reads and writes both id and sessionId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "sessionNum")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(),
        "time")

    override fun toString(): String = "GeneratedJsonAdapter(SessionStartParcelEvent)"

    /**
     * A repeated key keeps its last value, and an explicit JSON null for any known key throws
     * right away.
     */
    override fun fromJson(reader: JsonReader): SessionStartParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader aligned on the next
                    // key, so unknown fields are ignored.
                    reader.skipValue()
                }
                0 -> type = eventTypeAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at ${reader.path}")
                1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}")
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'sessionId' was null at ${reader.path}")
                3 -> sessionNum = intAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'sessionNum' was null at ${reader.path}")
                4 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'time' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // type has no missing-value check because it falls back to a default below.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at ${reader.path}")
        }
        if (sessionId == null) {
            throw JsonDataException("Required property 'sessionId' missing at ${reader.path}")
        }
        if (sessionNum == null) {
            throw JsonDataException("Required property 'sessionNum' missing at ${reader.path}")
        }
        if (time == null) {
            throw JsonDataException("Required property 'time' missing at ${reader.path}")
        }
        // SESSION_START is the default, and the copy swaps in the parsed type only when the input
        // had one; an object without a type key therefore yields a SESSION_START event.
        return SessionStartParcelEvent(
            EventType.SESSION_START,
            id,
            sessionId,
            sessionNum,
            time
        ).let {
            it.copy(
                type = type ?: it.type,
                id = it.id,
                sessionId = it.sessionId,
                sessionNum = it.sessionNum,
                time = it.time
            )
        }
    }

    /**
     * Emits all five keys, including type, matching what fromJson accepts.
     */
    override fun toJson(writer: JsonWriter, value: SessionStartParcelEvent?) {
        // A null value throws here; wrapping the adapter with nullSafe() is how nulls get written.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("sessionNum")
        intAdapter.toJson(writer, value.sessionNum)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
