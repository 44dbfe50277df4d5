/*
 * Renders a throwable's full printed stack trace as a string.
 */
@file:JvmName("StackTraces")

package app.reflect

import java.io.PrintWriter
import java.io.StringWriter

fun format(e: Throwable): String {
    return StringWriter().run {
        e.printStackTrace(PrintWriter(this))
        toString()
    }
}
