/*
 * Reads and writes SystemParcelEvent as a five-key JSON object, following the same scheme as the
 * SystemEvent adapter but without sendPriority. Field adapters are resolved once at construction.
 * fromJson collects values in any order, skips unknown keys and rejects explicit nulls. It then
 * requires id, timestamp, name and data, but fills in METRIX_MESSAGE for a missing type, even
 * though the class itself has no default for type. toJson refuses a null event and writes every
 * key in the order of options.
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
class SystemParcelEventJsonAdapter(moshi: Moshi) : JsonAdapter<SystemParcelEvent>() {
    /**
     * The indexes 0 to 4 of these names are the branch numbers in fromJson's when and must stay
     * aligned with them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "timestamp", "name",
        "data")

    private val eventTypeAdapter: JsonAdapter<EventType> = moshi.adapter(EventType::class.java,
        emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val metrixMessageAdapter: JsonAdapter<MetrixMessage> = moshi.adapter(MetrixMessage::class.java, emptySet(), "messageName")

    /**
     * This adapter is typed as MutableMap, so the decoded value fits the local data variable, and
     * toJson must hand it a MutableMap.
     */
    private val mapOfStringStringAdapter: JsonAdapter<MutableMap<String, String>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java, String::class.java), emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(SystemParcelEvent)"

    override fun fromJson(reader: JsonReader): SystemParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var time: Time? = null
        var messageName: MetrixMessage? = null
        var data: MutableMap<String, String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A result of -1 means the key is not one of the five in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A present key whose value is JSON null throws here, even for the optional type.
                0 -> type = eventTypeAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null " +
                        "value 'id' was null at ${reader.path}")
                2 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null " +
                        "value 'time' was null at ${reader.path}")
                3 -> messageName = metrixMessageAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'messageName' was null at ${reader.path}")
                4 -> data = mapOfStringStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'data' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // Each required key is checked in declaration order, so the first missing one among id,
        // timestamp, name and data is the one reported; a missing type becomes METRIX_MESSAGE.
        val _result = SystemParcelEvent(
            type = type ?: EventType.METRIX_MESSAGE,
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
            messageName = messageName ?: throw JsonDataException("Required property 'messageName' missing at ${reader.path}"),
            data = data ?: throw JsonDataException("Required property 'data' missing at ${reader.path}")
        )
        return if (type != null) _result.copy(type = type) else _result
    }

    override fun toJson(writer: JsonWriter, value_: SystemParcelEvent?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        eventTypeAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("timestamp")
        timeAdapter.toJson(writer, value_.time)
        writer.name("name")
        metrixMessageAdapter.toJson(writer, value_.messageName)
        writer.name("data")
        // toMutableMap copies data into a MutableMap to match the adapter's declared type; the
        // keys and values written are the same as in data.
        mapOfStringStringAdapter.toJson(writer, value_.data.toMutableMap())
        writer.endObject()
    }
}
