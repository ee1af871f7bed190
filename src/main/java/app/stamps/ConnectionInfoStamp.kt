/*
 * Works out the device's current connection type and writes it, with details for that type, into
 * the connection info stamp. The type is found first, through the NetworkCapabilities path on API
 * 23 and above or the deprecated NetworkInfo path on older versions. The resulting NetworkType is
 * then flattened into a mutable map. Any exception during detection is logged and treated as an
 * unknown network, so detection never aborts the stamp.
 */
package app.stamps

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.utils.NetworkType.MobileNetwork
import ir.dorravo.utils.NetworkType.NotConnectedNetwork
import ir.dorravo.utils.NetworkType.UnknownNetwork
import ir.dorravo.utils.NetworkType.WifiNetwork
import ir.dorravo.utils.log.Mlog

internal class ConnectionInfoStamp : LazyMapParcelStamp() {
    override val stampType = ParcelStampType.CONNECTION_INFO_STAMP

    lateinit var metrix: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        metrix = MetrixInternals.metrixComponent
        val networkInfoHelper = metrix.networkInfoHelper()

        val networkType = try {
            when {
                // Without ACCESS_NETWORK_STATE, both connectivity lookups are skipped and the type
                // is reported as unknown straight away.
                networkInfoHelper.context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) !=
                        PackageManager.PERMISSION_GRANTED -> {
                    UnknownNetwork
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    val connectivityManager = networkInfoHelper.connectivityManager()

                    if (connectivityManager == null) {
                        UnknownNetwork
                    } else {
                        val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

                        // Null capabilities are reported as unknown, the same as a missing
                        // connectivity manager.
                        if (capabilities == null) {
                            UnknownNetwork
                        } else {
                            when {
                                // Wi-Fi is checked before cellular, so a network that reports both
                                // transports is recorded as Wi-Fi with the current SSID.
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                    WifiNetwork(networkInfoHelper.currentSsid())
                                }
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                    networkInfoHelper.mobileNetworkType()
                                }
                                else -> {
                                    UnknownNetwork
                                }
                            }
                        }
                    }
                }
                else -> {
                    val connectivityManager = networkInfoHelper.connectivityManager()

                    if (connectivityManager == null) {
                        UnknownNetwork
                    } else {
                        @Suppress("DEPRECATION") @SuppressLint("MissingPermission")
                        val activeNetworkInfo = connectivityManager.activeNetworkInfo
                        // A null active network info (no default network) is reported as unknown.
                        // An existing but disconnected one is reported as NotConnectedNetwork.
                        if (activeNetworkInfo == null)
                            UnknownNetwork
                        else if (!activeNetworkInfo.isConnected)
                            NotConnectedNetwork
                        else {
                            @Suppress("DEPRECATION")
                            when (activeNetworkInfo.type) {
                                ConnectivityManager.TYPE_MOBILE -> {
                                    networkInfoHelper.mobileNetworkType()
                                }
                                ConnectivityManager.TYPE_WIFI -> {
                                    WifiNetwork(networkInfoHelper.currentSsid())
                                }
                                else -> {
                                    UnknownNetwork
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Catching Exception covers a SecurityException or any failure thrown by the helper's
            // methods; Errors are not caught.
            Mlog.error("Utils", "Failed to get network type in NetworkInfoHelper", ex)
            UnknownNetwork
        }

        // connectionType is always present. The other keys are added only for mobile and Wi-Fi
        // results, so readers of the stamp must treat them as optional.
        val stampData = mutableMapOf<String, Any?>(
            "connectionType" to networkType.type
        )

        when (networkType) {
            is MobileNetwork -> {
                stampData["networkType"] = networkType.dataNetwork
                // dataAvailability is the constant true for every mobile result; it is not read
                // from the network.
                stampData["dataAvailability"] = true
                stampData["networkGeneration"] = networkType.generation
                stampData["signalStrength"] = networkType.signalStrength
                stampData["gsmCid"] = networkType.cellId
                stampData["gsmLac"] = networkType.lac
                stampData["rssi"] = networkType.rssi
            }
            is WifiNetwork -> {
                // The key named for the router BSSID is filled from the ssid property that
                // currentSsid supplied.
                stampData["wifiRouterBSSId"] = networkType.ssid
            }
            else -> {}
        }


        return stampData
    }
}
