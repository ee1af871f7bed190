package app.storage

/**
 * A map of string keys to values of one type, kept in [PrefsStorage].
 */
interface TypedStorageValue<T> : MutableMap<String, T>
