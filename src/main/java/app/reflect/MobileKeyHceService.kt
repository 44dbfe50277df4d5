/*
 * Android host card emulation service that answers NFC reader commands by passing them to a reader
 * session built from the MobileKeys SDK. processCommandApdu checks several conditions, takes a
 * shared SDK lock on the first command of a transaction, counts transactions in a process-wide
 * counter and restarts an idle timer after every reply. When the reader deactivates or the timer
 * fires, endTransaction releases the lock and closes the session. If fewer transactions than
 * required were done, it schedules a reset on a main-looper handler. state, result and sendCommand
 * act according to how the counter compares with the required count.
 */
package app.reflect

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class MobileKeyHceService : HostApduService(), ApduChannel {

    override val logger: Logger = LoggerFactory.getLogger(MobileKeyHceService::class.java)
    /**
     * Bound to the creating thread's looper and used only for the idle timeout, which is cleared
     * before each transmit and after a release.
     */
    private val handler = Handler()
    /**
     * Stays -1 until the platform reports a deactivation reason; closed events carry this value.
     */
    private var deactivationReason = -1

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDeactivated(reason: Int) {
        // Stored before ending so that closed events built afterwards carry this reason.
        deactivationReason = reason
        endTransaction()
    }

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        if (canAttemptNfc()) {
            // Lock and session setup happen only on the first command; later commands of the same
            // transaction reuse the session.
            if (!sdkStatus.isHeldBy(this)) {
                if (sdkStatus.tryAcquire(this)) {
                    // The counter lives in the companion object, so it outlives this service
                    // instance; with two transactions required, the first makes it 1 and the
                    // second 2.
                    transactionCount++
                    retryHandler.removeCallbacksAndMessages(null)
                    session = nfcSession
                } else {
                    // Another holder has the SDK, so no response is returned.
                    return null
                }
            }
            // Stops the previous idle timer so it cannot end the transaction while this command is
            // handled.
            handler.removeCallbacksAndMessages(null)
            val resultApdu = session.transmit(commandApdu).toBytes()
            // Ends the transaction if the reader sends nothing more within the timeout
            handler.postDelayed(this::endTransaction, timeoutMs.toLong())
            return resultApdu
        }
        return null
    }

    open val nfcSession: ApduReaderSession
        get() = createProcessor(mobileKeys, this, SessionHandle.DEFAULT)

    open val mobileKeys: MobileKeys
        get() {
            val mobileKeysApi = MobileKeysApi.getInstance()
            return mobileKeysApi.mobileKeys
        }

    open fun canAttemptNfc(): Boolean {
        return hasPersonalizedKeys() && isNfcAttemptAllowed() && (isScreenOn(applicationContext) || shouldAttemptNfcWithScreenOff())
    }

    private fun shouldAttemptNfcWithScreenOff(): Boolean {
        return nfcParameters.attemptNfcWithScreenOff()
    }

    private fun hasPersonalizedKeys(): Boolean {
        try {
            return mobileKeys.getEndpointInfo().isPersonalized && !mobileKeys.listMobileKeys().isEmpty()
        } catch (e: Exception) {
            // Any failure counts as not personalized
        }
        return false
    }

    private fun isNfcAttemptAllowed(): Boolean {
        return nfcParameters.attemptNfcPredicate().attemptNfc()
    }

    private fun endTransaction() {
        // Cleanup runs only if releaseAt succeeds. The delay is 0 while the counter is below the
        // required count, otherwise the back-off.
        if (sdkStatus.releaseAt(this, nextDelay)) {
            handler.removeCallbacksAndMessages(null)
            session.close()
            // With 1 of 2 transactions done, a reset runs after 750 ms unless a new transaction
            // cancels it; at 2 of 2 the counter returns to 0 at once.
            if (transactionCount != numRequiredTransactions) {
                retryHandler.postDelayed(this::resetAndReschedule, RETRY_DELAY_MS)
            } else {
                transactionCount = TRANS_NOT_INITIALIZED
            }
        }
    }

    override val state: Any?
        get() {
            return if (transactionCount == numRequiredTransactions) {
                createClosedEvent(deactivationReason)
            } else {
                null
            }
        }
    override val registry: EventBus
        get() = EventBus.getInstance(this)

    override fun sendCommand(apduCommand2: ApduCommand2) {
        if (transactionCount == numRequiredTransactions) {
            apduCommand2.open()
        }
    }

    override val identifier: String
        get() = StringCipher.decode(
            "",
            (PrimaryCipherKey.value() xor 0xba093e07.toInt()).toChar(),
            (SecondaryCipherKey.value() xor 0x4cdef9a4).toChar()
        )

    override val result: Any?
        get() = if (transactionCount == TRANS_INITIALIZED) {
            createOpenedEvent()
        } else {
            null
        }

    override fun onStatus(statusWord: StatusWord): Any? {
        val connectionInfoType = ReaderConnectionInfoType.fromStatusWord(statusWord)
        return createInfoEvent(connectionInfoType)
    }

    open val nfcParameters: NfcParameters
        get() {
            val mobileKeysApi = MobileKeysApi.getInstance()
            val readerConnectionController = mobileKeysApi.getReaderConnectionController()
            return readerConnectionController.getNfcParameters()
        }

    private fun resetAndReschedule() {
        // Abandons the partial sequence: opens a command on the SDK dispatcher, posts a closed
        // event and zeroes the counter.
        openKeySession().open()
        registry.post(createClosedEvent(deactivationReason))
        transactionCount = TRANS_NOT_INITIALIZED
        // Keeps the total wait equal to the back-off: with a 2000 ms back-off, the lock is held
        // for another 1250 ms after the 750 ms already spent.
        if (transactionBackOff > RETRY_DELAY_MS && sdkStatus.tryAcquire(this)) {
            val withDelay = transactionBackOff - RETRY_DELAY_MS
            sdkStatus.releaseAt(this, withDelay)
        }
    }

    private fun openKeySession(): ApduCommand2 {
        return ApduCommand2((mobileKeys as EventDispatcherProvider).eventDispatcher)
    }

    private val timeoutMs: Int
        get() {
            val timeout = nfcParameters.timeout()
            // A timeout of zero or less means the idle timer effectively never fires.
            return if (timeout > 0) timeout else Int.MAX_VALUE
        }
    private val transactionBackOff: Long
        get() = nfcParameters.transactionBackOff()
    private val numRequiredTransactions: Int
        get() = nfcParameters.numberOfNfcTransactionsNeeded()
    private val nextDelay: Long
        get() = if (transactionCount < numRequiredTransactions) 0L else transactionBackOff
    private val sdkStatus: SdkStatus
        get() = (mobileKeys as MobileKeysImpl).getSdkStatus()
    private lateinit var session: ApduReaderSession

    companion object {
        private const val RETRY_DELAY_MS = 750L
        private const val TRANS_NOT_INITIALIZED = 0
        private const val TRANS_INITIALIZED = 1
        private var transactionCount = TRANS_NOT_INITIALIZED
        private val retryHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }
}
