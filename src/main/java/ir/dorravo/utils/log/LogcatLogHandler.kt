/*
 * Turns each log item into one logcat line, filtered by the item's logcat level rather than its
 * level.
 */
package ir.dorravo.utils.log

import android.util.Log

/**
 * Writes log items at or above [level] to logcat under one [tag]; the item's own tag leads the
 * message.
 */
internal class LogcatLogHandler(
    private val tag: String,
    private val level: LogLevel,
    private val includeData: Boolean,
    private val includeErrorStack: Boolean
) : Mlog.LogHandler {

    override fun onLog(item: Mlog.LogItem) {
        // Filters on logCatLevel, which useLogCatLevel can set apart from the level that Mlog
        // filters on.
        if (item.logCatLevel < level) return
        var text = listOfNotNull(item.tag, item.message).joinToString(": ")
        if (includeData && item.data.isNotEmpty()) text += " ${item.data}"
        val error = item.error
        // With stacks off, the error still shows as its toString in parentheses; with stacks on,
        // the throwable goes to logcat as the third argument instead.
        if (error != null && !includeErrorStack) text += " (${error})"
        val stack = if (includeErrorStack) error else null
        when (item.logCatLevel) {
            LogLevel.TRACE -> Log.v(tag, text, stack)
            LogLevel.DEBUG -> Log.d(tag, text, stack)
            LogLevel.INFO -> Log.i(tag, text, stack)
            LogLevel.WARN -> Log.w(tag, text, stack)
            LogLevel.ERROR -> Log.e(tag, text, stack)
            LogLevel.WTF -> Log.wtf(tag, text, stack)
        }
    }
}
