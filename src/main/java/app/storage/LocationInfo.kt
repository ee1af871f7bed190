package app.storage

/**
 * The last known location; [address] is null when the geocoder found none.
 */
class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val address: AddressInfo?,
)
