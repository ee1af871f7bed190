package app.internal.storage

import com.squareup.moshi.JsonQualifier

/**
 * Marks a [ir.dorravo.utils.Time] that is written to JSON in hours.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Hours
