/*
 * Passes only true values, so awaitConfigUpdate ignores the relay's initial false.
 */
package app.runtime

import io.reactivex.rxjava3.functions.Predicate

object ConfigUpdatedPredicate : Predicate<Boolean> {
    override fun test(configUpdated: Boolean): Boolean = configUpdated
}
