/*
 * Holds raw bytes and hands them back as Base64 strings for storage, while the secondary
 * constructor does the reverse by decoding stored strings and remembering which record they came
 * from. The named getters are fixed pairings of the value reader or the nonce reader with one
 * record constant. The checksum is always 44 Base64 characters, the encoding of a 32-byte digest.
 */
package app.reflect

import org.bouncycastle.util.encoders.Base64
import java.security.MessageDigest

/**
 * An encrypted value: ciphertext, nonce and the label it is bound to. Stored as two Base64 strings (the value and
 * its nonce) under the names of one of two records; [Slot], [Payload] and [Segment] are that record under the
 * names the stores use (first and second).
 */
class EncryptedData(val ciphertext: ByteArray, val nonce: ByteArray, val aad: String?) {
    /**
     * Null when the object is built from raw bytes; only the string-decoding constructor sets it.
     */
    var record: Enum<*>? = null
        private set

    constructor(value: String?, record: Enum<*>, nonce: String?, nonceRecord: Enum<*>, aad: String?) :
        this(decode(value), decode(nonce), aad) {
        this.record = record
    }

    enum class Slot { PRIMARY, SECONDARY }
    enum class Payload { KEY_A, KEY_C }
    enum class Segment { FIRST, SECOND }

    /** The value as stored in [record]. */
    fun readField(record: Enum<*>): String = Base64.toBase64String(ciphertext)

    /** The nonce as stored in [record]. */
    fun readAltField(record: Enum<*>): String = Base64.toBase64String(nonce)

    fun slotName(record: Enum<*>): String = readField(record)

    fun slotLabel(record: Enum<*>): String = readAltField(record)

    fun getIv(): String = readField(Slot.PRIMARY)

    fun getTag(): String = readAltField(Slot.PRIMARY)

    fun getToken(): String = readField(Payload.KEY_C)

    fun getSalt(): String = readAltField(Payload.KEY_C)

    /** Base64 SHA-256 of the ciphertext, stored beside it to check it. */
    fun getChecksum(): String = Base64.toBase64String(MessageDigest.getInstance("SHA-256").digest(ciphertext))

    private companion object {
        // A null string decodes to an empty array, so a missing nonce yields zero bytes instead of
        // an error.
        fun decode(value: String?): ByteArray = if (value == null) ByteArray(0) else Base64.decode(value)
    }
}
