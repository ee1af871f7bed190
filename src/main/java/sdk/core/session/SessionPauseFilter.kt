package sdk.core.session

import io.reactivex.rxjava3.functions.Predicate

/**
 * Stateless, so one shared object serves every subscription.
 */
internal object SessionPauseFilter : Predicate<Boolean> {
    /**
     * Passes only false values: the pause states of the session state.
     */
    override fun test(it: Boolean): Boolean {
        return !it
    }
}
