package app.runtime

import android.content.Context
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import ir.dorravo.internal.cpuThread
import javax.inject.Inject

/**
 * A class for holding and managing all of the behaviour relays that deal with SDK lifecycle.
 */
class LifecycleRelays @Inject constructor(context: Context) {

    /**
     * A BehaviorRelay replays its latest value, so a late subscriber still sees a signal that was
     * sent earlier.
     */
    val preInitRelay = BehaviorRelay.createDefault(false)

    /**
     * Completes once the relay holds true, or right away if it already does, then resumes on the
     * cpu thread.
     */
    fun awaitPreInit(): Completable =
        preInitRelay
            .filter(PreInitPredicate)
            .take(1)
            .ignoreElements()
            .observeOn(cpuThread())

    private val connectionRelay = BehaviorRelay.createDefault(false)
    val referrerRelay = BehaviorRelay.createDefault(false)
    fun signalReferrerSaved() {
        referrerRelay.accept(true)
    }

    private val configUpdateRelay = BehaviorRelay.createDefault(false)
    /**
     * Waits for the first true value only; a later signal does not fire it again.
     */
    fun awaitConfigUpdate(): Completable = configUpdateRelay.filter(ConfigUpdatedPredicate)
        .take(1)
        .ignoreElements()
        .observeOn(cpuThread())

    /**
     * The relay never goes back to false, so once signalled every later await completes at once.
     */
    fun signalConfigUpdate() {
        configUpdateRelay.accept(true)
    }

    private val sdkReadyRelay = BehaviorRelay.createDefault(false)

    /**
     * Accepted at the end of start-up.
     */
    val initRelay = BehaviorRelay.createDefault(false)

    fun waitForInitialization(): Completable = initRelay.filter(TrueFilter)
        .take(1)
        .ignoreElements()
        .observeOn(cpuThread())

    /**
     * True once a user id is known.
     */
    val userIdRelay = BehaviorRelay.createDefault(false)
}
