package sdk.core.utils

/**
 * The advertising id and the user's limit-ad-tracking choice; null when not known.
 */
class AdvertisingIdInfo(val advertisingId: String?, val limitAdEnabled: Boolean?)
