/*
 * Converts SDKConfigResponseModel to and from a JSON object holding a timestamp and a config. Both
 * values are delegated to adapters that the Moshi instance supplies for Time and SDKConfig.
 * Reading matches keys through an options table, skips unknown ones, and requires both fields to
 * be present and non-null. Writing emits timestamp first and then config.
 */
package ir.dorravo.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.internal.SDKConfig
import ir.dorravo.utils.Time

internal class SDKConfigResponseModelJsonAdapter(moshi: Moshi) : JsonAdapter<SDKConfigResponseModel>() {
    /**
     * selectName returns 0 for "timestamp" and 1 for "config"; the when branches rely on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "config")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter<Time>(Time::class.java,
            emptySet(), "timestamp")

    private val sDKConfigAdapter: JsonAdapter<SDKConfig> = moshi.adapter<SDKConfig>(SDKConfig::class.java,
            emptySet(), "config")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("SDKConfigResponseModel").append(')') }

    override fun fromJson(reader: JsonReader): SDKConfigResponseModel {
        // Null after the loop means the key was absent.
        var timestamp: Time? = null
        var config: SDKConfig? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> timestamp = this.timeAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'timestamp' was null at ${reader.getPath()}")
                // An explicit "config":null fails immediately, without waiting for the final
                // check.
                1 -> config = this.sDKConfigAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'config' was null at ${reader.getPath()}")
                -1 -> {
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If both keys are missing, only timestamp is reported, because it is checked first.
        return SDKConfigResponseModel(timestamp = timestamp ?: throw
                JsonDataException("Required property 'timestamp' missing at ${reader.getPath()}"), config =
                config ?: throw JsonDataException(
                        "Required property 'config' missing at ${reader.getPath()}"))
    }

    override fun toJson(writer: JsonWriter, value: SDKConfigResponseModel?) {
        // A null value is rejected instead of being written as JSON null.
        if (value == null) {
            throw kotlin.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        this.timeAdapter.toJson(writer, value.timestamp)
        writer.name("config")
        this.sDKConfigAdapter.toJson(writer, value.config)
        writer.endObject()
    }
}
