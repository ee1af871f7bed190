package app.storage

/**
 * The fields of an android.location.Address that the location stamp sends.
 */
class AddressInfo(
    val featureName: String?,
    val adminArea: String?,
    val subAdminArea: String?,
    val locality: String?,
    val subLocality: String?,
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val premises: String?,
    val postalCode: String?,
    val countryCode: String?,
    val countryName: String?,
    val latitude: Double,
    val longitude: Double,
) {

    fun toMap(): Map<String, Any?> = mapOf(
        "featureName" to featureName,
        "adminArea" to adminArea,
        "subAdminArea" to subAdminArea,
        "locality" to locality,
        "subLocality" to subLocality,
        "thoroughfare" to thoroughfare,
        "subThoroughfare" to subThoroughfare,
        "premises" to premises,
        "postalCode" to postalCode,
        "countryCode" to countryCode,
        "countryName" to countryName,
        "latitude" to latitude,
        "longitude" to longitude
    )
}
