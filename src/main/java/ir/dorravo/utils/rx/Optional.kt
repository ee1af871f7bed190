package ir.dorravo.utils.rx

/**
 * Carries a value that may be null through Rx streams, which don't accept null items.
 */
class Optional<T>(val value: T?)
