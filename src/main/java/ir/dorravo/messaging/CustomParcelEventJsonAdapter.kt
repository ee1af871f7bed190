/*
 * Converts a CustomParcelEvent to and from a JSON object with Moshi, in the same way as the
 * CustomEvent adapter but without a send priority. fromJson matches each key against a fixed table
 * by position and keeps the last value it sees for each key. It requires every field except
 * "type", and a missing type falls back to that of an event built with EventType.CUSTOM. toJson
 * writes the eight keys in table order, so its output reads back. The child adapters are fetched
 * once, at construction, and shared across calls.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import ir.dorravo.utils.Time

internal class CustomParcelEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomParcelEvent>() {

    /**
     * The when branches use these positions, so reordering or inserting a name here shifts every
     * index after it; "timestamp", at index 4, feeds the time property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "id",
        "sessionId",
        "sessionNum",
        "timestamp",
        "name",
        "attributes",
        "metrics"
    )

    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")

    /**
     * Shared by id, sessionId and name; "id" is only Moshi's label, not the key that is read.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "sessionNum")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")

    private val mapOfStringStringAdapter: JsonAdapter<MutableMap<String, String>> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java, String::class.java, String::class.java
        ), emptySet(), "attributes"
    )

    /**
     * Double values need the boxed class because generic type arguments cannot be primitive.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<MutableMap<String, Double>> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            Double::class.javaObjectType
        ), emptySet(),
        "metrics"
    )

    override fun toString(): String = "GeneratedJsonAdapter(CustomParcelEvent)"

    /**
     * A local left null after the loop means its key was absent, while a key present with a JSON
     * null throws at once with a "was null" message.
     */
    override fun fromJson(reader: JsonReader): CustomParcelEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var name: String? = null
        var attributes: MutableMap<String, String>? = null
        var metrics: MutableMap<String, Double>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // type is the only field that may be absent, yet an explicit JSON null for it
                // still throws here; a repeated key overwrites the earlier value.
                0 -> type = eventTypeAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at " + reader.path
                )
                1 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at " + reader.path
                )
                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'sessionId' was null at " + reader.path
                )
                3 -> sessionNum = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'sessionNum' was null at " + reader.path)
                4 -> time = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'time' was null at " + reader.path)
                5 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'name' was null at " + reader.path
                )
                6 -> attributes = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'attributes' was null at " + reader.path)
                7 -> metrics = mapOfStringDoubleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'metrics' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes nested objects or arrays, so an unknown key with any
                    // value is ignored without error.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the checks, so the reported path is the position after the
        // whole object.
        reader.endObject()
        // The checks run in the order id, sessionId, sessionNum, time, name, attributes, metrics
        // and only the first gap is reported; for example, missing time and metrics gives the
        // 'time' message.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at " + reader.path)
        } else {
            if (sessionId == null) {
                throw JsonDataException("Required property 'sessionId' missing at " + reader.path)
            } else {
                if (sessionNum == null) {
                    throw JsonDataException("Required property 'sessionNum' missing at " + reader.path)
                } else {
                    if (time == null) {
                        throw JsonDataException("Required property 'time' missing at " + reader.path)
                    } else {
                        if (name == null) {
                            throw JsonDataException("Required property 'name' missing at " + reader.path)
                        } else {
                            if (attributes == null) {
                                throw JsonDataException("Required property 'attributes' missing at " + reader.path)
                            } else {
                                if (metrics == null) {
                                    throw JsonDataException("Required property 'metrics' missing at " + reader.path)
                                } else {
                                    // The arguments are positional and must follow the
                                    // constructor's order exactly: type, id, sessionId,
                                    // sessionNum, time, name, attributes, metrics.
                                    val result = CustomParcelEvent(
                                        EventType.CUSTOM,
                                        id,
                                        sessionId,
                                        sessionNum,
                                        time,
                                        name,
                                        attributes,
                                        metrics
                                    )
                                    // A missing "type" key takes the type of the event just built
                                    // with EventType.CUSTOM; a type that was read, whatever its
                                    // value, is kept.
                                    if (type == null) {
                                        type = result.type
                                    }
                                    // copy uses the same positional order as the constructor, so
                                    // swapping two String arguments such as id and name would
                                    // compile but store the wrong values.
                                    return result.copy(
                                        type,
                                        id,
                                        sessionId,
                                        sessionNum,
                                        time,
                                        name,
                                        attributes,
                                        metrics
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null event is refused; wrapping with nullSafe() is the way to emit JSON null.
     */
    override fun toJson(writer: JsonWriter, value: CustomParcelEvent?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // All eight keys are always written, time under "timestamp", matching the options table so
        // that fromJson reads this output back.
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
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.endObject()
    }
}
