/*
 * Parcel subclass that keeps the wrapped parcel's id and events and adds the stamps to its
 * serialized form.
 */
package app.metrix.send

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.stamp.ParcelStamp

/**
 * Adds the stamps to the parcel's JSON as a "metaData" object on serialization.
 */
class StampedParcel(parcel: Parcel, val stamps: List<ParcelStamp>) : Parcel(parcel.parcelId, parcel.events) {
    override fun writeEvents(moshi: Moshi, writer: JsonWriter) {
        super.writeEvents(moshi, writer)
        writer.name("metaData")
        writer.beginObject()
        // Each stamp becomes a nested object under its stamp name. With no stamps, an empty
        // metaData object is still written.
        stamps.forEach {
            writer.name(it.stampType.stampName)
            writer.beginObject()
            it.writeToJson(moshi, writer)
            writer.endObject()
        }
        writer.endObject()
    }
}
