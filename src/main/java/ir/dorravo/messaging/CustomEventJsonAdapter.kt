/*
 * Converts a CustomEvent to and from a JSON object with Moshi, passing each field to a child
 * adapter that is fetched from the Moshi instance once, at construction, and reused on every call.
 * fromJson streams the object's keys and matches each one against a fixed name table by position.
 * It keeps the last value seen for each key, then requires every field except "type" before it
 * builds the event. toJson writes the same nine keys in the same order, so its output can be read
 * back by fromJson. The adapter holds no state between calls.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import ir.dorravo.utils.Time

internal class CustomEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomEvent>() {

    /**
     * selectName returns a key's position in this table, so the when branches in fromJson depend
     * on this exact order; the event's time is read from the "timestamp" key, which is index 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type", "id", "sessionId", "sessionNum", "timestamp", "sendPriority",
        "name", "attributes", "metrics"
    )
    private val eventTypeAdapter: JsonAdapter<EventType> =
        moshi.adapter(EventType::class.java, emptySet(), "type")
    /**
     * This one String adapter serves id, sessionId and name; the third argument is only a label
     * for Moshi, not the JSON key that is read or written.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Built from the primitive int class; a fractional or non-numeric JSON value fails inside this
     * adapter, not in fromJson below.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "sessionNum")
    /**
     * Serves the "timestamp" key even though its label is "time"; the label does not decide which
     * key is used.
     */
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java, emptySet(), "time")
    private val sendPriorityAdapter: JsonAdapter<SendPriority> =
        moshi.adapter(SendPriority::class.java, emptySet(), "sendPriority")
    private val mapOfStringStringAdapter: JsonAdapter<MutableMap<String, String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            ), emptySet(),
            "attributes"
        )
    /**
     * The boxed Double class is needed here because a generic type argument cannot be primitive,
     * unlike the plain int adapter above.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<MutableMap<String, Double>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Double::class.javaObjectType
            ), emptySet(),
            "metrics"
        )

    override fun toString(): String = "GeneratedJsonAdapter(CustomEvent)"

    /**
     * Each local starts as null, so after the loop a null means the key never appeared; a key that
     * is present with a JSON null fails at once instead, which gives the "was null" message rather
     * than "missing".
     */
    override fun fromJson(reader: JsonReader): CustomEvent {
        var type: EventType? = null
        var id: String? = null
        var sessionId: String? = null
        var sessionNum: Int? = null
        var time: Time? = null
        var sendPriority: SendPriority? = null
        var name: String? = null
        var attributes: MutableMap<String, String>? = null
        var metrics: MutableMap<String, Double>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Any key outside the table gives -1; a repeated key simply overwrites the earlier
            // value, so two "id" entries leave the second one.
            when (reader.selectName(options)) {
                // type is the only field with no later missing check, but an explicit JSON null
                // for it still throws here.
                0 -> type = eventTypeAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'type' was null at " + reader.path
                    )
                1 -> id = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'id' was null at " + reader.path
                    )
                2 -> sessionId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'sessionId' was null at " + reader.path
                    )
                3 -> sessionNum = intAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'sessionNum' was null at " + reader.path
                    )
                4 -> time = timeAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'time' was null at " + reader.path
                    )
                5 -> sendPriority = sendPriorityAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'sendPriority' was null at " + reader.path
                    )
                6 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'name' was null at " + reader.path
                    )
                7 -> attributes = mapOfStringStringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'attributes' was null at " + reader.path
                    )
                8 -> metrics = mapOfStringDoubleAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'metrics' was null at " + reader.path
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes a nested object or array, so an unknown key with a
                    // value of any shape is ignored without error.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required checks, so reader.path in the messages below
        // reports the position after the whole object, not the field that is missing.
        reader.endObject()
        // The checks run in a fixed order and only the first gap is reported; for example, an
        // object that lacks both sessionId and name fails naming sessionId.
        if (id == null) {
            throw JsonDataException("Required property 'id' missing at " + reader.path)
        } else {
            if (sessionId == null) {
                throw JsonDataException(
                    "Required property 'sessionId' missing at " + reader.path
                )
            } else {
                if (sessionNum == null) {
                    throw JsonDataException(
                        "Required property 'sessionNum' missing at " + reader.path
                    )
                } else {
                    if (time == null) {
                        throw JsonDataException(
                            "Required property 'time' missing at " + reader.path
                        )
                    } else {
                        if (sendPriority == null) {
                            throw JsonDataException(
                                "Required property 'sendPriority' missing at " + reader.path
                            )
                        } else {
                            if (name == null) {
                                throw JsonDataException(
                                    "Required property 'name' missing at " + reader.path
                                )
                            } else {
                                if (attributes == null) {
                                    throw JsonDataException(
                                        "Required property 'attributes' missing at " + reader.path
                                    )
                                } else {
                                    if (metrics == null) {
                                        throw JsonDataException(
                                            "Required property 'metrics' missing at " + reader.path
                                        )
                                    } else {
                                        // The event is first built with EventType.CUSTOM as its
                                        // type, and that supplies the default when the JSON had no
                                        // "type" key.
                                        val result = CustomEvent(
                                            type = EventType.CUSTOM,
                                            id = id,
                                            sessionId = sessionId,
                                            sessionNum = sessionNum,
                                            time = time,
                                            sendPriority = sendPriority,
                                            name = name,
                                            attributes = attributes,
                                            metrics = metrics
                                        )
                                        if (type == null) {
                                            type = result.type
                                        }
                                        // A "type" that was read from JSON replaces that default
                                        // through copy, whatever its value; every other field is
                                        // passed through unchanged.
                                        return result.copy(
                                            type = type,
                                            id = id,
                                            sessionId = sessionId,
                                            sessionNum = sessionNum,
                                            time = time,
                                            sendPriority = sendPriority,
                                            name = name,
                                            attributes = attributes,
                                            metrics = metrics
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: CustomEvent?
    ) {
        // A null event is refused rather than written as JSON null; wrapping the adapter with
        // nullSafe() is the way to get null output.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Every field is written, none is omitted, and time goes under "timestamp"; the keys match
        // the options table, so fromJson can read this output back.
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
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("attributes")
        mapOfStringStringAdapter.toJson(writer, value.attributes)
        writer.name("metrics")
        mapOfStringDoubleAdapter.toJson(writer, value.metrics)
        writer.endObject()
    }
}
