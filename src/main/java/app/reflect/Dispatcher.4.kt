package app.reflect

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent

// This file is one section of the Dispatcher class. It covers timeout handling, the
// no-readers and reader-disappeared callbacks, scan results, and the session component property.
// Members from other sections that this section uses:
//   private fun refreshScan()
//   private fun processOpeningTrigger(action: OpeningTriggerAction)
//   private fun isReaderBusy(reader: Reader): Boolean
//   private fun handleVisibilityEvent(o: Any)
//   fun onReaderConnectionFailed(reader: Reader?, type: OpeningType?, status: OpeningStatus)
//   fun openNetwork(reader: Reader, type: OpeningType, wanted: Boolean)
//   class ReaderSession2
class Dispatcher :
    ReaderProvider,
    BleScanner,
    ConnectionOptions,
    MobileKeysImpl2,
    ScanPolicy,
    ScanListener,
    ReaderConnectionListener {
    private var pendingAction: OpeningTriggerAction? = null
    lateinit var sessionComponent: ReaderSession2
    private lateinit var sessionReport: BleSessionReport
    private val listener: ScanPolicy = NoOpScanPolicy.INSTANCE

    // ─── GATT session callbacks ───────────────────────────────────

    override fun onGattError(readerEvent: ReaderEvent) {
        val event = ReaderVisibilityEvent.readerDisappeared(readerEvent as Reader)
        handleVisibilityEvent(event)
    }

    override fun onNoReadersInRange() {
        sessionComponent.mediator().noReadersInRange()
        sessionComponent.scanController().onNoReadersInRange()
        listener.onNoReadersInRange()
    }

    override fun onModeChanged(entry: ScanEntry) {
        // Ignore the entry while scanning is suspended, a reader is connected or BLE is off.
        if (sessionComponent.scanController().isSuspended()) return
        if (sessionComponent.isConnected()) return
        if (!BleSupportHelper.isBleEnabled(sessionComponent.context())) return
        val busy = sessionComponent.gattSession().isBusy()
        val reader = sessionComponent.scanSession().readerFor(entry)
        if (busy) return
        val handled = sessionComponent.mediator().onScanReceivedInternal(
            sessionComponent.context(),
            reader
        )
        val resultEvent = handled.session
        val action = handled.trigger
        if (resultEvent.isIn(ScanResultType.OPEN_READER, ScanResultType.OPEN_NETWORK)) {
            openNetwork(
                reader,
                action.openingType(),
                resultEvent == ScanResultType.OPEN_NETWORK
            )
        } else if (resultEvent == ScanResultType.FINISHED) {
            if (isReaderBusy(reader)) {
                sessionComponent.mediator().sessionFinished(
                    action.getReaderAddress(),
                    OpeningStatus.BUSY, action.openingType()
                )
            } else {
                processOpeningTrigger(action)
            }
        }
    }

    override fun onSessionTimeout(source: TimeoutSource, timeoutMillis: Long) {
        sessionReport.onTimeout(source)
        sessionComponent.gattSession().disconnect()
        sessionComponent.gattSession().close()
        val p = pendingAction
        onReaderConnectionFailed(p?.reader(), p?.openingType(), OpeningStatus.TIMED_OUT)
        refreshScan()
    }
}
