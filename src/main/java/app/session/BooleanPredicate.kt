/*
 * Lets a Boolean stream's true values through and drops the false ones.
 */
package app.session

import io.reactivex.rxjava3.functions.Predicate

object BooleanPredicate: Predicate<Boolean> {
    override fun test(it: Boolean): Boolean {
        return it
    }

}
