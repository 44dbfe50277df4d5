/*
 * Declares a string-valued annotation that is kept only in source.
 */
package app.reflect

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class Label(val value: String)
