/*
 * Holds standalone helpers for the core package: time values, string cleanup, reflection, JSON
 * output of maps and index arithmetic. They share no state.
 */
package app.core

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.utils.Time
import java.util.Locale
import java.util.concurrent.TimeUnit

internal fun fromSeconds(second: Long): Time {
    return Time(second, TimeUnit.SECONDS)
}

internal fun now(): Time {
    return Time(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
}

/**
 * A fixed locale keeps lowercasing independent of the device language.
 */
internal fun String?.lowerUs() = this?.lowercase(Locale.US)

fun getStaticField(className: String, fieldName: String, default: Any? = null): Any? {
    val classObject = Class.forName(className)
    val f = classObject.getField(fieldName)
    // The null receiver works because the field is static. A missing class or field throws.
    return f.get(null)
}

/**
 * The writer must already be inside an open object, because only names and values are written
 * here.
 */
fun writeMap(moshi: Moshi, writer: JsonWriter, data: Map<String, Any?>) {
    for ((name, v) in data) {
        if (v == null || (v !is String && v !is Boolean && v !is Number && v !is Long && v !is Double && v !is Map<*, *>)) {
            // Only primitives and nested maps are written; other values are skipped.
            continue
        } else if (v is Map<*, *>) {
            writer.name(name)
            writer.beginObject()
            writeMap(moshi, writer, v as Map<String, Any?>)
            writer.endObject()
        } else {
            writer.name(name)
            when (v) {
                is String -> writer.value(v)
                is Boolean -> writer.value(v)
                is Number -> {
                    writer.value(v)
                }
                is Long -> writer.value(v)
                is Double -> writer.value(v)
            }
        }
    }
}

/**
 * Copies the map recursively and drops null values at every depth while keeping the nesting. {a:1,
 * b:null, c:{d:null}} becomes {a:1, c:{}}.
 */
fun flattenMap(map: Map<String, Any?>): Map<String, Any?> {
    val result = mutableMapOf<String, Any?>()
    for ((k, v) in map) {
        when (v) {
            is Map<*, *> -> result[k] = flattenMap(v as Map<String, Any?>)
            null -> continue
            else -> result[k] = v
        }
    }

    return result
}

/**
 * Extension function to calculate a mathematically correct modulo
 */
internal fun Long.modulo(divisor: Int): Int {
    // Adding the divisor back moves negative results into range: -7 % 3 is -1, plus 3 is 2, and
    // modulo 3 is 2.
    return ((this % divisor + divisor) % divisor).toInt()
}

fun stripNonAscii(string: String): String {
    val nonAscii = "[^\\x00-\\x7F]".toRegex()
    return string.replace(nonAscii, "")
}
