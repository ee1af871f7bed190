/*
 * Holds a count in a time unit, and compares, hashes and adds by converting to milliseconds, so 1
 * second equals 1000 milliseconds and sums come back in milliseconds.
 */
package ir.dorravo.utils

import java.util.concurrent.TimeUnit

/**
 * A duration or instant held as a value in a unit; comparisons and arithmetic go through millis.
 */
class Time(val value: Long, val unit: TimeUnit) : Comparable<Time> {

    fun toMillis() = unit.toMillis(value)
    fun toSeconds() = unit.toSeconds(value)
    fun toMinutes() = unit.toMinutes(value)
    fun toHours() = unit.toHours(value)
    fun toDays() = unit.toDays(value)

    /**
     * The result is always in milliseconds; for example, 2 minutes plus 500 milliseconds gives
     * Time(120500, MILLISECONDS).
     */
    operator fun plus(other: Time) = Time(toMillis() + other.toMillis(), TimeUnit.MILLISECONDS)
    operator fun minus(other: Time) = Time(toMillis() - other.toMillis(), TimeUnit.MILLISECONDS)

    fun abs() = Time(Math.abs(toMillis()), TimeUnit.MILLISECONDS)

    override fun compareTo(other: Time) = toMillis().compareTo(other.toMillis())

    override fun equals(other: Any?) = other is Time && toMillis() == other.toMillis()

    override fun hashCode() = toMillis().hashCode()

    override fun toString() = toMillis().toString()
}
