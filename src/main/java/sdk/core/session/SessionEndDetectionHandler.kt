package sdk.core.session

import app.session.SessionProvider
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

/**
 * Run on a debounced resume: the app is in foreground again, so the scheduled session-end
 * detector won't end the session.
 */
internal class SessionEndDetectionHandler(private val sessionProvider: SessionProvider) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        // The value passed in is ignored; any resume that gets through the debounce sets the flag
        // to true.
        sessionProvider.isOnForeground = true
        Mlog.trace("Session", "App is in foreground", "Session Id" to sessionProvider.sessionState.sessionId)
    }
}
