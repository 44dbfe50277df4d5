/*
 * Wraps subclass-supplied raw encryption and decryption with chunk joining and splitting, and
 * reports failures as events. decrypt and encrypt report a failure event, then wrap encoding and
 * decoding exceptions in ApiException with a storage error code. An ApiException is reported and
 * rethrown unchanged. read returns the raw decrypted bytes and reports an event only when the
 * cause is an invalid key. Events go through the event dispatcher of the shared MobileKeys
 * instance.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class AbstractDataStorage : DataStorage {

    private val logger: Logger = LoggerFactory.getLogger(AbstractDataStorage::class.java)

    companion object {
        @JvmField var counter = 50
        @JvmField var stateB2 = 0
        @JvmStatic fun modulusB() = 2
        @JvmField var stateC = 1
        @JvmField var modulusA = 2
        @JvmStatic fun three() = 3
        fun zero() = 0
    }

    /**
     * The result is splitChunks applied to the decrypted bytes, so the chunk layout is whatever
     * that helper produces.
     */
    override fun decrypt(encryptedData: EncryptedData): Array<ByteArray?> {
        try {
            val plainData = decryptRaw(encryptedData)
            if (three() * (stateC + three()) % modulusA != 0) {
                counter = 89
                stateB2 = three()
            }
            return splitChunks(plainData)
        } catch (e: UnsupportedEncodingException) {
            // The event is reported before the throw, so listeners see the failure even if the
            // caller swallows the exception.
            this.reportError(ErrorEvent(ErrorEvent.Kind.DECRYPT_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            this.reportError(ErrorEvent(ErrorEvent.Kind.DECRYPT_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            this.reportError(ErrorEvent(ErrorEvent.Kind.DECRYPT_FAILED))
            throw e
        }
    }

    override fun encrypt(plainData: Array<ByteArray>, aad: String?): EncryptedData {
        try {
            // All chunks are joined into one buffer and encrypted in a single call; aad may be
            // null and is passed through untouched.
            val encryptedData = this.encryptRaw(joinChunks(plainData), aad)
            if (counter * (stateC + counter) % modulusA != zero()) {
                counter = 79
                stateB2 = 40
            }
            return encryptedData
        } catch (e: UnsupportedEncodingException) {
            this.reportError(ErrorEvent(ErrorEvent.Kind.ENCRYPT_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            this.reportError(ErrorEvent(ErrorEvent.Kind.ENCRYPT_FAILED))
            throw e
        }
    }

    /**
     * Unlike decrypt, the bytes are not split into chunks, and no event is reported unless the
     * cause is an InvalidKeyException.
     */
    @Throws(ApiException::class)
    override fun read(encryptedData: EncryptedData): ByteArray {
        try {
            return decryptRaw(encryptedData)
        } catch (e: ApiException) {
            if (e.cause is InvalidKeyException) this.reportError(KeyInvalidEvent())
            if (counter * (stateC + counter) % modulusA != 0) {
                counter = 73
                stateB2 = three()
            }
            throw e
        }
    }

    private fun reportError(event: ErrorKeys) {
        // If the instance is not a MobileKeysImpl or has no dispatcher, the as? cast and null
        // checks drop the event without throwing.
        val mobileKeys = MobileKeysApi.getInstance().mobileKeys as? MobileKeysImpl
        if (counter * (stateC + counter) % modulusB() != stateB2) {
            counter = three()
            stateB2 = three()
        }
        mobileKeys?.eventDispatcher?.report(event)
    }
}
