/*
 * Adds ParcelAdapterFactory to a Moshi builder so Parcel gets its adapter.
 */
package app.runtime

import com.squareup.moshi.Moshi

object MoshiAdapterRegistrar : (Moshi.Builder) -> Unit {
    override fun invoke(moshiBuilder: Moshi.Builder) {
        moshiBuilder.add(ParcelAdapterFactory)

    }
}
