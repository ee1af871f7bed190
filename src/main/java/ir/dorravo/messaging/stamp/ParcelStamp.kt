/*
 * Defines the base type for stamps that write themselves to JSON through Moshi. A subclass reports
 * its ParcelStampType and writes its own fields, and the nested Adapter wraps those fields in one
 * JSON object. Reading goes to parseStamp, which throws unless a subclass overrides it.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Represents information added while building a [Parcel] object
 */
abstract class ParcelStamp {
    abstract val stampType: ParcelStampType
    abstract fun writeToJson(moshi: Moshi, parcelWriter: JsonWriter)

    open class Adapter(val moshi: Moshi) : JsonAdapter<ParcelStamp>() {
        override fun fromJson(reader: JsonReader?): ParcelStamp? {
            // Stamps can only be written, not parsed
            return parseStamp()
        }

        open fun parseStamp(): ParcelStamp? {
            throw NotImplementedError("ParcelStamp json parsing is not supported")
        }

        override fun toJson(writer: JsonWriter?, value: ParcelStamp?) {
            writer?.apply {
                beginObject()
                // writeToJson runs between beginObject and endObject, so an implementation writes
                // only name/value pairs; a null value produces an empty object {}.
                value?.writeToJson(moshi, this)
                endObject()
            }
        }
    }

    companion object
}
