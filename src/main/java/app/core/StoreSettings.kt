/*
 * Exposes a preference-backed store name, a default tracker token and an expiring user-attribute
 * map; both strings are empty until set.
 */
package app.core

import app.storage.PrefsStorage
import app.storage.TypedStorageValue
import javax.inject.Inject

class StoreSettings @Inject constructor(metrixStorage: PrefsStorage) {

    var storeName by metrixStorage.stringPref("store_name", "")

    var trackerToken by metrixStorage.stringPref("default_tracker_token", "")

    var userAttributes: TypedStorageValue<String> = metrixStorage.expiringMap(
        "user_attributes",
        String::class.java
    )
}
