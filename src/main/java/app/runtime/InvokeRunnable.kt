package app.runtime

/**
 * Wraps a function as a [Runnable].
 */
class InvokeRunnable(private val action: () -> Unit) : Runnable {

    /**
     * Calls the wrapped function on the thread that runs this Runnable.
     */
    override fun run() = action()
}
