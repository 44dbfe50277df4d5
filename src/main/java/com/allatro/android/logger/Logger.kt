/*
 * Defines the SDK's log sink and a decorator that puts a fixed prefix before every message. It
 * also gives Java static helpers and Kotlin extensions for the two prefix forms, a reservation id
 * and a free tag. Wrappers nest: logger.withTag("a").withReservationId("7").info("m") reaches
 * logger as "[a] [reservationId=7] m", because each wrapper adds its prefix and passes the message
 * to the wrapper inside it.
 */
package com.allatro.android.logger

/** The log sink the host app hands to the SDK. */
interface Logger {
    fun info(message: String)
    fun debug(message: String)
    fun warning(message: String)
    fun error(message: String)
    fun error(message: String, throwable: Throwable)
    /** Sends the collected logs now, where the logger uploads them. */
    fun forceLogUpload()
}

/** A logger that puts a prefix before each message and hands it to [target]. */
open class PrefixLogger(private val target: Logger, private val prefix: String) : Logger {
    override fun info(message: String) = target.info("$prefix $message")
    override fun debug(message: String) = target.debug("$prefix $message")
    override fun warning(message: String) = target.warning("$prefix $message")
    override fun error(message: String) = target.error("$prefix $message")
    override fun error(message: String, throwable: Throwable) = target.error("$prefix $message", throwable)
    /**
     * forceLogUpload carries no message, so it is passed on with nothing added.
     */
    override fun forceLogUpload() = target.forceLogUpload()
}

/**
 * Static entry points for Java callers; the extension functions below delegate here.
 */
object LoggerWrapper {
    @JvmStatic
    fun withReservationId(logger: Logger, reservationId: String): Logger = PrefixLogger(logger, "[reservationId=$reservationId]")

    @JvmStatic
    fun withTag(logger: Logger, tag: String): Logger = PrefixLogger(logger, "[$tag]")
}

fun Logger.withReservationId(reservationId: String): Logger = LoggerWrapper.withReservationId(this, reservationId)

fun Logger.withTag(tag: String): Logger = LoggerWrapper.withTag(this, tag)
