/*
 * Converts SessionStopParcelEvent to and from a JSON object through delegate adapters that the
 * constructor takes from the given Moshi. fromJson reads the keys into locals, skips any it does
 * not know (such as a "sendPriority" left from a SessionStopEvent), then requires id, sessionId,
 * sessionNum, timestamp and duration before building the event. toJson writes all seven keys in
 * the same order that the options list them.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import ir.dorravo.utils.Time

internal class SessionStopParcelEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<SessionStopParcelEvent>() {

    /**
     * Each name's index is what selectName returns, and it must line up with branches 0 to 6
     * below, so inserting a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "flow",
        "duration"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(
        EventType::class.java,
        emptySet(),
        "type"
    )

    /**
     * Shared by id and sessionId, since both are plain non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "sessionNum")
    private val timeAdapter: JsonAdapter<Time> =
        moshi.adapter(Time::class.java, emptySet(), "time")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "screenFlow"
    )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "duration")

    @ExperimentalStdlibApi
    override fun toString(): String {
        return buildString(45) {
            append("GeneratedJsonAdapter(").append("SessionStopParcelEvent").append(')')
        }
    }

    /**
     * A repeated key keeps its last value, and a JSON null is accepted only for "flow"; a null for
     * any other key throws with the reader path.
     */
    override fun fromJson(reader: JsonReader): SessionStopParcelEvent {
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var screenFlow: List<String>? = null
        var duration: Long? = null

        // If "type" is missing, EventType.SESSION_STOP is used instead.
        var type: EventType? = null

        // Set to 1 once "flow" is seen, whether its value is a list or null.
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
                5 -> {
                    screenFlow = nullableListOfStringAdapter.fromJson(reader)
                    screenFlowSet = 1
                }
                6 -> duration = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'duration' was null at ${reader.path}"
                )
                -1 -> {
                    // An unknown name is still unread after selectName returns -1, so it is
                    // skipped along with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The error messages name the Kotlin property, so a missing "timestamp" key is reported as
        // 'time'.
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

        // After these checks, every required local is smart-cast to non-null.
        duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}")

        // The default type and null flow are then overridden by copy: the type when it was read,
        // and screenFlow only when "flow" appeared; for example, "flow":["a"] yields listOf("a").
        return SessionStopParcelEvent(
            type = EventType.SESSION_STOP,
            id = id,
            sessionId = sessionId,
            sessionNum = sessionNum,
            time = time,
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
     * A null value throws instead of writing JSON null; wrapping the adapter with nullSafe()
     * handles that case.
     */
    override fun toJson(writer: JsonWriter, value_: SessionStopParcelEvent?) {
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

        writer.name("flow")
        // screenFlow is the only value that may be null here, and it goes straight to the list
        // adapter.
        nullableListOfStringAdapter.toJson(writer, value_.screenFlow)

        writer.name("duration")
        longAdapter.toJson(writer, value_.duration)

        writer.endObject()
    }
}
