/*
 * Converts SessionStopEvent to and from a JSON object with Moshi, storing time under the key
 * "timestamp" and screenFlow under "flow". The constructor gets one delegate adapter per value
 * type from the given Moshi, and both directions go only through those delegates, so the adapter
 * holds no per-call state. fromJson streams the object into locals, then checks the required ones
 * and builds the event, while toJson writes every key in a fixed order.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import ir.dorravo.utils.Time

internal class SessionStopEventJsonAdapter(moshi: Moshi) : JsonAdapter<SessionStopEvent>() {

    /**
     * selectName returns a name's index in this list, so the order must match branches 0 to 7 in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "sendPriority",
        "flow",
        "duration"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(
        EventType::class.java,
        emptySet(),
        "type"
    )

    /**
     * One String adapter serves both id and sessionId, and the third argument is only a field name
     * Moshi uses for reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "sessionNum")
    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "screenFlow"
    )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "duration")

    @ExperimentalStdlibApi
    override fun toString(): String {
        // 38 is the exact length of the result, "GeneratedJsonAdapter(SessionStopEvent)".
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("SessionStopEvent").append(')')
        }
    }

    /**
     * If a key appears twice, its last value wins, and a JSON null for any key except "flow" fails
     * at once with the reader path.
     */
    override fun fromJson(reader: JsonReader): SessionStopEvent {
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null

        // type is optional: when the key is missing, the result falls back to
        // EventType.SESSION_STOP.
        var type: EventType? = null

        // Set when "flow" appears, because a null screenFlow alone cannot tell an absent key from
        // an explicit null.
        var screenFlowSet = 0

        reader.beginObject()
        while (reader.hasNext()) {
            @Suppress("DEPRECATION")
            when (reader.selectName(options)) {
                0 -> type = eventTypeAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at ${reader.path}"
                )
                1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}"
                )
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'sessionId' was null at ${reader.path}"
                )
                3 -> sessionNum = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'sessionNum' was null at ${reader.path}")
                4 -> time = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'sendPriority' was null at ${reader.path}")
                6 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    screenFlowSet = 1
                }
                7 -> duration = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'duration' was null at ${reader.path}"
                )
                -1 -> {
                    // selectName leaves an unmatched name unread, so both the name and its value
                    // are skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each check rejects a missing key and smart-casts the local to non-null for the
        // constructor; for example, {"id":"a"} passes this check and fails at sessionId.
        id ?: throw JsonDataException(
            "Required property 'id' missing at ${reader.path}"
        )

        sessionId ?: throw JsonDataException(
            "Required property 'sessionId' missing at ${reader.path}"
        )

        sessionNum ?: throw JsonDataException(
            "Required property 'sessionNum' missing at ${reader.path}"
        )

        time ?: throw JsonDataException(
            "Required property 'time' missing at ${reader.path}"
        )

        sendPriority ?: throw JsonDataException(
            "Required property 'sendPriority' missing at ${reader.path}"
        )

        duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}")

        // The event is built with the default type and a null flow, and then the type that was
        // read is copied in; flow is replaced only when its key was seen, so an absent key and an
        // explicit null both give null, while ["home","cart"] is copied in.
        return SessionStopEvent(
            type = EventType.SESSION_STOP,
            id = id,
            sessionId = sessionId,
            sessionNum = sessionNum,
            time = time,
            sendPriority = sendPriority,
            screenFlow = null,
            duration = duration
        ).copy(type = type ?: EventType.SESSION_STOP).run {
            if (screenFlowSet == 0) {
                this
            } else {
                copy(screenFlow = screenFlow)
            }
        }
    }

    /**
     * Only non-null values are accepted, and the keys written match the options that fromJson
     * selects, so the output can be read back.
     */
    override fun toJson(writer: JsonWriter, value_: SessionStopEvent?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)

        writer.name("sessionNum")
        intAdapter.toJson(writer, value_.sessionNum)

        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)

        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)

        writer.name("flow")
        nullableListOfStringAdapter.toJson(writer, value_.screenFlow)

        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)

        writer.endObject()
    }
}
