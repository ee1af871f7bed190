/*
 * Identity predicate on Boolean that keeps only true values in a filter.
 */
package app.runtime

import io.reactivex.rxjava3.functions.Predicate

object TruePredicate : Predicate<Boolean> {
    override fun test(booleanValue: Boolean): Boolean {
        return booleanValue
    }
}
