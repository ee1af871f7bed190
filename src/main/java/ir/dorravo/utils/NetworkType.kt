/*
 * Models a connection as a closed set of variants, each bound to a fixed type string, with a Moshi
 * adapter that writes only that string and cannot read one back.
 */
package ir.dorravo.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

sealed class NetworkType(val type: String) {
    class WifiNetwork(val ssid: String?) : NetworkType("wifi")
    class MobileNetwork(
        val dataNetwork: String,
        val generation: String,
        val signalStrength: Int?,
        val cellId: Int?,
        val lac: Int?,
        val rssi: Int?,
    ) : NetworkType("mobile")

    object UnknownNetwork : NetworkType("unknown")
    object NotConnectedNetwork : NetworkType("notConnected")

    internal class Adapter {
        /**
         * Only the type string is written, so a MobileNetwork becomes "mobile" and its cell and
         * signal fields are dropped.
         */
        @ToJson
        fun toJson(networkType: NetworkType) = networkType.type

        @FromJson
        fun fromJson(json: String): NetworkType {
            throw NotImplementedError("De-serializing NetworkType is not supported")
        }
    }
}
