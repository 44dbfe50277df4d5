/*
 * Drives the phone's BLE peripheral side of a reader session. It reacts to Bluetooth state
 * changes, opens a ReaderSession2 when a central reader connects, feeds EOT, fragment, timeout,
 * state and disconnect callbacks into that session's BleSessionReport, and posts opened, closed
 * and failed connection events to the EventBus. Starting and tearing down a scan are never done
 * inline: startScanWith, scheduleScan and stopScan post ReaderScanTask or TeardownRunner onto the
 * looper thread, and the startPending and stopPending flags mark such a posted task. Most of the
 * private state, including the lateinit advertiser, bleConnectionConfig and apduCommand, is set
 * only through the companion's static setters, so those setters must run before any callback that
 * reads these fields.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.Device
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * One object receives the session, reader-connection, Bluetooth-state, advertiser and connectivity
 * callbacks, so they all share the same current session and configuration; only the constructor
 * dependencies are fixed for its lifetime.
 */
class BleSessionController(
    private val looperThread: LooperThread,
    private val deviceRegistry: DeviceRegistry,
    private val sessionFactory: SessionStarter,
    private val apduStep: SeosReaderSession,
    private val sessionCallback: TaskScheduler.SessionCallback
) : SessionListener, ReaderConnectionListener, BluetoothStateChangeReceiver.BluetoothStateChangedListener, PeripheralAdvertiser.Listener, ConnectivityReceiver.Listener, ServerSettings {

    private val logger: Logger = LoggerFactory.getLogger(BleSessionController::class.java)!!

    /**
     * Null until connectReader succeeds; the EOT, fragment, state and disconnect callbacks do
     * nothing while it is null, and a new connection replaces it without checking the old one.
     */
    private var readerSession: ReaderSession2? = null
    /**
     * When true, a disconnect of the current session's own device posts another teardown through
     * scheduleScan; only the companion setter changes it.
     */
    private var restartScan: Boolean = false
    /**
     * Set by stopScan only while the looper is running and cleared only by the companion setter;
     * while true, runWhenReady will not restart advertising.
     */
    private var stopPending: Boolean = false
    /**
     * Set by startScanWith only while the looper is running and cleared only by the companion
     * setter.
     */
    private var startPending: Boolean = false
    /**
     * Passed to apduCommand.execute after every EOT; it is written only by setSignalTimestamp.
     */
    private var timeoutMillis: Long = 0L

    private lateinit var bleConnectionConfig: BleConnectionConfig
    /**
     * Used for the EventBus lookup and the NFC HCE check; stays null until setContext runs,
     * because startScanWith does not store its own context argument.
     */
    private var context: Context? = null
    private lateinit var apduCommand: ApduCommand2
    private var gattSession: AbstractGattSession? = null

    /**
     * Its bluetoothMode chooses the branch in the Bluetooth, enhanced-tap and reader-ready
     * callbacks; while it is null those callbacks do nothing, but connectReader dereferences it
     * with !! when the device is not cached.
     */
    private var scanConfiguration: ScanConfiguration? = null

    private lateinit var advertiser: PeripheralAdvertiser

    /** The advertiser, under the names the compiler-made references use (they declare it a vault [Payload], so untyped). */
    var listenerFactory: Any
        get() = advertiser
        set(value) {
            // Any value that is not a PeripheralAdvertiser fails this cast with
            // ClassCastException, and the field is left unchanged.
            advertiser = value as PeripheralAdvertiser
        }

    /**
     * A second alias for the same advertiser field; reading it before any setter has run throws
     * UninitializedPropertyAccessException.
     */
    var bleScannerOrThrow: Any
        get() = advertiser
        set(value) {
            advertiser = value as PeripheralAdvertiser
        }
    /**
     * Only the companion accessors read or write this; scheduleScan hands its own onDone straight
     * to TeardownRunner and does not store it here.
     */
    private var onDone: (() -> Unit)? = null

    private var bluetoothReceiver: BluetoothStateChangeReceiver? = null
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Looks the instance up from the MobileKeysApi singleton on every call rather than caching it.
     */
    private fun mobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().getMobileKeys()
    }

    /**
     * Safe cast, so this returns null when the MobileKeys instance does not implement
     * EventDispatcherProvider.
     */
    private fun eventDispatcherProviderOrNull(): EventDispatcherProvider? {
        return mobileKeys() as? EventDispatcherProvider
    }

    /**
     * Hard cast: it throws ClassCastException if the instance is not MobileKeysImpl. The returned
     * status acts as the BLE lock through tryAcquire, release and isHeldBy.
     */
    private fun sdkStatus(): SdkStatus {
        return (mobileKeys() as MobileKeysImpl).getSdkStatus()
    }

    private fun nfcParameters(): NfcParameters {
        return MobileKeysApi.getInstance().getReaderConnectionController().getNfcParameters()
    }

    /**
     * A null cache or device list gives false. Example: devices A (enhanced, NFC preferred) and B
     * (not enhanced) filter to [A], so the result is true; if no device supports enhanced tap,
     * all() on the empty list also gives true.
     */
    private fun isNfcTapReaderAvailable(): Boolean {
        val cache = sessionCallback.scanCache
        if (cache == null) return false
        val devices = cache.deviceList
        if (devices != null) {
            // Every reader that supports enhanced tap has to prefer NFC tap
            val supportsEnhancedTap = devices.filter { it.isEnhancedTapSupported }
            return supportsEnhancedTap.all { it.isNfcTapPreferred }
        }
        return false
    }

    private fun isNfcAttemptAllowed(): Boolean {
        return nfcParameters().attemptNfcPredicate().attemptNfc()
    }

    /**
     * Unlike stopScan, this does not set stopPending, so a later runWhenReady may still advertise.
     */
    fun scheduleScan(onDone: (() -> Unit)? = null) {
        looperThread.postTask(TeardownRunner(this, onDone))
    }

    /**
     * The teardown task is posted even when the looper is shut down; only the flag is skipped in
     * that case.
     */
    fun stopScan() {
        if (!looperThread.isShutdown) {
            stopPending = true
        }
        looperThread.postTask(TeardownRunner(this, null))
    }

    /**
     * Only PERIPHERAL mode reacts: it re-enables the GATT session and restarts advertising. The
     * isInitialized check avoids an exception before the advertiser has been set.
     */
    override fun onBluetoothEnabled() {
        scanConfiguration?.let { config ->
            if (config.bluetoothMode() == BluetoothMode.PERIPHERAL) {
                gattSession?.setEnabled(true)
                if (::advertiser.isInitialized) {
                    advertiser.startAdvertising()
                }
            }
        }
    }

    /**
     * DUAL mode posts a teardown; PERIPHERAL mode disables the GATT session and cancels
     * advertising; any other mode, or a null configuration, does nothing.
     */
    override fun onBluetoothDisabling() {
        scanConfiguration?.let { config ->
            if (config.bluetoothMode() == BluetoothMode.DUAL) {
                scheduleScan()
            } else if (config.bluetoothMode() == BluetoothMode.PERIPHERAL) {
                gattSession?.setEnabled(false)
                if (::advertiser.isInitialized) {
                    advertiser.cancel()
                }
            }
        }
    }

    override fun onBluetoothDisabled() {
    }

    override fun onSessionStarted() {
    }

    override fun onSessionEnded() {
    }

    /**
     * Order: the report records the EOT, then a closed event (SUCCESS) or a failed event (any
     * other status) is posted, and last apduCommand runs with the same report and timeoutMillis.
     */
    override fun onEotReceived(response: ByteArray) {
        readerSession?.let { session ->
            val eot = EotPacket(response)
            session.report.onEotReceived(eot)
            if (eot.status() == OpeningStatus.SUCCESS) {
                onReaderConnectionClosed(session.action.reader(), OpeningResult(eot.status(), eot.result(), session.action.openingType()))
            } else {
                onReaderConnectionFailed(session.action.reader(), session.action.openingType(), eot.status())
            }
            apduCommand.execute(session.report, timeoutMillis)
        }
    }

    override fun onFragmentReceived(fragment: ByteArray) {
        readerSession?.report?.fragmentReceived(fragment)
    }

    override fun onSendingFragment(fragment: ByteArray) {
        readerSession?.report?.sendingFragment(fragment)
    }

    /**
     * Outside DUAL mode, including a null configuration, every address is allowed. In DUAL mode an
     * address missing from the scan cache, or a device without enhanced tap support, gives false.
     */
    override fun isEnhancedTapAllowed(address: String): Boolean {
        return when (scanConfiguration?.bluetoothMode()) {
            BluetoothMode.DUAL -> sessionCallback.scanCache?.findDeviceByAddress(address)?.isEnhancedTapSupported == true
            else -> true
        }
    }

    /**
     * DisconnectHandler runs for every disconnect, even with no session. The identity check (===)
     * means only the exact device object of the current session releases the SDK lock and can
     * trigger a rescan; other devices are only reported.
     */
    override fun onSessionDisconnected(device: DeviceInfo?, reason: SessionState) {
        DisconnectHandler.handleDisconnect(device)
        readerSession?.let { session ->
            session.report.onDisconnect(reason)
            if (device === session.device) {
                sdkStatus().release(device)
                if (restartScan) {
                    scheduleScan()
                }
            }
        }
    }

    override fun onEotSent() {
    }

    /**
     * The GATT session is disabled first. With no current session, the failed event is still
     * posted with TIMED_OUT but with a null reader and opening type.
     */
    override fun onTimeout(reason: TimeoutSource, now: Long) {
        gattSession?.setEnabled(false)
        readerSession?.report?.onTimeout(reason)
        onReaderConnectionFailed(
            readerSession?.action?.reader(),
            readerSession?.action?.openingType(),
            OpeningStatus.TIMED_OUT
        )
    }

    override fun onEotFragment(now: Int) {
    }

    override fun onSessionStateChanged(state: SessionState) {
        readerSession?.let { session ->
            if (state == SessionState.CLOSED) {
                session.report.onClose()
            } else {
                val label = state.name.lowercase(Locale.getDefault()).replace('_', ' ')
                    .replaceFirstChar { it.uppercase() }
                session.report.logEvent(
                    ObfuscatedStrings.decode(
                        "",
                        (StringKeyTable.key() xor 0x4cdef922).toChar(),
                        (StringSeedTable.seed() xor 0x980404cf.toInt()).toChar()
                    ) + label
                )
            }
        }
    }

    override fun onSessionClosed() {
    }

    override fun onTransportIdle() {
    }

    /**
     * Returns null, with no other effect, when the SDK lock cannot be taken for this device.
     * Otherwise it reuses the cached candidate for the address or builds one with a new session
     * and signal filter, replaces readerSession, notifies apduCommand, posts the opened event and
     * then creates the transport.
     */
    override fun connectReader(device: DeviceInfo): BleTransport? {
        if (!sdkStatus().tryAcquire(device)) {
            return null
        }
        val candidate = sessionCallback.scanCache?.findDeviceByAddress(device.address()) ?: ReaderCandidate(
            device.address(),
            device.getName(),
            bleConnectionConfig.createSession(),
            scanConfiguration!!.readerScanningParams.signalFilterCreator.createFilter(device.address())
        )
        val openTrigger = OpeningTriggerAction.openReader(candidate, OpeningType.PROXIMITY_ENHANCED)
        readerSession = ReaderSession2(
            device,
            openTrigger,
            BleSessionReport(openTrigger)
        )
        apduCommand.notifyConnected()
        device.address()
        onReaderConnectionOpened(openTrigger.reader(), openTrigger.openingType())
        return sessionFactory.create(bleConnectionConfig, this, looperThread, apduStep)
    }

    override fun onStart() {
    }

    override fun onScanStopped() {
    }

    override fun onScanStarted() {
    }

    override fun onScanCompleted() {
    }

    override fun onScanReset() {
    }

    /**
     * A teardown is posted only when all four checks pass in order: DUAL mode, NFC HCE enabled,
     * the NFC attempt predicate allows it, and every enhanced-tap reader in the cache prefers NFC
     * tap.
     */
    override fun onReaderReady() {
        scanConfiguration?.let { config ->
            if (config.bluetoothMode() == BluetoothMode.DUAL &&
                NfcSupportHelper.isNfcHceEnabled(context) &&
                isNfcAttemptAllowed() &&
                isNfcTapReaderAvailable()
            ) {
                scheduleScan()
            }
        }
    }

    fun isStopPending(): Boolean = stopPending

    /**
     * Releases the GATT session and stops the advertiser, but leaves readerSession and both
     * pending flags as they are.
     */
    fun stopAll() {
        gattSession?.release()
        if (::advertiser.isInitialized) {
            advertiser.stop()
        }
    }

    /**
     * False while no advertiser has been set, so callers cannot tell "not yet set" apart from
     * "busy".
     */
    fun isIdle(): Boolean {
        return ::advertiser.isInitialized && advertiser.isIdle()
    }

    fun isStartPending(): Boolean = startPending

    /** Advertises again once it may (Bluetooth on, nothing stopping it). */
    fun runWhenReady() {
        if (::advertiser.isInitialized && !stopPending) {
            advertiser.startAdvertising()
        }
    }

    fun pause() {
        if (::advertiser.isInitialized) {
            advertiser.cancel()
        }
    }

    /** Connectivity does not change the peripheral role. */
    override fun onConnected() {
    }

    override fun onDisconnected() {
    }

    /**
     * The context passed here only reaches ReaderScanTask; the field read by the event methods
     * changes only through setContext.
     */
    fun startScanWith(context: android.content.Context, scanConfiguration: ScanConfiguration) {
        if (!looperThread.isShutdown) {
            startPending = true
        }
        looperThread.postTask(ReaderScanTask(this, context, scanConfiguration))
    }

    /**
     * All three event methods look up the bus with the stored context, which is null until
     * setContext has run.
     */
    override fun onReaderConnectionClosed(reader: Reader?, result: OpeningResult) {
        EventBus.getInstance(context).post(ConnectionEvent.closed(reader, result))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus) {
        EventBus.getInstance(context).post(ConnectionEvent.failed(reader, openingType, openingStatus))
    }

    override fun onReaderConnectionOpened(reader: Reader, openingType: OpeningType) {
        EventBus.getInstance(context).post(ConnectionEvent.opened(reader, openingType))
    }

    companion object {
        @JvmStatic
        fun getLog(controller: BleSessionController): Logger = controller.logger

        @JvmStatic
        fun getConnectivityReceiver(controller: BleSessionController): ConnectivityReceiver? = controller.connectivityReceiver

        @JvmStatic
        fun getBluetoothReceiver(controller: BleSessionController): BluetoothStateChangeReceiver? = controller.bluetoothReceiver

        @JvmStatic
        fun getCurrentSession(controller: BleSessionController): PeripheralConnection? = controller.readerSession

        @JvmStatic
        fun setCurrentSession(controller: BleSessionController, session: Nothing?) {
            controller.readerSession = session
        }

        /** The current session's central while it still holds the SDK's BLE lock. */
        @JvmStatic
        fun getSessionKeys(controller: BleSessionController): Set<Any> =
            controller.readerSession?.device?.takeIf { controller.sdkStatus().isHeldBy(it) }?.let { setOf(it) } ?: emptySet()

        /** Whether the teardown waits for the current session to end ([onSessionDisconnected] runs it again). */
        @JvmStatic
        fun isPendingConnect(controller: BleSessionController): Boolean = controller.restartScan

        @JvmStatic
        fun setPendingConnect(controller: BleSessionController, pending: Boolean) {
            controller.restartScan = pending
        }

        @JvmStatic
        fun getPendingAction(controller: BleSessionController): (() -> Unit)? = controller.onDone

        @JvmStatic
        fun setPendingAction(controller: BleSessionController, action: (() -> Unit)?) {
            controller.onDone = action
        }

        @JvmStatic
        fun setStopPending(controller: BleSessionController, stopping: Boolean) {
            controller.stopPending = stopping
        }

        @JvmStatic
        fun getBleScanner(controller: BleSessionController): PeripheralAdvertiser? =
            if (controller::advertiser.isInitialized) controller.advertiser else null

        /**
         * Throws UninitializedPropertyAccessException when no advertiser has been set, whereas
         * getBleScanner returns null in that case.
         */
        @JvmStatic
        fun getBleScannerOrThrow(controller: BleSessionController): PeripheralAdvertiser = controller.advertiser

        /**
         * Returns the GATT session field, not the PeripheralAdvertiser, and may return null.
         */
        @JvmStatic
        fun getAdvertiserOrThrow(controller: BleSessionController): AbstractGattSession? = controller.gattSession

        @JvmStatic
        fun setSignalTimestamp(controller: BleSessionController, timestamp: Long) {
            controller.timeoutMillis = timestamp
        }

        @JvmStatic
        fun setContext(controller: BleSessionController, context: Context) {
            controller.context = context
        }

        @JvmStatic
        fun setStartPending(controller: BleSessionController, pending: Boolean) {
            controller.startPending = pending
        }

        @JvmStatic
        fun setScanConfiguration(controller: BleSessionController, configuration: ScanConfiguration) {
            controller.scanConfiguration = configuration
        }

        @JvmStatic
        fun getBleConnectionConfig(controller: BleSessionController): BleConnectionConfig = controller.bleConnectionConfig

        @JvmStatic
        fun setBleConnectionConfig(controller: BleSessionController, config: BleConnectionConfig) {
            controller.bleConnectionConfig = config
        }

        /**
         * Returns the same advertiser field as getBleScannerOrThrow and throws in the same way
         * when it is unset.
         */
        @JvmStatic
        fun getBufferLock(controller: BleSessionController): PeripheralAdvertiser = controller.advertiser

        @JvmStatic
        fun setListenerFactory(controller: BleSessionController, advertiser: PeripheralAdvertiser) {
            controller.advertiser = advertiser
        }

        @JvmStatic
        fun getLooperThread(controller: BleSessionController): LooperThread = controller.looperThread

        @JvmStatic
        fun getEventDispatcherProvider(controller: BleSessionController): EventDispatcherProvider? = controller.eventDispatcherProviderOrNull()

        @JvmStatic
        fun setApduCommand(controller: BleSessionController, command: ApduCommand2) {
            controller.apduCommand = command
        }

        @JvmStatic
        fun getSessionFactory(controller: BleSessionController): SessionStarter = controller.sessionFactory

        @JvmStatic
        fun setAdvertiser(controller: BleSessionController, server: AbstractGattSession?) {
            controller.gattSession = server
        }

        @JvmStatic
        fun setConnectivityReceiver(controller: BleSessionController, receiver: ConnectivityReceiver) {
            controller.connectivityReceiver = receiver
        }

        @JvmStatic
        fun setBluetoothReceiver(controller: BleSessionController, receiver: BluetoothStateChangeReceiver) {
            controller.bluetoothReceiver = receiver
        }
    }

    /** A central's session on the phone's GATT server, known by its central. */
    interface PeripheralConnection {
        fun getSessionKey(): Any
    }

    /**
     * Equality covers the device, action and report; the session key is the device alone, which is
     * the same object that getSessionKeys checks against the SDK lock.
     */
    private data class ReaderSession2(
        val device: Device,
        val action: OpeningTriggerAction,
        val report: BleSessionReport
    ) : PeripheralConnection {
        override fun getSessionKey(): Any = device
    }
}
