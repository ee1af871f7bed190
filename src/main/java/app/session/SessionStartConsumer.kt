package app.session

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import ir.dorravo.utils.log.Mlog

/**
 * Logs the session being ended when the session-end work starts.
 */
internal class SessionStartConsumer(private val sessionProvider: SessionProvider) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        Mlog.debug("Session", "App is in background, ending the session",
                "Session Id" to sessionProvider.sessionState.sessionId,
                "Session Number" to sessionProvider.sessionState.sessionNumber,
                "Session Flow" to sessionProvider.activityList.toList())
    }
}
