/*
 * Reads and writes SessionActivity as a JSON object with the keys name, startTime,
 * originalStartTime and duration, passing each value to Moshi adapters for String, Time and
 * primitive Long. fromJson matches keys by index through the options table and skips unknown keys.
 * It rejects explicit nulls while reading, and missing keys once the object is closed. toJson
 * writes the keys in that same order and refuses a null value.
 */
package ir.dorravo.session

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time

/**
 * JsonAdapter for [SessionActivity].
 */
internal class SessionActivityJsonAdapter(moshi: Moshi) : JsonAdapter<SessionActivity>() {
    /**
     * The indices 0 to 3 of these names match the when branches in fromJson, so reordering here
     * means reordering those branches.
     */
    private val options = JsonReader.Options.of("name", "startTime", "originalStartTime", "duration")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    private val timeAdapter = moshi.adapter<Time>(Time::class.java, emptySet(), "startTime")
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(), "duration")

    override fun toString(): String = "GeneratedJsonAdapter(SessionActivity)"

    override fun fromJson(reader: JsonReader): SessionActivity? {
        var name: String? = null
        var startTime: Time? = null
        var originalStartTime: Time? = null
        var duration: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice leaves the later value in place.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> startTime = this.timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startTime' was null at ${reader.path}")
                2 -> originalStartTime = this.timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'originalStartTime' was null at ${reader.path}")
                3 -> duration = this.longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
            }
        }
        // Missing keys are checked only after endObject, so key order and unknown keys do not
        // affect which properties are required.
        reader.endObject()
        return SessionActivity(
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            startTime = startTime ?: throw JsonDataException("Required property 'startTime' missing at ${reader.path}"),
            originalStartTime = originalStartTime ?: throw JsonDataException("Required property 'originalStartTime' missing at ${reader.path}"),
            duration = duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SessionActivity?) {
        if (value == null) {
            // A nullable SessionActivity must go through this adapter wrapped with nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("startTime")
        this.timeAdapter.toJson(writer, value.startTime)
        writer.name("originalStartTime")
        this.timeAdapter.toJson(writer, value.originalStartTime)
        writer.name("duration")
        this.longAdapter.toJson(writer, value.duration)
        writer.endObject()
    }
}
