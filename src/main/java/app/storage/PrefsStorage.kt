/*
 * Wraps SharedPreferences with typed property delegates, a persisted list and an expiring map, and
 * batches all their writes into one debounced background flush. Scalar and object writes go
 * through putPending into pendingValues, while list and map holders register in holders as
 * EditorWriters and mark themselves dirty; both paths signal saveRelay. After 500 ms without a new
 * signal, the subscriber on cpuThread builds one editor, lets every holder write its dirty state,
 * applies pending values and removals, and calls apply once. Scalar and object reads check pending
 * state before the stored preferences, so a write is visible before it is flushed.
 */
package app.storage

import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import com.jakewharton.rxrelay3.PublishRelay
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.Time
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.keepDoing
import java.util.concurrent.TimeUnit
import kotlin.reflect.KProperty

/**
 * The per-key holders and pending maps make up the shared state behind each delegate, so two
 * delegates for the same key read and write the same data.
 */
class PrefsStorage(
    private val moshi: MetrixMoshi,
    private val sharedPreferences: SharedPreferences,
) {

    /**
     * There is one holder per key, reused by persistedList and expiringMap. Every flush visits all
     * of them, and each writes only if it is dirty.
     */
    private val holders = mutableMapOf<String, EditorWriter>()

    /**
     * Implemented by holders that serialize their own state into the shared editor during a flush,
     * inside the flush's synchronized block.
     */
    interface EditorWriter {

        fun commit(editor: Editor)
    }

    // Pending writes and removals; the debounced `saveRelay` subscriber flushes them, together
    // with every registered holder, into a single editor and one `apply()` call.
    private val saveRelay = PublishRelay.create<Boolean>()
    /**
     * Encodes each ExpiringMap's expiry timestamps. javaObjectType supplies java.lang.Long,
     * because a parameterized Map type cannot take a primitive argument.
     */
    private val mapAdapter: JsonAdapter<Map<String, Long>> by lazy {
        moshi.adapter<Map<String, Long>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Long::class.javaObjectType)
        )
    }
    /**
     * Only the latest value per key is kept, so several writes before a flush produce one put. Any
     * value that is not a String, Int, Long, Boolean or Float, including null, matches no branch
     * in the flush and is not written.
     */
    private val pendingValues = mutableMapOf<String, Any?>()
    /**
     * Keys in this set read as their default until the flush. putPending takes a key out of it, so
     * a later write wins over an earlier removal.
     */
    private val pendingRemovals = mutableSetOf<String>()

    init {
        // Debounce restarts its window on every signal. For example, signals at 0, 200 and 400 ms
        // give a single flush at about 900 ms.
        saveRelay
            .debounce(500L, TimeUnit.MILLISECONDS, cpuThread())
            .observeOn(cpuThread())
            .keepDoing {
                // Callers write on their own threads: the pending maps are flushed under the lock
                // putPending takes, so a value put meanwhile waits for the next flush.
                synchronized(this) {
                    // A single editor gathers every holder and pending change so that they reach
                    // storage through one apply.
                    val editor = sharedPreferences.edit()
                    holders.values.forEach { it.commit(editor) }
                    pendingValues.forEach { (key, value) ->
                        when (value) {
                            is String -> editor.putString(key, value)
                            is Int -> editor.putInt(key, value)
                            is Long -> editor.putLong(key, value)
                            is Boolean -> editor.putBoolean(key, value)
                            is Float -> editor.putFloat(key, value)
                        }
                    }
                    // Removals run after the puts, on the same editor.
                    pendingRemovals.forEach { editor.remove(it) }
                    editor.apply()
                    // The pending maps are cleared only after apply. Because apply has already
                    // updated the in-memory preferences, reads made after clearing still see the
                    // flushed values.
                    pendingValues.clear()
                    pendingRemovals.clear()
                }
            }
    }

    /**
     * Records the value, cancels any pending removal of the key and restarts the debounce window.
     */
    @Synchronized
    private fun putPending(key: String, value: Any?) {
        pendingValues[key] = value
        pendingRemovals.remove(key)
        saveRelay.accept(true)
    }

    /**
     * Each call builds a new delegate that caches nothing, so several delegates for one key stay
     * consistent.
     */
    fun stringPref(key: String, default: String): MetrixStorageValue<String> =
        StringPref(key, default)

    fun intPref(key: String, default: Int): MetrixStorageValue<Int> =
        IntPref(key, default)

    fun booleanPref(key: String, default: Boolean): MetrixStorageValue<Boolean> =
        BooleanPref(key, default)

    /**
     * A null adapter makes ObjectPref build a Moshi adapter from objectClass on every read and
     * write.
     */
    fun <T> objectPref(key: String, default: T, objectClass: Class<T>): MetrixStorageValue<T> =
        ObjectPref(key, default, null, objectClass)

    /**
     * Precedence is a pending removal, then a pending Boolean, then the stored value. A pending
     * value of another type for the key is ignored by the as? cast.
     */
    fun getBoolean(key: String, default: Boolean): Boolean {
        if (key in pendingRemovals) return default
        return pendingValues[key] as? Boolean
            ?: sharedPreferences.getBoolean(key, default)
    }

    /**
     * Returns the existing holder for the key, so all callers share one list and one dirty flag.
     */
    fun <T> persistedList(key: String, valueType: Class<T>): StoredList<T> = if (holders.containsKey(key)) {
        holders[key] as StoredList<T>
    } else {
        PersistedList(key, valueType).also { holders[key] = it }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> expiringMap(key: String, valueType: Class<T>, timeout: Time? = null): TypedStorageValue<T> {
        val map = if (holders.containsKey(key)) {
            holders[key] as ExpiringMap<T>
        } else {
            ExpiringMap(key, valueType, timeout).also { holders[key] = it }
        }
        // Cleanup expired data
        cpuThread { if (map.hasExpired()) saveRelay.accept(true) }
        // The check runs asynchronously, so the returned map may still hold expired entries. They
        // are dropped only when commit runs during a flush.
        return map
    }

    /**
     * A String delegate whose reads follow the same precedence as getBoolean.
     */
    inner class StringPref(
        private val key: String,
        private val defaultValue: String,
    ) : MetrixStorageValue<String> {

        fun readValue(): String {
            if (key in pendingRemovals) return defaultValue
            // The as? cast skips a pending value of a different type for this key.
            return (pendingValues[key] as? String)
                ?: sharedPreferences.getString(key, defaultValue) ?: defaultValue
        }

        fun writeValue(value: String) {
            putPending(key, value)
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            return readValue()
        }

        override fun setValue(
            thisRef: Any?, property: KProperty<*>, value: String
        ) {
            writeValue(value)
        }
    }

    inner class IntPref(
        private val key: String,
        private val defaultValue: Int,
    ) : MetrixStorageValue<Int> {

        fun readValue(): Int {
            if (key in pendingRemovals) return defaultValue
            return (pendingValues[key] as? Int)
                ?: sharedPreferences.getInt(key, defaultValue)
        }

        fun writeValue(value: Int) {
            putPending(key, value)
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
            return readValue()
        }

        override fun setValue(
            thisRef: Any?, property: KProperty<*>, value: Int
        ) {
            writeValue(value)
        }
    }

    /**
     * Reads go through getBoolean, so they follow its precedence rules.
     */
    inner class BooleanPref(
        private val key: String,
        private val defaultValue: Boolean,
    ) : MetrixStorageValue<Boolean> {

        fun readValue(): Boolean {
            return getBoolean(key, defaultValue)
        }

        fun writeValue(value: Boolean) {
            putPending(key, value)
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
            return readValue()
        }

        override fun setValue(
            thisRef: Any?, property: KProperty<*>, value: Boolean
        ) {
            writeValue(value)
        }
    }

    /**
     * Stores the value as a JSON string under the key, using the given adapter or one built from
     * type.
     */
    inner class ObjectPref<T>(
        private val key: String,
        private val defaultValue: T,
        private val adapter: JsonAdapter<T>?,
        private val type: Class<T>?
    ) : MetrixStorageValue<T> {

        fun readValue(): T {
            return try {
                // Pending JSON is read first, then the stored string. If neither exists, the
                // default is returned without building an adapter.
                val rawJson = (pendingValues[key] as? String)
                    ?: sharedPreferences.getString(key, null)
                    ?: return defaultValue
                (adapter ?: type?.let { moshi.adapter<T>(type).lenient() } ?: return defaultValue)
                    .fromJson(rawJson)
                    ?: defaultValue
            } catch (e: Exception) {
                // On a parse failure the error is logged and the default returned, while the
                // stored string stays unchanged.
                Mlog.error("Utils", e)
                defaultValue
            }
        }

        fun writeValue(value: T) {
            try {
                // If both adapter and type are null, the write is dropped. On success the JSON is
                // queued as a String, so the flush writes it with putString.
                val jsonValue = (adapter ?: type?.let { moshi.adapter<T>(type) } ?: return)
                    .toJson(value)
                putPending(key, jsonValue)
            } catch (e: Exception) {
                Mlog.error("Utils", e)
            }
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return readValue()
        }

        override fun setValue(
            thisRef: Any?, property: KProperty<*>, value: T
        ) {
            writeValue(value)
        }
    }

    /**
     * A MutableList over a lazily loaded copy of the stored JSON array. Each mutating call marks
     * the list dirty, and commit writes the whole list back.
     */
    inner class PersistedList<T>(
        private val key: String,
        private val type: Class<T>
    ) : MutableList<T>, StoredList<T>, EditorWriter {

        private var dirty = false
        private val adapter: JsonAdapter<List<T>> by lazy { moshi.adapter(Types.newParameterizedType(List::class.java, type)) }
        /**
         * Loaded on first access. A missing key or a JSON null gives an empty list, and malformed
         * JSON is logged and also gives an empty list, which replaces the stored string at the
         * first flush after a mutation.
         */
        private val items by lazy {
            val rawList = sharedPreferences.getString(key, null)
            var _list: MutableList<T>? = null
            if (rawList !== null) {
                try {
                    _list = adapter.fromJson(rawList)?.toMutableList()
                } catch (e: Exception) {
                    Mlog.error("Utils", e)
                    _list = ArrayList()
                }
            }
            return@lazy _list ?: ArrayList()
        }

        override fun commit(editor: Editor) {
            if (dirty) {
                // dirty is reset after encoding, so later flushes skip this list until it changes
                // again.
                val jsonValue = adapter.toJson(items.toList())
                editor.putString(key, jsonValue)
                dirty = false
            }
        }

        /**
         * Called after every mutating call, even one that changed nothing, such as removing an
         * absent element.
         */
        override fun markDirty() {
            dirty = true
            saveRelay.accept(true)
        }

        private fun getList() = items

        override fun add(element: T): Boolean {
            return getList().add(element).also { markDirty() }
        }

        override fun add(index: Int, element: T) {
            getList().add(index, element)
            markDirty()
        }

        override fun addAll(index: Int, elements: Collection<T>): Boolean {
            return getList().addAll(index, elements).also { markDirty() }
        }

        override fun addAll(elements: Collection<T>): Boolean {
            return getList().addAll(elements).also { markDirty() }
        }

        override fun clear() {
            getList().clear()
            markDirty()
        }

        override fun remove(element: T): Boolean {
            return getList().remove(element).also { markDirty() }
        }

        override fun removeAll(elements: Collection<T>): Boolean {
            return getList().removeAll(elements).also { markDirty() }
        }

        override fun removeAt(index: Int): T {
            return getList().removeAt(index).also { markDirty() }
        }

        override fun retainAll(elements: Collection<T>): Boolean {
            return getList().retainAll(elements).also { markDirty() }
        }

        override fun set(index: Int, element: T): T {
            return getList().set(index, element).also { markDirty() }
        }

        override val size: Int
            get() = getList().size

        override fun contains(element: T): Boolean {
            return getList().contains(element)
        }

        override fun containsAll(elements: Collection<T>): Boolean {
            return getList().containsAll(elements)
        }

        override fun get(index: Int): T = getList()[index]

        override fun indexOf(element: T): Int {
            return getList().indexOf(element)
        }

        override fun isEmpty(): Boolean {
            return getList().isEmpty()
        }

        /**
         * The iterators and subList are views of the backing list. Changes made through them do
         * not call markDirty, so they reach storage only with a later marked mutation.
         */
        override fun iterator(): MutableIterator<T> {
            return getList().iterator()
        }

        override fun lastIndexOf(element: T): Int {
            return getList().lastIndexOf(element)
        }

        override fun listIterator(): MutableListIterator<T> {
            return getList().listIterator()
        }

        override fun listIterator(index: Int): MutableListIterator<T> {
            return getList().listIterator(index)
        }

        override fun subList(
            fromIndex: Int, toIndex: Int
        ): MutableList<T> {
            return getList().subList(fromIndex, toIndex)
        }

        override fun toString(): String {
            return getList().toString()
        }
    }

    /**
     * Keeps entries under key and each entry's absolute expiry time, in epoch milliseconds, under
     * key_expire. Expiry times are recorded only when a timeout is set.
     */
    inner class ExpiringMap<T>(
        private val key: String,
        private val type: Class<T>,
        private val timeout: Time?
    ) : MutableMap<String, T>, TypedStorageValue<T>, EditorWriter {

        private var dirty = false
        private val adapter: JsonAdapter<Map<String, T>> by lazy { moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, type)) }
        private val data by lazy {
            val rawData = sharedPreferences.getString(key, null)
            var _data: MutableMap<String, T>? = null
            if (rawData !== null) {
                try {
                    _data = adapter.fromJson(rawData)?.toMutableMap()
                } catch (e: Exception) {
                    Mlog.error("Utils", e)
                    _data = mutableMapOf()
                }
            }
            return@lazy _data ?: mutableMapOf()
        }
        private val expiry by lazy {
            val rawExpiry = sharedPreferences.getString("${key}_expire", null)
            var _expiry: MutableMap<String, Long>? = null
            if (rawExpiry !== null) {
                try {
                    _expiry = mapAdapter.fromJson(rawExpiry)?.toMutableMap()
                } catch (e: Exception) {
                    Mlog.error("Utils", e)
                    _expiry = mutableMapOf()
                }
            }
            return@lazy _expiry ?: mutableMapOf()
        }

        /**
         * For example, with a 60 s timeout, an entry put at 1,000,000 ms expires at 1,060,000, and
         * any flush at or after that time drops it from both maps.
         */
        override fun commit(editor: Editor) {
            if (dirty) {
                // Drop entries whose expiry time has passed
                val now = System.currentTimeMillis()
                // filter builds a new map, so removing keys from expiry inside forEach does not
                // alter the collection being iterated.
                expiry.filter { now >= it.value }.keys.forEach { k ->
                    expiry.remove(k)
                    data.remove(k)
                }

                // writes
                editor.putString(key, adapter.toJson(data))
                editor.putString("${key}_expire", mapAdapter.toJson(expiry))
                dirty = false
            }
        }

        /**
         * Returns false whenever there is no timeout, even if stored expiry times exist. A true
         * result also sets dirty, so the next flush purges the expired entries.
         */
        fun hasExpired(): Boolean {
            if (timeout == null) return false
            val now = System.currentTimeMillis()
            val result = expiry.any { (_, expiryTime) -> now >= expiryTime }
            dirty = dirty || result
            return result
        }

        fun markDirty() {
            dirty = true
            saveRelay.accept(true)
        }

        @JvmName("dataMap")
        private fun getData() = data

        @JvmName("expiryMap")
        private fun getExpiry() = expiry

        override fun put(key: String, value: T): T? {
            val result = getData().put(key, value)
            // Each put resets the key's expiry to now plus the timeout. Without a timeout, no
            // expiry is recorded and the entry stays until it is removed.
            timeout?.let { getExpiry()[key] = System.currentTimeMillis() + it.toMillis() }
            markDirty()
            return result
        }

        override fun putAll(from: Map<out String, T>) {
            getData().putAll(from)
            val now = System.currentTimeMillis()
            // All keys in one putAll share the same expiry time, because now is read once.
            timeout?.let { time -> from.keys.forEach { getExpiry()[it] = now + time.toMillis() } }
            markDirty()
        }

        override fun remove(key: String): T? {
            val result = getData().remove(key)
            getExpiry().remove(key)
            markDirty()
            return result
        }

        override fun containsKey(key: String) = getData().containsKey(key)

        override fun containsValue(value: T) = getData().containsValue(value)

        /**
         * Reads do not check expiry, so an expired entry is still returned until a flush purges
         * it.
         */
        override fun get(key: String) = getData()[key]

        override fun isEmpty() = getData().isEmpty()

        override val size: Int
            get() = getData().size

        /**
         * These are views of the backing map. Changes made through them neither mark the map dirty
         * nor update expiry times.
         */
        override val entries: MutableSet<MutableMap.MutableEntry<String, T>>
            get() = getData().entries

        override val keys: MutableSet<String>
            get() = getData().keys

        override val values: MutableCollection<T>
            get() = getData().values

        /**
         * Clearing expiry as well keeps the two maps matched, so no stale times are left for
         * removed keys.
         */
        override fun clear() {
            getData().clear()
            getExpiry().clear()
            markDirty()
        }

        override fun toString(): String {
            return getData().entries.toString()
        }
    }
}
