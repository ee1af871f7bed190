package app.stamps

import app.core.writeMap
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStamp

abstract class LazyMapParcelStamp : ParcelStamp() {

    abstract fun collectValues(): Map<String, Any?>

    private val lazyValues = lazy { collectValues() }

    override fun writeToJson(moshi: Moshi, jsonWriter: JsonWriter) =
        moshi.writeMap(jsonWriter, lazyValues.value)
}
