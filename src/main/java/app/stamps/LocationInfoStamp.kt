package app.stamps

import android.Manifest
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import app.storage.AddressInfo
import app.storage.LocationInfo
import ir.dorravo.dagger.MetrixComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.utils.log.Mlog
import java.io.IOException
import java.util.Locale

class LocationInfoStamp : LazyMapParcelStamp() {
    override val stampType = ParcelStampType.LOCATION_INFO_STAMP

    private lateinit var metrixComponent: MetrixComponent

    override fun collectValues(): Map<String, Any?> {
        metrixComponent = MetrixInternals.metrixComponent
        val geoUtils = metrixComponent.geoUtils()
        val hasLocationPermission =
            geoUtils.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                geoUtils.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // Keep the most recent last known location among all enabled providers
        var lastLocation: Location? = null
        if (hasLocationPermission) {
            val providers = geoUtils.locationManager?.getProviders(true)
            if (providers != null) {
                for (provider in providers) {
                    val lastKnownLocation = geoUtils.locationManager?.getLastKnownLocation(provider) ?: continue
                    Mlog.info(
                        "Location", "retrieved last known location",
                        "Provider" to provider,
                        "location" to "${lastKnownLocation.latitude}, ${lastKnownLocation.longitude}"
                    )
                    if (lastLocation == null || lastKnownLocation.time > lastLocation.time) {
                        lastLocation = lastKnownLocation
                    }
                }
            }
        }

        val location = if (lastLocation != null) {
            // Without a reachable geocoder backend the location is sent without its address.
            val addresses = try {
                Geocoder(geoUtils.context, Locale.getDefault())
                    .getFromLocation(lastLocation.latitude, lastLocation.longitude, 1)
            } catch (e: IOException) {
                null
            }
            val addressInfo = if (addresses != null && addresses.isNotEmpty()) {
                val address = addresses[0]
                AddressInfo(
                    address.featureName, address.adminArea, address.subAdminArea,
                    address.locality, address.subLocality, address.thoroughfare,
                    address.subThoroughfare, address.premises, address.postalCode,
                    address.countryCode, address.countryName, address.latitude,
                    address.longitude
                )
            } else {
                null
            }
            LocationInfo(lastLocation.latitude, lastLocation.longitude, addressInfo)
        } else {
            null
        }

        return mapOf(
            "lat" to location?.latitude,
            "lon" to location?.longitude,
            "address" to location?.address?.toMap()
        )
    }
}
