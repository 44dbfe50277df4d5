package com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper

/**
 * Reads the status payload a lock sends when it closes a connection: the first byte is its verdict
 * (0 = unlocked), the bytes after it the lock's reason code.
 */
internal object ByteArrayHelper {
    /**
     * didUnlock and detailedDidNotUnlockReason read payload[0] and throw on an empty array, so
     * check this first.
     */
    fun containsData(payload: ByteArray): Boolean = payload.isNotEmpty()

    fun didUnlock(payload: ByteArray): Boolean = payload[0].toInt() == 0

    fun detailedUnlockReason(payload: ByteArray): String = reason(payload)

    fun detailedDidNotUnlockReason(payload: ByteArray): String = "verdict ${payload[0].toInt() and 0xFF}, " + reason(payload)

    /**
     * Example: bytes 01 0A FF give "verdict 1, reason 0AFF"; a one-byte or empty payload gives
     * "reason none".
     */
    private fun reason(payload: ByteArray) = "reason " + payload.drop(1).joinToString("") { "%02X".format(it) }.ifEmpty { "none" }
}
