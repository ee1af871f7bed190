/*
 * Lets Moshi read and write Time values as a plain long in a unit chosen by an annotation on the
 * property. create accepts only the Time type and picks a unit annotation, falling back to
 * milliseconds. The TimeAdapter it returns uses that same unit in both directions.
 */
package ir.dorravo.utils

import app.internal.storage.Days
import app.internal.storage.Hours
import app.internal.storage.Minutes
import app.internal.storage.Millis
import app.internal.storage.Seconds
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * A Moshi json adapter factory for [Time] objects.
 */
object TimeAdapterFactory : JsonAdapter.Factory {

    /**
     * List of all annotations we used to specify time data units.
     */
    private val timeUnitAnnotations: Set<Class<out Annotation>> = setOf(
        Millis::class.java,
        Seconds::class.java,
        Minutes::class.java,
        Hours::class.java,
        Days::class.java
    )

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type == Time::class.java) {
            // A unit annotation is matched against the known set, and the first match ends the
            // search; unrelated annotations are skipped.
            for (annotation in annotations) {
                for (c in timeUnitAnnotations) {
                    if (annotation.annotationClass.java == c) return TimeAdapter(c)
                }
            }
            // An unannotated Time field is read and written in milliseconds.
            return TimeAdapter(Millis::class.java)
        }
        // Returning null lets Moshi try other factories for any type other than Time.
        return null
    }

    /**
     * unitAnnotation holds the annotation's Class object, which both when blocks compare by
     * equality.
     */
    class TimeAdapter(val unitAnnotation: Any) : JsonAdapter<Time>() {

        override fun fromJson(reader: JsonReader): Time? {
            // A JSON null, as toJson writes for a null Time, reads back as null.
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
            // Expects a JSON number, so 5 under @Seconds becomes Time(5, SECONDS).
            val value = reader.nextLong()
            val unit: TimeUnit = when (unitAnnotation) {
                Millis::class.java -> TimeUnit.MILLISECONDS
                Seconds::class.java -> TimeUnit.SECONDS
                Minutes::class.java -> TimeUnit.MINUTES
                Hours::class.java -> TimeUnit.HOURS
                Days::class.java -> TimeUnit.DAYS
                else -> throw IllegalArgumentException("Invalid time unit annotation $unitAnnotation")
            }
            return Time(value, unit)
        }

        override fun toJson(writer: JsonWriter, time: Time?) {
            // The time is converted into the chosen unit, and a null time yields null, which the
            // writer emits as JSON null.
            val value: Long? = when (unitAnnotation) {
                Millis::class.java -> time?.toMillis()
                Seconds::class.java -> time?.toSeconds()
                Minutes::class.java -> time?.toMinutes()
                Hours::class.java -> time?.toHours()
                Days::class.java -> time?.toDays()
                else -> throw IllegalArgumentException("Invalid time unit annotation $unitAnnotation")
            }
            writer.value(value)
        }

    }
}
