/*
 * Loads and checks the app id from manifest meta-data; loadAppIdFromManifest must succeed before
 * getAppId is called.
 */
package app.core

import android.util.Log
import app.storage.ApplicationInfoHelper
import ir.dorravo.MetrixManifestException
import javax.inject.Inject

/**
 * Reads the Metrix app id from the application manifest meta-data
 */
class ManifestAppIdReader @Inject constructor(
    private val applicationInfoHelper: ApplicationInfoHelper,
) {

    /**
     * lateinit: reading it before a successful load throws UninitializedPropertyAccessException.
     */
    private lateinit var appId: String

    fun loadAppIdFromManifest() {

        val metaData = applicationInfoHelper.getApplicationInfo()?.metaData
        val newAppIdFromManifest = metaData?.getString("metrix_appId", null)
        // A missing meta-data bundle, a missing key or a non-string value all end here as null and
        // throw.
        if (newAppIdFromManifest == null) {
            Log.w("Metrix", "Unable to find appId in application manifest")
            throw MetrixManifestException("Unable to find appId in application manifest")
        } else {
            // Blank means empty or whitespace only; for example, "  " is rejected.
            if (newAppIdFromManifest.isBlank()) {
                Log.w("Metrix", "Invalid appId provided in application manifest")
                throw MetrixManifestException("Invalid appId provided in application manifest")
            } else {
                appId = newAppIdFromManifest
            }
        }
    }

    fun getAppId(): String {
        return appId
    }
}
