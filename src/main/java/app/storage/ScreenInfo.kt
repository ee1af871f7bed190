package app.storage

/**
 * Screen details of the device stamp; [size] is the screen layout size group, 1 (small) to 4
 * (xlarge).
 */
class ScreenInfo(
    val size: Int?,
    val width: Int?,
    val height: Int?,
    val densityDpi: Int?,
    val orientation: String?,
    val longScreen: String?,
) {

    fun toMap(): Map<String, Any?> = mapOf(
        "size" to size,
        "width" to width,
        "height" to height,
        "densityDpi" to densityDpi,
        "orientation" to orientation,
        "longScreen" to longScreen
    )
}
