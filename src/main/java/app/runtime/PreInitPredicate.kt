/*
 * Passes only true, so awaitPreInit waits past the relay's initial false.
 */
package app.runtime

import io.reactivex.rxjava3.functions.Predicate

object PreInitPredicate : Predicate<Boolean> {
    override fun test(preInitPerformed: Boolean): Boolean = preInitPerformed
}
