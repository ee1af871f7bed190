/*
 * Lists the ten kinds of stamp, each with a distinct short stampName; for example
 * SYSTEM_ATTRIBUTES_STAMP carries "systemAttr".
 */
package ir.dorravo.messaging.stamp

/**
 * Enum values representing types of an individual [ParcelStamp].
 */
enum class ParcelStampType(val stampName: String) {
    ACQUISITION_INFO_STAMP("acquisition"),
    APP_INFO_STAMP("app"),
    REFERRER_INFO_STAMP("referrer"),
    LOCATION_INFO_STAMP("location"),
    CONNECTION_INFO_STAMP("connection"),
    DEVICE_INFO_STAMP("device"),
    SIM_INFO_STAMP("sim"),
    USER_INFO_STAMP("user"),
    SYSTEM_ATTRIBUTES_STAMP("systemAttr"),
    USER_GLOBAL_ATTRIBUTES_STAMP("userAttr")
}
