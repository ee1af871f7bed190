package app.stamps

import app.core.writeMap
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStamp

/**
 * Base stamp type for stamps that will write [Map] to their JSON object.
 * */
abstract class MapParcelStamp : ParcelStamp() {

    /**
     * Serialises whatever collectValues returns at write time, so the stamp's content is read
     * fresh on each write.
     */
    override fun writeToJson(moshi: Moshi, writer: JsonWriter) {
        writeMap(moshi, writer, collectValues())
    }

    /**
     * Map of raw attributes in this stamp.
     */
    abstract fun collectValues(): Map<String, Any?>

}
