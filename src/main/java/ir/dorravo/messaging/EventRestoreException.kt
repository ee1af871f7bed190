package ir.dorravo.messaging

/**
 * This exception is thrown in case we fail to restore an event.
 */
internal class EventRestoreException(message: String, cause: Throwable?) : Exception(message, cause)
