package app.stamps

import app.core.writeMap
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStamp

abstract class LazyMapParcelStamp : ParcelStamp() {

    abstract fun collectValues(): Map<String, Any?>

    private val lazyValues = lazy { collectValues() }

    /**
     * The values collected on first use; later reads and writes see the same map.
     */
    val stampData: Map<String, Any?>
        get() = lazyValues.value

    override fun writeToJson(moshi: Moshi, jsonWriter: JsonWriter) =
        writeMap(moshi, jsonWriter, lazyValues.value)
}
