package app.storage

import kotlin.properties.ReadWriteProperty

/**
 * A value kept in [PrefsStorage], used as a property delegate.
 */
interface MetrixStorageValue<T> : ReadWriteProperty<Any?, T>
