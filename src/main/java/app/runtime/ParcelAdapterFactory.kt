/*
 * Moshi factory that supplies Parcel.Adapter only for the exact Parcel class. It ignores
 * annotations, and returning null lets Moshi try its other factories.
 */
package app.runtime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.Parcel
import java.lang.reflect.Type

object ParcelAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return when (type) {
            Parcel::class.java -> Parcel.Adapter(moshi)
            else -> null
        }
    }
}
