/*
 * Passes only true, so waitForInitialization completes once initRelay turns true.
 */
package app.runtime

import io.reactivex.rxjava3.functions.Predicate

object TrueFilter : Predicate<Boolean> {
    override fun test(value: Boolean): Boolean {
        return value
    }
}
