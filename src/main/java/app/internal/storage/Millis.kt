package app.internal.storage

import com.squareup.moshi.JsonQualifier

/**
 * Marks a [ir.dorravo.utils.Time] that is written to JSON in millis.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Millis
