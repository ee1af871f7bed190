package ir.dorravo.utils

/**
 * Wraps an unhandled exception, keeping its message and using it as the cause.
 */
internal class MetrixUnhandledException(cause: Throwable) : Exception(cause.message, cause)
