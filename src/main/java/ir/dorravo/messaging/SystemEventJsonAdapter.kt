/*
 * Converts SystemEvent to and from a JSON object by hand. It uses one delegate adapter per field
 * type, each fetched from the Moshi instance once, at construction. fromJson reads keys in any
 * order into nullable locals and skips unknown keys. It rejects explicit nulls, then requires
 * every key except "type" to be present. toJson writes all six keys in a fixed order and refuses a
 * null event.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import ir.dorravo.utils.Time

@Suppress("UNCHECKED_CAST", "ObjectLiteralToLambda")
class SystemEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemEvent>() {
    /**
     * The position of each name here is the branch number in fromJson's when, so reordering this
     * list without renumbering those branches would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "timestamp",
        "sendPriority", "name", "data")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")

    /**
     * This single String adapter serves only the id field.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val sendPriorityAdapter: JsonAdapter<SendPriority> = moshi.adapter(SendPriority::class.java,
        emptySet(), "sendPriority")

    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> = moshi.adapter(MetrixMessage::class.java, emptySet(), "messageName")

    /**
     * The map type is built through Types so Moshi sees the String key and value types, which a
     * bare Class object cannot carry.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java), emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(SystemEvent)"

    override fun fromJson(reader: JsonReader): SystemEvent {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var messageName: MetrixMessage? = null
        var data: Map<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options and returns its index, or -1 when
            // the key is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws at once for every key, including type, even though
                // type may be left out entirely.
                0 -> type = eventTypeAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null " +
                        "value 'id' was null at ${reader.path}")
                2 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null " +
                        "value 'time' was null at ${reader.path}")
                3 -> sendPriority = sendPriorityAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'sendPriority' was null at ${reader.path}")
                4 -> messageName = metrixMessageAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'messageName' was null at ${reader.path}")
                5 -> data = mapOfStringStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'data' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // Absent keys are resolved here: a missing type becomes METRIX_MESSAGE, and any other
        // missing key throws. For example, an object with id and timestamp but no sendPriority
        // fails with "Required property 'sendPriority' missing".
        val _result = SystemEvent(
            type = type ?: EventType.METRIX_MESSAGE,
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
            sendPriority = sendPriority ?: throw JsonDataException("Required property 'sendPriority' missing at ${reader.path}"),
            messageName = messageName ?: throw JsonDataException("Required property 'messageName' missing at ${reader.path}"),
            data = data ?: throw JsonDataException("Required property 'data' missing at ${reader.path}")
        )
        return if (type != null) _result.copy(type = type) else _result
    }

    override fun toJson(writer: JsonWriter, value_: SystemEvent?) {
        if (value_ == null) {
            // Callers that need to write null must wrap this adapter with Moshi's nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written under the same names listed in options, so output from here reads back
        // through fromJson; type is always written, even when it equals the default.
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        writer.name("sendPriority")
        sendPriorityAdapter.toJson(writer, value_.sendPriority)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value_.messageName)
        writer.name("data")
        mapOfStringStringAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
