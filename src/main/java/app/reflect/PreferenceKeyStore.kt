/*
 * Migrates a credential payload kept in private SharedPreferences into a newer storage layout, in
 * one pass started by migrate. migrate checks a stored count, picks a storage backend and decrypts
 * the old payload through loadBytes and decryptWith. splitBlocks then cuts the payload into a
 * padded header and fixed-size ASN.1 element blocks, and verifyAndStore writes the new entries
 * with an Adler-32 checksum of those blocks. Only after that commit succeeds does clearPreferences
 * drop the old entries, so later calls report NOT_NEEDED.
 */
package app.reflect

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.FluentOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.zip.Adler32
import org.bouncycastle.asn1.ASN1ApplicationSpecific
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Primitive
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements CredentialSource over the application's SharedPreferences; appContext is used both to
 * open the preference file and to build the SecureKeyStore-backed storage in createStorage.
 */
class PreferenceKeyStore(private val appContext: Context): CredentialSource {
    private val log: Logger = LoggerFactory.getLogger(PreferenceKeyStore::class.java)

    /**
     * Holds the preference file name, the entry keys and the size limits shared by every instance;
     * each name is computed once, at class initialisation, by StringDecoder from values returned
     * by the ConstantSource getters.
     */
    companion object Sentinel {
        private val preferencesName =
                StringDecoder.decodeText(
                "",
                          (ConstantSourceC.getConstantB() xor 0x4cdef9f5).toChar(),
                          (ConstantSourceD.getConstantC() xor 0xaa995515.toInt()).toChar())

        private val counterKey =
                StringDecoder.decodeText(
                "",
                          (ConstantSourceB.getConstantA() xor 0xba093eed.toInt()).toChar(),
                          (ConstantSourceC.getConstantB() xor 0x4cdef9a2).toChar())

        private val signatureKey =
                StringDecoder.decodeText(
                "",
                          (ConstantSourceC.getConstantB() xor 0x4cdef986).toChar(),
                          (ConstantSourceD.getConstantC() xor 0xaa995517.toInt()).toChar())

        private val countKey =
                StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x98040452.toInt()).toChar(),
                (ConstantSourceB.getConstantA() xor 0xba093ebc.toInt()).toChar())

        private val hashKey =
                StringDecoder.decodeText(
                "",
                (ConstantSourceB.getConstantA() xor 0xba093e0e.toInt()).toChar(),
                (ConstantSourceD.getConstantC() xor 0xaa995510.toInt()).toChar())

        // Alternative values that loadBytes passes, in array order, as the last argument to
        // decryptWith when decryption with the stored hash entry gives nothing.
        private val fallbackAliases =
                arrayOf(
                        StringDecoder.decodeText(
                "",
                                  (ConstantSourceC.getConstantB() xor 0x4cdef904).toChar(),
                                  (ConstantSourceA.getConstantD() xor 0x980404c9.toInt()).toChar()),
                        StringDecoder.decode(
                "",
                                  (ConstantSourceC.getConstantB() xor 0x4cdef9a2).toChar(),
                                  (ConstantSourceB.getConstantA() xor 0xba093eda.toInt()).toChar(),
                                  (ConstantSourceB.getConstantA() xor 0xba093eb9.toInt()).toChar()),
                        StringDecoder.decode(
                "",
                                  (ConstantSourceA.getConstantD() xor 0x9804046f.toInt()).toChar(),
                                  (ConstantSourceB.getConstantA() xor 0xba093e29.toInt()).toChar(),
                                  (ConstantSourceA.getConstantD() xor 0x980404cc.toInt()).toChar()))

        // Size of the header block that splitBlocks allocates; only its first chunkSize bytes are
        // filled from the payload and the rest stay zero.
        private const val blockSize = 512

        // Size of every element block, equal to Short.MAX_VALUE.
        private const val maxLength = 32767

        // Number of leading payload bytes taken as the header; the ASN.1 elements are parsed from
        // this offset on.
        private const val chunkSize: Short = 134
    }

    /**
     * Removes the counter, signature and count entries in one commit and returns whether it
     * succeeded. Because migrate reads the count entry with a default of 0, removing it makes the
     * next migrate return NOT_NEEDED.
     */
    private fun clearPreferences(preferences: SharedPreferences): Boolean {
        val editor = preferences.edit()
        editor.remove(counterKey)
        editor.remove(signatureKey)
        editor.remove(countKey)
        return editor.commit()
    }

    // The first block is a fixed-size header; the remaining blocks are ASN.1 application-specific elements.
    // An element that cannot be read or does not fit its block, or a payload shorter than the header, gives no blocks at all.
    private fun splitBlocks(bytes: ByteArray): Array<ByteArray> {
        val chunks = java.util.ArrayList<ByteArray>()
        try {
            val first = ByteArray(blockSize)
            // Example: for a 300-byte payload, bytes 0 to 133 fill the start of the 512-byte
            // header, the rest of that header stays zero, and the tail below holds the remaining
            // 166 bytes.
            val head = Arrays.copyOfRange(bytes, 0, chunkSize.toInt())
            for (i in head.indices) first[i] = head[i]

            chunks.add(first)
            // With a payload of exactly 134 bytes the tail is empty, readObject returns null and
            // only the header block is returned.
            val tail = Arrays.copyOfRange(bytes, chunkSize.toInt(), bytes.size)

            var reader: ASN1InputStream?
            var node: ASN1Primitive?
            var offset = 0

            try {
                reader = ASN1InputStream(tail)
                // The first element is read before the loop so that each pass converts the current
                // node and reads the next one at its end.
                node = reader.readObject()
            } catch (io: IOException) {
                return arrayOf()
            }

            while (true) {
                var block = ByteArray(0)
                var packed = ByteArray(0)

                try {
                    // 97 is 0x61, the identifier of an ASN.1 application-class constructed element
                    // with tag number 1; the end of the stream (null) or an element of another
                    // kind ends the loop and keeps the blocks gathered so far.
                    if (node == null || node !is ASN1ApplicationSpecific || node.encoded[0].toInt() != 97)
                        break

                    // Each element gets a full maxLength buffer, so every element block has the
                    // same size whatever its content length, and the unused end stays zero.
                    block = ByteArray(maxLength)

                    val fos = FluentOutputStream()
                    val data = node.contents
                    // The element is rebuilt from its contents with the same 0x61 identifier, a
                    // length written by FluentOutputStream.writeLength, then the content bytes;
                    // packed is copied into the block from index 0.
                    fos.write(97.toByte())
                    fos.writeLength(data.size, 2)
                    fos.write(data)

                    packed = fos.toByteArray()
                    offset = 0

                    while (offset < packed.size) {
                        block[offset] = packed[offset]
                        offset++
                    }

                    chunks.add(block)
                    // reader is assigned in the first try before node, so it is non-null here; a
                    // read error on any later element discards every block gathered so far.
                    node = reader!!.readObject()
                } catch (io: IOException) {
                    return arrayOf()
                } catch (t: Exception) {
                    return arrayOf()
                }
            }
        } catch (e: Exception) {
            return arrayOf()
        }
        // Example: a 134-byte header followed by two 0x61 elements gives three arrays of 512,
        // 32767 and 32767 bytes.
        return chunks.toTypedArray()
    }

    /**
     * Writes the converted data and its checksum and returns whether the commit succeeded; if a
     * storage call throws before the commit, no preference change is applied, since every put goes
     * through the one editor.
     */
    private fun verifyAndStore(
            chunks: Array<ByteArray>,
            preferences: SharedPreferences,
            storage: AbstractDataStorage
    ): Boolean {
        // The checksum covers the padded blocks, so the zeros after the header data and after each
        // element are part of it.
        val digest = checksum(chunks)
        val slot = StringDecoder.decodeText(
                "",
                (ConstantSourceD.getConstantC() xor 0xaa995500.toInt()).toChar(),
                (ConstantSourceA.getConstantD() xor 0x980404c8.toInt()).toChar())
        // The same label goes into the old EncryptedData and is passed to storage.digest below.
        val label = preferences.getString(slot, null)
        val iv = preferences.getString(StringDecoder.decodeText(
                "",
                                    (ConstantSourceD.getConstantC() xor 0xaa9955d2.toInt()).toChar(),
                (ConstantSourceB.getConstantA() xor 0xba093ebe.toInt()).toChar()), null)

        // The old entry is re-read only when its iv entry exists; otherwise ciphertext stays null
        // and the final step that writes a new iv and tag is skipped.
        val ciphertext = if (iv != null) {
            val tag = preferences.getString(StringDecoder.decodeText(
                "",
                                                (ConstantSourceC.getConstantB() xor 0x4cdef9a6).toChar(),
                                                (ConstantSourceD.getConstantC() xor 0xaa995516.toInt()).toChar()), null)

            val keyBundle = EncryptedData(
                    iv,
                    EncryptedData.Slot.PRIMARY,
                    tag,
                    EncryptedData.Slot.PRIMARY,
                    label)
            storage.encode(keyBundle)
        } else null

        // The new digest must exist before build and parse, which both take it as an argument.
        val activeDigest = storage.digest(label)
        val keyBundle = storage.build(chunks, activeDigest)

        // All new entries are staged in this one editor and applied together by the commit at the
        // end.
        val editor = preferences.edit()
        editor.putString(
                StringDecoder.decode(
            "",
                                     (ConstantSourceB.getConstantA() xor 0xba093e8a.toInt()).toChar(),
                                     (ConstantSourceA.getConstantD() xor 0x98040400.toInt()).toChar(),
                                     (ConstantSourceC.getConstantB() xor 0x4cdef9a0).toChar()),
                keyBundle.slotName(EncryptedData.Slot.SECONDARY))

        editor.putString(
                StringDecoder.decodeText(
            "",
                            (ConstantSourceD.getConstantC() xor 0xaa9955ff.toInt()).toChar(),
                                                   (ConstantSourceC.getConstantB() xor 0x4cdef9a4).toChar()),
                keyBundle.slotLabel(EncryptedData.Slot.SECONDARY))

        editor.putString(
                 StringDecoder.decode(
            "",
                            (ConstantSourceC.getConstantB() xor 0x4cdef9fc).toChar(),
                            (ConstantSourceA.getConstantD() xor 0x98040421.toInt()).toChar(),
                                                   (ConstantSourceB.getConstantA() xor 0xba093eba.toInt()).toChar()),
                activeDigest)

        // The Adler-32 value is stored as a long because Checksum.getValue returns a long holding
        // an unsigned 32-bit number.
        editor.putLong(
                StringDecoder.decode(
            "",
                                     (ConstantSourceC.getConstantB() xor 0x4cdef918).toChar(),
                                     (ConstantSourceD.getConstantC() xor 0xaa995555.toInt()).toChar(),
                                     (ConstantSourceB.getConstantA() xor 0xba093ebd.toInt()).toChar()),
                digest)

        ciphertext?.let { encryptedData ->
            val iv = storage.parse(encryptedData, activeDigest)
            val ivHex = iv.getIv()
            editor.putString(
                    StringDecoder.decodeText(
                "",
                                          (ConstantSourceB.getConstantA() xor 0xba093e4f.toInt()).toChar(),
                                          (ConstantSourceB.getConstantA() xor 0xba093ebb.toInt()).toChar()),
                    ivHex)

            val tagHex = iv.getTag()
            editor.putString(StringDecoder.decodeText(
                "",
                                                   (ConstantSourceC.getConstantB() xor 0x4cdef910).toChar(),
                   (ConstantSourceC.getConstantB() xor 0x4cdef9a6).toChar()), tagHex)
        }

        // migrate clears the old entries only when this returns true.
        return editor.commit()
    }

    /**
     * The old entries and the entries written by verifyAndStore live in this one preference file.
     */
    private fun openPrefs(context: Context): SharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

    /**
     * Chooses the storage by whether one string entry is present: present selects wrap over the
     * same preferences, absent selects createStorage.
     */
    private fun loadStorage(preferences: SharedPreferences): AbstractDataStorage {
        val useDaily = preferences.getString(StringDecoder.decode(
                "",
                                              (ConstantSourceA.getConstantD() xor 0x98040476.toInt()).toChar(),
                                              (ConstantSourceA.getConstantD() xor 0x98040472.toInt()).toChar(),
                                              (ConstantSourceA.getConstantD() xor 0x980404ce.toInt()).toChar()), null)
        return if (useDaily != null) wrap(preferences) else createStorage()
    }

