package app.storage

/**
 * A list kept in [PrefsStorage]; changes made around its own methods are saved after [markDirty].
 */
interface StoredList<T> : MutableList<T> {

    /**
     * Call after changing an item in place; the list's own methods can't see such changes, so
     * nothing is saved until this is called.
     */
    fun markDirty()
}
