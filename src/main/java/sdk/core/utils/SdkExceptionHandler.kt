/*
 * Installed as an uncaught-exception handler that reports errors whose stack touches the SDK's
 * packages, and always forwards the error to the handler it replaced.
 */
package sdk.core.utils

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.MetrixUnhandledException
import ir.dorravo.utils.log.Mlog

/**
 * Reports uncaught errors raised in the SDK's own code, then hands every error on to the handler
 * that was installed before.
 */
internal class SdkExceptionHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            if (isSdkError(error)) {
                Mlog.wtf("Unhandled error occurred in Metrix thread ${thread.name}", MetrixUnhandledException(error))
                MetrixInternals.metrixOrFail?.crashReporter()
                    ?.reportError(error, "Unhandled error occurred in Metrix thread ${thread.name}")
            }
        } finally {
            // This is in finally, so the previous handler still runs if logging or reporting
            // throws.
            previousHandler?.uncaughtException(thread, error)
        }
    }

    /**
     * Walks the cause chain. One frame under any listed package prefix anywhere in the chain is
     * enough, so an app error wrapping an SDK cause is reported too.
     */
    private fun isSdkError(error: Throwable): Boolean =
        generateSequence(error) { it.cause }.any { e ->
            e.stackTrace.any { frame -> SDK_PACKAGES.any { frame.className.startsWith(it) } }
        }

    companion object {
        private val SDK_PACKAGES = listOf("ir.dorravo.", "app.", "sdk.core.")
    }
}
