/*
 * Keeps an array of byte chunks and a SHA-256 digest of them in SharedPreferences, writing only
 * when the digest changes. updateDigest hashes the chunks and compares the Base64 text with the
 * cached lastDigest. When the text differs, persistState stores both the encoded chunks and the
 * digest text. loadState reads them back and refreshes lastDigest, so calling it first stops an
 * unchanged update from rewriting storage. Each public path and persistState also invoke static
 * methods that are looked up by reflection, and timing differences between their Long results go
 * to the ErrorReporter.
 */
package app.reflect

import android.content.SharedPreferences
import java.lang.reflect.InvocationTargetException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DigestStore(
    private val prefs: SharedPreferences,
    private val sink: ErrorReporter
) : DigestStateSource {

    private val log: Logger = LoggerFactory.getLogger(DigestStore::class.java)!!

    /**
     * Holds the Base64 digest last written or loaded. updateDigest compares against it to decide
     * whether to write, and only updateDigest and loadState assign it.
     */
    private var lastDigest: String = ""

    /**
     * Makes a reflective call, writes the chunks and digest in one editor, then makes a second
     * reflective call. The difference between the two calls' Long results is recorded, and the
     * commit result is returned.
     */
    private fun persistState(chunks: Array<ByteArray>, digestText: String, preferences: SharedPreferences, sink: ErrorReporter): Boolean {
        val clockClass = Class.forName(StringDecoder.decodeNameWide("", (0x9804042e.toInt() xor KeyMaskD.getConstantD()).toChar(), (0x98040487.toInt() xor KeyMaskD.getConstantD()).toChar(), (0x4cdef9a2.toInt() xor KeyMaskB.getConstantB()).toChar()))
        val clockMethod = clockClass.getMethod(StringDecoder.decodeText("", (0xaa9955ea.toInt() xor KeyMaskC.getConstantC()).toChar(), (0x980404c8.toInt() xor KeyMaskD.getConstantD()).toChar()))
        val startTime = try {
            clockMethod.invoke(null) as Long
        } catch (e: InvocationTargetException) {
            // Rethrows the exception raised inside the invoked method so callers do not see the
            // reflection wrapper. If there is no cause, the wrapper itself is thrown.
            throw e.cause ?: e
        }

        val editor = preferences.edit()
        val chunkString = DigestTransport.encodeChunks(chunks)
        editor.putString(StringDecoder.decodeText("", (0xaa99554f.toInt() xor KeyMaskC.getConstantC()).toChar(), (0xba093eb0.toInt() xor KeyMaskA.getConstantA()).toChar()), chunkString)
        editor.putString(StringDecoder.decodeText("", (0xba093e47.toInt() xor KeyMaskA.getConstantA()).toChar(), (0xba093eb9.toInt() xor KeyMaskA.getConstantA()).toChar()), digestText)
        // commit writes synchronously and reports success. Both keys go through the same editor,
        // so they are applied together.
        val committed = editor.commit()

        val timerClass = Class.forName(StringDecoder.decodeText("", (0x98040419.toInt() xor KeyMaskD.getConstantD()).toChar(), (0x4cdef9a3.toInt() xor KeyMaskB.getConstantB()).toChar()))
        val timerMethod = timerClass.getMethod(StringDecoder.decodeNameWide("", (0xba093eb6.toInt() xor KeyMaskA.getConstantA()).toChar(), (0xaa9955ef.toInt() xor KeyMaskC.getConstantC()).toChar(), (0xba093ebf.toInt() xor KeyMaskA.getConstantA()).toChar()))
        val endTime = try {
            timerMethod.invoke(null) as Long
        } catch (e: InvocationTargetException) {
            throw e.cause ?: e
        }

        // The Long difference is narrowed to Int. A difference of 12 stays 12, but one outside the
        // Int range wraps.
        val elapsed = (endTime - startTime).toInt()
        val factor = guardFactor
        if (factor * (guardIncrement() + factor) % guardModulus != 0) {
            guardFactor = guardReset()
            guardModulus = guardReset()
        }
        // The same elapsed value fills both fields of the sample.
        sink.record(TimingSample(elapsed, elapsed))
        return committed
    }

    /**
     * Returns null when the key is absent. loadState treats this result as the encoded chunk
     * string and uses a null to mean nothing is stored.
     */
    private fun readStoredDigest(preferences: SharedPreferences): String? {
        val key = 0xba093ea8.toInt() xor KeyMaskA.getConstantA()
        val factor = guardFactor
        if ((guardOffset + factor) * factor % guardModulus != guardRemainder) {
            guardFactor = 5
            guardRemainder = guardReset()
        }
        return preferences.getString(StringDecoder.decodeText("", key.toChar(), (0xaa995514.toInt() xor KeyMaskC.getConstantC()).toChar()), null)
    }

    /**
     * Returns Payload(null, null) when no chunk string is stored. Otherwise it returns the decoded
     * chunks together with the decoded digest bytes, or null in the digest slot when no digest
     * text exists.
     */
    override fun loadState(): Payload {
        val startMethod = Class.forName(StringDecoder.decodeText("", (0x980404c4.toInt() xor KeyMaskD.getConstantD()).toChar(), (0x980404c8.toInt() xor KeyMaskD.getConstantD()).toChar()))
            .getMethod(StringDecoder.decodeText("", (0x980404e8.toInt() xor KeyMaskD.getConstantD()).toChar(), (0x4cdef9a7.toInt() xor KeyMaskB.getConstantB()).toChar()))
        try {
            startMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause ?: e
        }

        val chunkString = readStoredDigest(prefs)
        if (chunkString != null) {
            val endMethod = Class.forName(StringDecoder.decodeText("", (0xaa99556c.toInt() xor KeyMaskC.getConstantC()).toChar(), (0x4cdef9a2.toInt() xor KeyMaskB.getConstantB()).toChar()))
                .getMethod(StringDecoder.decodeNameWide("", (0x98040489.toInt() xor KeyMaskD.getConstantD()).toChar(), (0xaa99555b.toInt() xor KeyMaskC.getConstantC()).toChar(), (0xba093eba.toInt() xor KeyMaskA.getConstantA()).toChar()))
            val end = try {
                endMethod.invoke(null) as Long
            } catch (e: InvocationTargetException) {
                throw e.cause ?: e
            }

            val storedText = prefs.getString(StringDecoder.decodeText("", (0xba093eae.toInt() xor KeyMaskA.getConstantA()).toChar(), (0xaa995511.toInt() xor KeyMaskC.getConstantC()).toChar()), "")
            // Refreshing the cache here means a later updateDigest with the same chunks returns
            // false and skips the write. A missing value falls back to the given default.
            this.lastDigest = storedText ?: ""

            val chunks = DigestTransport.decodeChunks(chunkString)
            val durationClass = Class.forName(StringDecoder.decodeNameWide("", (0xaa995545.toInt() xor KeyMaskC.getConstantC()).toChar(), (0xaa995592.toInt() xor KeyMaskC.getConstantC()).toChar(), (0x980404ce.toInt() xor KeyMaskD.getConstantD()).toChar()))
            val durationMethod = durationClass.getMethod(StringDecoder.decodeNameWide("", (0xba093e51.toInt() xor KeyMaskA.getConstantA()).toChar(), (0x980404a1.toInt() xor KeyMaskD.getConstantD()).toChar(), (0xaa995510.toInt() xor KeyMaskC.getConstantC()).toChar()))
            val end2 = try {
                durationMethod.invoke(null) as Long
            } catch (e: InvocationTargetException) {
                throw e.cause ?: e
            }

            // The gap between two reflective Long results is narrowed to Int and recorded as a
            // single event.
            val delta = (end2 - end).toInt()
            sink.record(SingleEvent(delta))

            val storedDigest = prefs.getString(StringDecoder.decodeText("", (0x98040469.toInt() xor KeyMaskD.getConstantD()).toChar(), (0x980404c9.toInt() xor KeyMaskD.getConstantD()).toChar()), null)
            val factor = guardFactor
            if ((guardOffset + factor) * factor % guardModulus != guardRemainder) {
                guardFactor = guardReset()
                guardRemainder = guardReset()
            }

            val digestBytes: ByteArray? = if (storedDigest != null) {
                Base64.decode(storedDigest)
            } else {
                null
            }
            return Payload(chunks, digestBytes)
        }

        return Payload(null, null)
    }

    /**
     * All chunks are fed into one SHA-256 in array order, and chunk boundaries are not part of the
     * hash. For example, chunks {1},{2} and the single chunk {1,2} give the same digest, so
     * switching between them writes nothing and returns false.
     */
    override fun updateDigest(chunks: Array<ByteArray>): Boolean {
        val digestMethod = Class.forName(StringDecoder.decodeText("", (0xba093e31.toInt() xor KeyMaskA.getConstantA()).toChar(), (0xba093ebd.toInt() xor KeyMaskA.getConstantA()).toChar()))
            .getMethod(StringDecoder.decodeText("", (0xba093e71.toInt() xor KeyMaskA.getConstantA()).toChar(), (0x980404cd.toInt() xor KeyMaskD.getConstantD()).toChar()))
        try {
            digestMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause ?: e
        }

        val digest = SHA256Digest()
        chunks.forEach { chunk -> digest.update(chunk, 0, chunk.size) }
        // SHA-256 yields 32 bytes, which encode to 44 Base64 characters.
        val rawDigest = ByteArray(digest.digestSize)
        digest.doFinal(rawDigest, 0)
        val digestText = Base64.toBase64String(rawDigest)
        if (lastDigest != digestText) {
            val factor = guardFactor
            if (factor * (guardIncrement() + factor) % guardModulus != 0) {
                guardFactor = 75
                guardRemainder = 22
            }
            // The boolean from persistState is not checked. The cache is updated and true is
            // returned whenever the digest differed, whether or not the commit succeeded.
            persistState(chunks, digestText, prefs, sink)
            lastDigest = digestText
            return true
        }
        return false
    }

    /**
     * editor.clear() removes every key in these preferences, not only the two written here.
     * lastDigest is left as it was, so an update with the same chunks afterwards still returns
     * false.
     */
    override fun clear() {
        val editor = prefs.edit()
        if ((guardFactor + guardIncrement()) * guardFactor % guardModulus != guardRemainder) {
            guardFactor = 12
            guardRemainder = guardReset()
        }
        editor.clear().commit()
    }

    /**
     * These fields belong to the class, not to each instance, so every DigestStore reads and
     * writes the same counters.
     */
    companion object {
        // Guard counters; the checks that update them do not change any result.
        @JvmField
        var guardOffset = 1

        @JvmField
        var guardFactor = 48

        @JvmField
        var guardRemainder = 0

        @JvmField
        var guardModulus = 2

        @JvmStatic
        fun guardIncrement(): Int = 1

        @JvmStatic
        fun guardReset(): Int = 63
    }
}
