package app.storage

import android.content.Context
import android.location.LocationManager
import javax.inject.Inject

class GeoUtils @Inject constructor(val context: Context) {

    /**
     * Null when the device has no location service.
     */
    val locationManager: LocationManager? =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
}