/**
 * Tries decryption with the counter entry as iv, the signature entry as label and the hash entry
 * as digest, then with each fallbackAliases value in place of the hash. The first non-null result
 * wins, and null after all tries makes migrate return FAILURE. Example: if the hash entry fails
 * and the second alias works, the third is never tried.
 */
private fun loadBytes(preferences: SharedPreferences, storage: AbstractDataStorage): ByteArray? {
    val iv = preferences.getString(counterKey, null)
    val label = preferences.getString(signatureKey, null)
    // A missing hash entry is still tried, as null, before the fallbacks.
    val digest = preferences.getString(hashKey, null)

    var payload: ByteArray? = null

    payload = decryptWith(iv, storage, label, digest)

    if (payload == null) {
        for (candidate in fallbackAliases) {
            payload = decryptWith(iv, storage, label, candidate)
            if (payload != null) break
        }
    }

    return payload
}

/**
 * Builds an EncryptedData with both slots PRIMARY and asks storage.encode for the bytes; an
 * ApiException becomes null so loadBytes can move on to the next candidate, while other exceptions
 * still propagate.
 */
private fun decryptWith(iv: String?, storage: AbstractDataStorage, label: String?, digest: String?): ByteArray? =
        try {
            val payload = EncryptedData(
                    iv,
                    EncryptedData.Slot.PRIMARY,
                    label,
                    EncryptedData.Slot.PRIMARY,
                    digest)

            storage.encode(payload)
        } catch (_: ApiException) {
            null
        }

    /**
     * Adler-32 over all blocks in array order, so reordering blocks changes the result. Example: a
     * header and two element blocks feed 512 + 32767 + 32767 = 66046 bytes.
     */
    private fun checksum(chunks: Array<ByteArray>): Long {
        val digest = Adler32()
        digest.reset()
        for (c in chunks) digest.update(c, 0, c.size)
        return digest.value
    }

    /**
     * A missing or non-positive count means NOT_NEEDED before any storage is built; otherwise a
     * null payload, an empty split or a failed write or clear gives FAILURE.
     */
    @Throws(ApiException::class)
    override fun migrate(): CredentialSource.MigrationStatus {
        val preferences = openPrefs(appContext)
        val hasCount = preferences.getInt(countKey, 0) > 0
        if (!hasCount) return CredentialSource.MigrationStatus.NOT_NEEDED

        val storage = loadStorage(preferences)
        return loadBytes(preferences, storage)
                ?.let { bytes ->
                    val parts = splitBlocks(bytes)
                    when {
                        // contentEquals against a new empty array is true only for an empty
                        // result, which splitBlocks returns on each parse error.
                        parts contentEquals arrayOf<ByteArray>() -> CredentialSource.MigrationStatus.FAILURE
                        // && short-circuits, so the old entries are cleared only after the new
                        // ones are committed; a failed clear still reports FAILURE even though the
                        // new entries are already written.
                        verifyAndStore(parts, preferences, storage) && clearPreferences(preferences) -> CredentialSource.MigrationStatus.SUCCESS
                        else -> CredentialSource.MigrationStatus.FAILURE
                    }
                }
                ?: CredentialSource.MigrationStatus.FAILURE
    }

    /**
     * Used when the selecting entry exists; the storage is built over the same preferences that
     * hold the old entries.
     */
    fun wrap(preferences: SharedPreferences): AbstractDataStorage = EncryptedPreferenceStorage(preferences)

    /**
     * Used otherwise; the storage works through a SecureKeyStore built from appContext.
     */
    fun createStorage(): AbstractDataStorage = EncryptedChannel(SecureKeyStore(appContext))
}
