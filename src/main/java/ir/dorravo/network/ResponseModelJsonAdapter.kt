/*
 * Converts ResponseModel to and from a JSON object in the shape of Moshi's generated adapters.
 * When reading, each key is matched against a prebuilt options table. The three text fields go to
 * one shared String adapter and timestamp goes to a Time adapter, both taken from the Moshi
 * instance, and unknown keys are skipped. Writing emits the four keys in a fixed order. All four
 * fields are required and non-null when reading, and a missing or null field raises
 * JsonDataException.
 */
package ir.dorravo.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time

internal class ResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<ResponseModel>() {
    /**
     * The index of each name here is what selectName returns, and the when branches 0 to 3 depend
     * on it; reordering this list would send values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "description", "userId",
            "timestamp")

    /**
     * One adapter instance is reused for status, description and userId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "status")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter<Time>(Time::class.java,
            emptySet(), "timestamp")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ResponseModel").append(')') }

    override fun fromJson(reader: JsonReader): ResponseModel {
        // Locals start as null so that, after the loop, null means the key never appeared.
        var status: String? = null
        var description: String? = null
        var userId: String? = null
        var timestamp: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key outside options; for example {"extra":1} takes the
            // skip branch and the loop continues.
            when (reader.selectName(this.options)) {
                // An explicit "status":null fails here with a "was null" message, separately from
                // a key that is absent altogether.
                0 -> status = this.stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'status' was null at ${reader.getPath()}")
                1 -> description = this.stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'description' was null at ${reader.getPath()}")
                2 -> userId = this.stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'userId' was null at ${reader.getPath()}")
                3 -> timestamp = this.timeAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'timestamp' was null at ${reader.getPath()}")
                -1 -> {
                    // Both the name and its value must be consumed so the reader stays positioned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only after endObject. Arguments are checked in the order
        // status, description, userId, timestamp, so only the first missing one is reported.
        return ResponseModel(status = status ?: throw JsonDataException(
                "Required property 'status' missing at ${reader.getPath()}"), description = description ?: throw
                JsonDataException("Required property 'description' missing at ${reader.getPath()}"),
                userId = userId ?: throw JsonDataException(
                        "Required property 'userId' missing at ${reader.getPath()}"), timestamp =
                timestamp ?: throw JsonDataException(
                        "Required property 'timestamp' missing at ${reader.getPath()}"))
    }

    override fun toJson(writer: JsonWriter, value: ResponseModel?) {
        if (value == null) {
            throw kotlin.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        this.stringAdapter.toJson(writer, value.status)
        writer.name("description")
        this.stringAdapter.toJson(writer, value.description)
        writer.name("userId")
        this.stringAdapter.toJson(writer, value.userId)
        writer.name("timestamp")
        this.timeAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }
}
