/*
 * Converts SessionStartEvent to and from a JSON object with the keys type, id, sessionId,
 * sessionNum, timestamp and sendPriority. Each value goes through a Moshi adapter that is built
 * once in the constructor. fromJson matches keys by their position in options, gathers the values
 * into nullable locals, checks that the required ones are present, and then builds the event.
 * toJson writes the same six keys in the same order, and in both directions the key timestamp
 * carries the time property.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time

internal class SessionStartEventJsonAdapter(moshi: Moshi) : JsonAdapter<SessionStartEvent>() {
    /**
     * selectName returns the index of a name in this list (0 for type through 5 for sendPriority),
     * and the when branches in fromJson rely on those numbers, so adding or reordering a name
     * means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "sendPriority"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")
    /**
     * One adapter serves both id and sessionId because both are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "sessionNum")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(),
        "time")
    private val sendPriorityAdapter: JsonAdapter<SendPriority> = moshi.adapter(SendPriority::class.java,
        emptySet(), "sendPriority")

    override fun toString(): String = "GeneratedJsonAdapter(SessionStartEvent)"

    /**
     * If a key appears twice, the later value overwrites the earlier one; a key whose value is
     * JSON null throws at once instead of being treated as absent.
     */
    override fun fromJson(reader: JsonReader): SessionStartEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so the reader is positioned at
                    // the next key; extra fields therefore parse without error.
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
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'sendPriority' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // type is not checked here because it is the one field allowed to be absent.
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
        if (sendPriority == null) {
            throw JsonDataException("Required property 'sendPriority' missing at ${reader.path}")
        }



        // The event is first built with SESSION_START and then copied with the parsed type when
        // one was read. For example, an object that has id, sessionId, sessionNum, timestamp and
        // sendPriority but no type key yields type SESSION_START, while a present type key
        // replaces it.
        return SessionStartEvent(
            EventType.SESSION_START,
            id,
            sessionId,
            sessionNum,
            time,
            sendPriority
        ).let {
            it.copy(
                type = type ?: it.type,
                id = it.id,
                sessionId = it.sessionId,
                sessionNum = it.sessionNum,
                time = it.time,
                sendPriority = it.sendPriority
            )
        }
    }

    /**
     * Writes every property, type included, so the output holds all six keys that fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value: SessionStartEvent?) {
        // Null is refused rather than written; the message points callers to nullSafe() for
        // nullable values.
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
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value.sendPriority)
        writer.endObject()
    }
}
