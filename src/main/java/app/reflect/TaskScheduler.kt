/*
 * Coordinates a central and a peripheral Bluetooth controller according to the Bluetooth mode held
 * by the scan configuration. updateHandlers builds the controllers, and connect, applyMode and
 * stopMode drive them. Screen on and off events, connection changes and Bluetooth-ready callbacks
 * act on the peripheral controller only in DUAL mode, where the NFC host card emulation settings
 * decide whether its scan is started and stopped or left alone. Both controllers share one Holder
 * that points at the central controller, so the peripheral controller can read its reader cache.
 * connect takes one semaphore permit per role before handing work to each controller.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import java.util.concurrent.Semaphore

/**
 * The two handlers stay null until updateHandlers builds them, so each callback checks for null
 * before using them.
 */
class TaskScheduler(

    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    val looperThread: LooperThread,
    private val mobileKeys: MobileKeys

) : ScanLifecycle, ModeNotifier.ModeListener, ScreenOnOffReceiver.ScreenOnOffListener {

    /**
     * Made once and passed to every controller built here, so replacing a controller keeps the
     * same shared Holder.
     */
    private var holder = Holder()
    /**
     * Set only when a peripheral controller is built in DUAL mode, and unregistered at the start
     * of connect.
     */
    private var screenReceiver: ScreenOnOffReceiver? = null
    var centralHandler: BluetoothModeState? = null
    var peripheralHandler: BleSessionController? = null

    override fun onScreenOff() {
        val mode = bluetoothMode()
        if (mode == BluetoothMode.DUAL
            && peripheralHandler != null
            && centralHandler != null
        ) {
            // Acts only when no stop is pending, NFC host card emulation is enabled and allowed,
            // and NFC is not allowed with the screen off, so turning the screen off matters only
            // when NFC cannot run without it.
            if (!peripheralHandler!!.isStopPending()
                && NfcSupportHelper.isNfcHceEnabled(context)
                && isNfcAllowed()
                && !isNfcWithScreenOffAllowed()
            ) {
                // When the central controller is active, the peripheral scan is started unless a
                // start is pending, then stopped unless the controller is idle.
                if (centralHandler!!.isActive) {
                    if (!peripheralHandler!!.isStartPending()) {
                        peripheralHandler?.let { it.startScanWith(context, scanConfiguration) }
                    }
                    if (!peripheralHandler!!.isIdle()) {
                        peripheralHandler!!.stopScan()
                    }
                }
            }
        }
    }

    /**
     * Unlike onScreenOff, this does not check for a pending stop before asking the peripheral
     * controller to run when ready.
     */
    override fun onScreenOn() {
        val mode = bluetoothMode()
        if (mode == BluetoothMode.DUAL && peripheralHandler != null) {
            if (NfcSupportHelper.isNfcHceEnabled(context)
                && isNfcAllowed()
            ) {
                peripheralHandler?.runWhenReady()
            }
        }
    }

    override fun onConnectionStateChanged() {
        val mode = bluetoothMode()
        if (mode == BluetoothMode.DUAL && peripheralHandler != null) {
            if (!peripheralHandler!!.isStopPending()) {
                if (NfcSupportHelper.isNfcHceEnabled(context)
                    && isNfcAllowed()
                ) {
                    // Example: NFC is enabled and allowed, screen-off NFC is not allowed, and the
                    // screen is off, so the code falls through to the start and stop below. With
                    // the screen on, it returns instead.
                    if (isNfcWithScreenOffAllowed() || isScreenOn(context)) {
                        return
                    }
                }
                if (!peripheralHandler!!.isStartPending()) {
                    peripheralHandler?.let { it.startScanWith(context, scanConfiguration) }
                }
                if (!peripheralHandler!!.isIdle()) {
                    peripheralHandler?.let { it.stopScan() }
                }
            }
        }
    }

    override fun onNfcDisabled() {
    }

    override fun onReset() {
    }

    /**
     * Fetched through the API singleton on every call rather than stored in a field.
     */
    fun getNfcParameters(): NfcParameters = MobileKeysApi.getInstance().readerConnectionController.nfcParameters

    fun connect(
        mode: BluetoothMode = bluetoothMode(),
        initialize: Boolean = true,
        onReady: (() -> Unit)? = null
    ) {
        // Any earlier screen receiver is unregistered first, because updateHandlers registers a
        // new one for DUAL mode.
        screenReceiver?.let { it.unRegister() }

        // Passing initialize as false skips this configuration call, as onModeChanged does when
        // leaving DUAL for CENTRAL.
        if (initialize) scanConfiguration.Љ0409ЉЉ0409Љ0409()

        // One permit for each role the mode uses
        val totalWork = listOf(mode.peripheral, mode.central).count { it }
        // A mode with both roles gives two permits and a single-role mode gives one. A role whose
        // handler is null leaves its permit unacquired.
        val semaphore = Semaphore(totalWork)

        if (mode.central && centralHandler != null) {
            // This acquire cannot block, because the permit count equals the number of roles
            // checked below and each role acquires at most once.
            semaphore.acquire()
            centralHandler?.connectReader(SemaphoreReleaser(semaphore))
        }
        if (mode.peripheral && peripheralHandler != null) {
            semaphore.acquire()
            peripheralHandler?.scheduleScan(SemaphoreReleaser2(semaphore))
        }
        // The callback is wrapped with the semaphore and permit count and handed to
        // runInBackground.
        if (onReady != null) {
            runInBackground(PermitRunnable(this, semaphore, totalWork, onReady))
        }
    }

    override fun onModeChanged(
        previousMode: BluetoothMode,
        currentMode: BluetoothMode
    ) {
        // An unchanged mode needs nothing rebuilt.
        if (previousMode == currentMode)
            return
        // Going from CENTRAL to DUAL keeps the central controller, adds a peripheral one and posts
        // its start to the looper thread.
        if (previousMode == BluetoothMode.CENTRAL && currentMode == BluetoothMode.DUAL) {
            updateHandlers(BluetoothMode.PERIPHERAL)
            looperThread.postTask(PeripheralStarter(this))
        } else if (previousMode == BluetoothMode.DUAL && currentMode == BluetoothMode.CENTRAL) {
            connect(BluetoothMode.PERIPHERAL, false, null)
        } else {
            connect(previousMode)
            refreshMode()
            reapplyMode()
        }
    }

    fun applyMode(
        mode: BluetoothMode
    ) {
        if (mode.central) {
            centralHandler?.let { it.startScan(context, scanConfiguration) }
        }
        if (mode.peripheral) {
            // The peripheral scan starts here only for PERIPHERAL. In a mode with both roles, it
            // is left to the callbacks that call runWhenReady, such as onCentralStarted.
            when (mode) {
                BluetoothMode.PERIPHERAL -> {
                    peripheralHandler?.let { it.startScanWith(context, scanConfiguration) }
                }
                else -> {}
            }
        }
    }

    override fun onBluetoothReady() {
        val mode = bluetoothMode()
        if (mode == BluetoothMode.DUAL && peripheralHandler != null) {
            // A peripheral controller waiting on a pending stop is told to run once Bluetooth is
            // ready.
            if (peripheralHandler!!.isStopPending()) {
                peripheralHandler!!.runWhenReady()
            }
        }
    }

    fun createPeripheralHandler(
        looperThread: LooperThread,
        mobileKeys: MobileKeys
    ): BleSessionController {
        // Each call builds a new controller with its own DeviceRegistry and session, sharing only
        // the looper thread and the holder.
        val settings = DeviceRegistry()
        return BleSessionController(
            looperThread,
            settings,
            WakeFlag(false),
            SeosReaderSession(mobileKeys, SessionHandle.DEFAULT),
            holder
        )
    }

    fun stopMode(mode: BluetoothMode = bluetoothMode(), initialize: Boolean = true) {
        if (initialize) scanConfiguration.ЉЉЉЉ0409Љ0409(this)

        // The peripheral scan is stopped only when the mode has no central role, so with both
        // roles only the central side is stopped here.
        if (mode.central) {
            centralHandler?.let { it.stopScanning() }
        } else {
            peripheralHandler?.let { it.stopScan() }
        }
    }

    override fun onCentralStarted() {
        if (bluetoothMode().central) {
            centralHandler?.let { it.resume() }
        }
        if (bluetoothMode().peripheral && peripheralHandler != null) {
            // In DUAL mode the peripheral controller runs when ready. In any other mode with a
            // peripheral role it is paused.
            if (bluetoothMode() == BluetoothMode.DUAL) {
                peripheralHandler?.runWhenReady()
            } else {
                peripheralHandler?.pause()
            }
        }
    }

    override fun onPeripheralStopped() {
    }

    fun updateHandlers(mode: BluetoothMode) {
        if (mode.central) {
            centralHandler = createCentralHandler(looperThread, mobileKeys)
            // The holder points at the newest central controller, so every peripheral controller
            // sharing it sees that controller's reader cache.
            holder.value = centralHandler
        }
        if (mode.peripheral) {
            peripheralHandler = createPeripheralHandler(looperThread, mobileKeys)
            // This checks the configured mode, not the argument, so the PERIPHERAL call from
            // onModeChanged still registers a receiver when the configuration says DUAL.
            if (bluetoothMode() == BluetoothMode.DUAL) {
                val receiver = ScreenOnOffReceiver(this, context)
                receiver.register()
                screenReceiver = receiver
            }
        }
    }

    fun refreshMode() {
        val mode = bluetoothMode()
        updateHandlers(mode)
        // Handlers are built for the configured mode, then started through applyMode.
        applyMode(bluetoothMode())
    }

    fun createCentralHandler(
        looperThread: LooperThread,
        mobileKeys: MobileKeys
    ): BluetoothModeState {
        return BluetoothModeState(
            looperThread,
            this,
            ModeGate(),
            CentralSettings(),
            WakeFlag(false),
            SeosReaderSession(mobileKeys, SessionHandle.DEFAULT),
            holder
        )
    }

    fun reapplyMode() {
        val mode = bluetoothMode()
        // This stops the configured mode's scans with the configuration call enabled.
        stopMode(mode, true)
    }

    /** Shared by both controllers: the central one once it is made, whose reader cache the peripheral one reads. */
    data class Holder(var value: ModeCallback? = null) : SessionCallback {
        /**
         * Stays null until the held value is also a SessionCallback.
         */
        override val scanCache: ReaderFilter?
            get() = (value as? SessionCallback)?.scanCache
    }

    /** What the peripheral controller reads from the central one: its reader cache, once it scans. */
    interface SessionCallback {
        val scanCache: ReaderFilter?
    }

    private fun isNfcAllowed(): Boolean {
        // The current NFC parameters supply a predicate that decides whether an NFC attempt may be
        // made.
        val predicate = getNfcParameters().attemptNfcPredicate()
        return predicate.attemptNfc()
    }

    private fun isNfcWithScreenOffAllowed(): Boolean {
        return getNfcParameters().attemptNfcWithScreenOff()
    }

    private fun bluetoothMode() = scanConfiguration.bluetoothMode()

    companion object {
        // Static accessors let other code read and replace the controllers. getCentralHandler and
        // getCentralHandlerChecked return the same field.
        @JvmStatic
        fun getCentralHandler(manager: TaskScheduler): BluetoothModeState? = manager.centralHandler

        @JvmStatic
        fun getCentralHandlerChecked(manager: TaskScheduler): BluetoothModeState? = manager.centralHandler

        @JvmStatic
        fun getContext(manager: TaskScheduler): Context = manager.context

        /** The central controller, which the compiler-made references also read under this name. */
        @JvmStatic
        fun getPeripheralLock(manager: TaskScheduler): BluetoothModeState? = manager.centralHandler

        @JvmStatic
        fun resetCentralHandler(manager: TaskScheduler, handler: BluetoothModeState) {
            manager.centralHandler = handler
        }

        @JvmStatic
        fun getPeripheralHandler(manager: TaskScheduler): BleSessionController? = manager.peripheralHandler

        @JvmStatic
        fun setPeripheralHandler(manager: TaskScheduler, handler: BleSessionController) {
            manager.peripheralHandler = handler
        }
    }
}
