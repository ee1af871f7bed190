/*
 * Routes the SDK's log lines: the level helpers and builder calls each make a LogItem, and log()
 * passes it to dispatch. Dispatch drops items below the level filter and hands the rest to a
 * snapshot of the registered handlers. When an aggregation scheduler is set, the handlers run on
 * that scheduler instead of on the caller's thread. Handlers, filter and scheduler are plain
 * shared fields set through the setters.
 */
package ir.dorravo.utils.log

import io.reactivex.rxjava3.core.Scheduler

/**
 * The SDK's logger: builds log items and hands those at or above the level filter to every
 * handler, on the aggregation scheduler when one is set.
 */
internal object Mlog {

    /**
     * Holds at most one handler per concrete class; see addHandler.
     */
    private val handlers = mutableListOf<LogHandler>()
    private var levelFilter = LogLevel.INFO
    private var aggregationScheduler: Scheduler? = null

    interface LogHandler {
        fun onLog(item: LogItem)
    }

    class LogItem(val level: LogLevel) {
        var tag: String? = null
        var message: String? = null
        var error: Throwable? = null
        /**
         * Starts equal to level; LogcatLogHandler filters by this and picks its logcat call from
         * it, while dispatch filters by level.
         */
        var logCatLevel: LogLevel = level
        var data: Map<String, Any?> = emptyMap()

        fun message(message: String) = apply { this.message = message }
        fun withTag(tag: String) = apply { this.tag = tag }
        fun withError(error: Throwable?) = apply { this.error = error }
        fun withData(data: Array<out Pair<String, Any?>>) = apply { this.data = data.toMap() }
        fun useLogCatLevel(level: LogLevel) = apply { logCatLevel = level }
        fun log() = dispatch(this)
    }

    /**
     * A new item of its level each time it is read, for the builder call form.
     */
    val warn get() = LogItem(LogLevel.WARN)
    val error get() = LogItem(LogLevel.ERROR)

    /**
     * Returns a copy, so dispatch iterates a snapshot that a later addHandler won't change.
     */
    fun getLogHandlers(): List<LogHandler> = handlers.toList()

    fun addHandler(handler: LogHandler) {
        // Adding a second handler of the same class replaces the first instead of logging twice.
        handlers.removeAll { it.javaClass == handler.javaClass }
        handlers.add(handler)
    }

    fun setLevelFilter(level: LogLevel) {
        levelFilter = level
    }

    fun setAggregationScheduler(scheduler: Scheduler) {
        aggregationScheduler = scheduler
    }

    fun trace(tag: String, message: String, vararg data: Pair<String, Any?>) =
        LogItem(LogLevel.TRACE).withTag(tag).message(message).withData(data).log()

    fun debug(tag: String, message: String, vararg data: Pair<String, Any?>) =
        LogItem(LogLevel.DEBUG).withTag(tag).message(message).withData(data).log()

    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) =
        LogItem(LogLevel.INFO).withTag(tag).message(message).withData(data).log()

    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>, error: Throwable? = null) =
        LogItem(LogLevel.WARN).withTag(tag).message(message).withError(error).withData(data).log()

    fun warn(tag: String, message: String, throwable: Throwable?, vararg data: Pair<String, Any?>) =
        LogItem(LogLevel.WARN).withTag(tag).message(message).withError(throwable).withData(data).log()

    fun error(tag: String, message: String, vararg data: Pair<String, Any?>) =
        LogItem(LogLevel.ERROR).withTag(tag).message(message).withData(data).log()

    fun error(tag: String, message: String, throwable: Throwable?, vararg data: Pair<String, Any?>) =
        LogItem(LogLevel.ERROR).withTag(tag).message(message).withError(throwable).withData(data).log()

    /**
     * A throwable with no message logs an empty message text.
     */
    fun error(tag: String, throwable: Throwable) =
        LogItem(LogLevel.ERROR).withTag(tag).message(throwable.message ?: "").withError(throwable).log()

    /**
     * Has no tag, so LogcatLogHandler prints the message alone.
     */
    fun wtf(message: String, throwable: Throwable) =
        LogItem(LogLevel.WTF).message(message).withError(throwable).log()

    private fun dispatch(item: LogItem) {
        if (item.level < levelFilter) return
        val targets = getLogHandlers()
        val scheduler = aggregationScheduler
        // The handler list is taken before scheduling, so a handler added between this call and
        // the scheduled run does not receive this item.
        if (scheduler == null) targets.forEach { it.onLog(item) }
        else scheduler.scheduleDirect { targets.forEach { it.onLog(item) } }
    }
}
