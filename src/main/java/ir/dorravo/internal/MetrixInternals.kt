package ir.dorravo.internal

import ir.dorravo.dagger.MetrixComponent

/**
 * Holds the component built at start-up; null until then, or when start-up failed.
 */
internal object MetrixInternals {

    /**
     * Volatile, so a component registered on the start-up thread is seen by the SDK's other
     * threads.
     */
    @Volatile
    var metrixOrFail: MetrixComponent? = null
        private set

    val metrixComponent: MetrixComponent
        get() = metrixOrFail ?: throw MetrixException("Metrix is not initialized")

    fun registerComponent(component: MetrixComponent) {
        metrixOrFail = component
    }
}
