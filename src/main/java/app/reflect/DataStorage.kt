/*
 * The four abstract crypt methods do the work, and the alias defaults route to them: encode,
 * decodeFields and wrapAlt to read; build and protect to encrypt; parse and protectAlt to
 * encryptRaw; reset and flush to clear. encodeFields and wrap return decrypt's chunks with null
 * entries replaced by empty arrays. digest treats a null label as an empty one. joinChunks,
 * splitChunks and ByteArrayCodec adapt chunk arrays to the chunk codec extensions.
 */
package app.reflect

import com.assaabloy.seos.access.internal.util.HexUtils
import java.security.MessageDigest

/**
 * Encrypted storage of values: one value ([decryptRaw]/[encryptRaw]) or a list of chunks joined by the chunk codec
 * ([decrypt]/[encrypt]). The other names are the ones the migrations call these by.
 */
interface DataStorage {
    fun decryptRaw(encryptedData: EncryptedData): ByteArray

    fun encryptRaw(plain: ByteArray, aad: String?): EncryptedData

    fun decrypt(encryptedData: EncryptedData): Array<ByteArray?>

    fun encrypt(plainData: Array<ByteArray>, aad: String?): EncryptedData

    fun read(encryptedData: EncryptedData): ByteArray

    fun isReady(): Boolean

    fun lookup(key: String): String?

    /** Drops what the storage keeps besides the values (e.g. its key). */
    fun clear()

    fun reset() = clear()

    fun flush() = clear()

    fun encode(encryptedData: EncryptedData): ByteArray = read(encryptedData)

    fun decodeFields(encryptedData: EncryptedData): ByteArray = read(encryptedData)

    fun wrapAlt(encryptedData: EncryptedData): ByteArray = read(encryptedData)

    /**
     * e.g. if decrypt gives A, null, B, the result is A, empty, B, so callers never see null
     * entries but can no longer tell null from empty.
     */
    fun encodeFields(encryptedData: EncryptedData): Array<ByteArray> =
        decrypt(encryptedData).map { it ?: ByteArray(0) }.toTypedArray()

    fun wrap(encryptedData: EncryptedData): Array<ByteArray> = encodeFields(encryptedData)

    fun build(chunks: Array<ByteArray>, aad: String?): EncryptedData = encrypt(chunks, aad)

    fun protect(chunks: Array<ByteArray>, aad: String?): EncryptedData = encrypt(chunks, aad)

    fun parse(plain: ByteArray, aad: String?): EncryptedData = encryptRaw(plain, aad)

    fun protectAlt(plain: ByteArray, aad: String?): EncryptedData = encryptRaw(plain, aad)

    /** The label values are bound to, as stored: the hex SHA-256 of [label]. */
    fun digest(label: String?): String =
        HexUtils.toHex(MessageDigest.getInstance("SHA-256").digest((label ?: "").toByteArray(Charsets.UTF_8)))
}

/**
 * The cast only retypes the array to the nullable-element form the codec extension takes; it
 * copies no elements.
 */
@Suppress("UNCHECKED_CAST")
internal fun joinChunks(chunks: Array<ByteArray>): ByteArray = (chunks as Array<ByteArray?>).chunksToBytes()

/**
 * The result type allows null entries.
 */
internal fun splitChunks(bytes: ByteArray): Array<ByteArray?> = bytes.chunksFromBytes()

/** Chunks as the stored string of the chunk codec. */
object ByteArrayCodec {
    // @JvmStatic lets Java call ByteArrayCodec.encode directly, without going through INSTANCE.
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun encode(chunks: Array<ByteArray>): String = (chunks as Array<ByteArray?>).chunksToString()
}

/** The storage key no longer opens its data. */
class KeyInvalidEvent : ErrorKeys(ErrorKeys.Code("key_invalid", ErrorKeys.Key.ERROR))
