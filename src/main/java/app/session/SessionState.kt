/*
 * Stores the session id and number in preferences; the number defaults to 0 and the id to a newly
 * generated one.
 */
package app.session

import app.storage.PrefsStorage
import app.storage.util.IdGenerator
import javax.inject.Inject

class SessionState @Inject constructor(metrixStorage: PrefsStorage) {
    var sessionId: String by metrixStorage.stringPref("user_session_id", IdGenerator.generateId(16))

    var sessionNumber: Int by metrixStorage.intPref("user_session_number", 0)
}
