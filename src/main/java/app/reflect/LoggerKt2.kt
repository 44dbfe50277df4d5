/*
 * Helpers for hex-formatting identity hashes and getting SLF4J loggers per class or per instance.
 */
package app.reflect

import org.slf4j.Logger
import org.slf4j.LoggerFactory

fun toHex8(i: Int): String {
    // Going through UInt keeps negative hashes positive, so -1 prints as ffffffff.
    return i.toUInt().toLong().toString(16).padStart(8, '0')
}

fun <T> T.identityHex(): String {
    return toHex8(System.identityHashCode(this))
}

inline fun <reified T> T.objectLogger(): Logger {
    return LoggerFactory.getLogger(T::class.java)!!
}

inline fun <reified T> T.loggerFor(): Logger {
    // Appending the identity hash gives each instance its own logger name.
    return LoggerFactory.getLogger(T::class.java.simpleName + "" + identityHex())
}
