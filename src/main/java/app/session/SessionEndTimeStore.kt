/*
 * Saves the last session end time in preferences; reads give zero milliseconds until a value is
 * stored.
 */
package app.session

import app.storage.PrefsStorage
import ir.dorravo.utils.Time
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SessionEndTimeStore @Inject constructor(metrixStorage: PrefsStorage) {
    var lastSessionEndTime: Time by metrixStorage.objectPref(
        "last_session_end_time",
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )
}
