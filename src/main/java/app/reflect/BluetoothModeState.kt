/*
 * Coordinates BLE reader scanning and reader openings, and acts as the callback for the scanner,
 * the scan cache, the opening-trigger mediator and the GATT session. Scan entries arrive in
 * onModeChanged and are stored in the scan cache. The mediator's verdict then leads either to a
 * task on the executor or to processOpeningTrigger, which takes the SDK status lock, builds a
 * fresh session report and connects. Each way a session ends (EOT packet, state change, timeout)
 * updates that report, tells apduCommand and the mediator, and posts a ConnectionEvent on the
 * EventBus. sessionComponent is filled in by setSession after ScanStarter runs, so most members
 * need startScan to have completed first.
 */
package app.reflect

import android.content.Context
import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import java.util.LinkedList
import kotlin.jvm.functions.Function0
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/*
 * The central-mode controller: scanning, reader sessions and their connection flow, opening-trigger
 * handling, timeouts and event posting.
 */
class BluetoothModeState(
    private val looperThread: LooperThread,
    private val state: TaskScheduler,
    val gattOpener: ModeGate,
    val scannerFor: CentralSettings,
    private val sessionStarter: SessionStarter,
    private val scanFilter: SeosReaderSession,
    private val holder: TaskScheduler.Holder
) : BleScanner, ReaderProvider, ReaderOpener, ScanLifecycle, ScanningModeSwitcher, ConnectionListener,
    ReaderConnectionListener, ModeCallback, TaskScheduler.SessionCallback, ScanCycleCallback, ScanListener, ReaderRangeCallback,
    ScanPolicy, ConnectionOptions, MobileKeysImpl2, ScanStateListener,
    ReaderCallback, FragmentSender {

    private var openingType: OpeningType? = null
    /**
     * The trigger of the connection in progress. It is set only after gattSession.connect
     * succeeds, and the end-of-session callbacks read its reader, address and opening type. Before
     * any connection it is null, so their events carry null reader and type.
     */
    private var pendingAction: OpeningTriggerAction? = null
    private lateinit var bleSession: BleSession
    private var canceled = false
    /**
     * Replaced by processOpeningTrigger on every attempt. Callbacks that touch it before the first
     * attempt throw UninitializedPropertyAccessException.
     */
    private lateinit var sessionReport: BleSessionReport
    private lateinit var closeListener: CloseListener
    private var queue: LinkedList<OpeningTriggerAction> = LinkedList()
    /**
     * Runs ScanStarter, both open tasks and ConnectionCheckTask, and is also handed to each new
     * session by processOpeningTrigger.
     */
    private val executor: SessionExecutor = SessionExecutor()
    /**
     * Passed with every report to apduCommand.execute; no code in this class assigns it, so it
     * stays 0.
     */
    private var sessionId: Long = 0
    /**
     * Reachable from outside only through the companion's getEventLog.
     */
    private val notifier: BleScannerNotifier = BleScannerNotifier()
    private val errorListener: BleScannerErrorListener = BleScannerErrorListener()

    /**
     * Starts as BACKGROUND until an implementer of ScanningModeSwitcher sets it.
     */
    override var scanningMode = ScanningMode.BACKGROUND

    /**
     * The order is: record the packet on the report, reset the session starter, hand the report to
     * apduCommand, tell the mediator, then post the event. Unlike the timeout and state-change
     * paths, this method does not call scheduleScan itself.
     */
    override fun onEotPacket(eotPacketData: ByteArray) {
        // Handle End of Transmission packet from reader, report close
        val packet = EotPacket(eotPacketData)
        sessionReport.onEotReceived(packet)
        sessionStarter.reset()
        sessionComponent.apduCommand.execute(sessionReport, sessionId)
        // The address and opening type come from pendingAction and are null when no connection was
        // recorded.
        sessionComponent.mediator.sessionFinished(pendingAction?.readerAddress, sessionReport.openingStatus, pendingAction?.openingType())

        // Report success as a closed connection, anything else as a failure
        if (packet.status() == OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(pendingAction?.reader(), OpeningResult(packet.status(), packet.statusDetail(), pendingAction?.openingType()))
        } else {
            onReaderConnectionFailed(pendingAction?.reader(), pendingAction?.openingType(), packet.status())
        }
    }

    /**
     * Every state change reaching here is treated as a communication failure, whatever newState
     * is.
     */
    override fun onSessionStateChanged(reader: ScanDevice?, newState: SessionState) {
        // Handle if session ended (disconnection, etc.) and report close
        val deviceAddress = getDeviceAddress(reader)
        // Status text for the closed session; computed but not used further
        val message = StringDecoder.decodeTwoKeys("",
            (FirstStringSeed.value() xor 0x980404fe.toInt()).toChar(),
            (SecondStringSeed.value() xor 0x4cdef9a6).toChar()) + deviceAddress +
            StringDecoder.decodeThreeKeys("",
                (FirstStringSeed.value() xor 0x9804049f.toInt()).toChar(),
                (FirstStringSeed.value() xor 0x9804042d.toInt()).toChar(),
                (ThirdStringSeed.value() xor 0xaa995510.toInt()).toChar()) + newState.name
        // reader must be a non-null Reader, or the cast throws before anything is reported.
        onReaderConnectionFailed(reader as Reader, pendingAction?.openingType(), OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        // The disconnect state is recorded before the close status, so the report sees them in
        // that order.
        sessionReport.onDisconnect(newState)

        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        sessionComponent.apduCommand.execute(sessionReport, sessionId)
        sessionComponent.mediator.sessionFinished(deviceAddress, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED, pendingAction?.openingType())
        // Releases the SDK lock and flips scanning as in the other end-of-session paths.
        scheduleScan()
    }

    /**
     * Asynchronous: the session is only built when ScanStarter runs, so isAvailable can still be
     * false right after this returns.
     */
    fun startScan(context: Context, scanConfiguration: ScanConfiguration) {
        executor.submit(ScanStarter(this, context, scanConfiguration))
    }

    /**
     * Linear search of the scan cache; an empty cache gives false.
     */
    fun hasEnhancedTapReader(): Boolean {
        for (reader in sessionComponent.scanSession.deviceList) {
            if (reader.isEnhancedTapSupported()) {
                return true
            }
        }
        return false
    }

    /**
     * Unlike stopScanning this has no initialization guard, so it throws if the session has not
     * been built yet.
     */
    override fun startScanning() {
        sessionComponent.baseScanner.requestStart()
        sessionComponent.mediator.start()
        EventBus.getInstance(sessionComponent.context).post(ScanStateEvent.scanningStarted())
    }

    override fun stopScanning() {
        // ScanStarter builds the session on the executor: before that there is no scan to stop
        if (!::sessionComponent.isInitialized) return
        sessionComponent.baseScanner.stop()
        sessionComponent.mediator.stop()
        EventBus.getInstance(sessionComponent.context).post(ScanStateEvent.scanningStopped())
    }

    fun getMobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().getMobileKeys()
    }

    /**
     * Records the connect code on the current report; the result is true in every case.
     */
    override fun onSessionStatus(scanDevice: ScanDevice, i: Int): Boolean {
        this.sessionReport.onConnect(i)
        return true
    }

    /**
     * Records the given state as a disconnect on the report and then reschedules scanning, the
     * same tail as the other session-ending paths.
     */
    override fun onSessionEstablished(
        scanDevice: ScanDevice?,
        sessionState: SessionState
    ) {
        val deviceAddress: String? = getDeviceAddress(scanDevice)
        // Session summary text; built but not used further.
        val s: String =
            u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                "",
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa9955bf.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebc.toInt()).toChar()
            ) + deviceAddress + u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B(
                "",
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995596.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093eaa.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebc.toInt()).toChar()
            ) + sessionState.name
        this.sessionReport.onDisconnect(sessionState)
        scheduleScan()
    }

    /**
     * The refresh fans out to the mediator first, then the scan cache, then the outside listener.
     */
    override fun refreshReaders() {
        sessionComponent.mediator.readersInRange()
        sessionComponent.scanner.refreshReaders()
        listener.refreshReaders()
    }

    override fun onScanCycleEnded() {
    }

    override fun onReaderConnecting(i: Int) {}

    override fun notifyListener() {
        this.listener.notifyListener()
    }

    fun getKeyService(): BleSessionHandle {
        // Assumes the MobileKeys instance also implements EventDispatcherProvider; otherwise the
        // cast throws.
        return (getMobileKeys() as EventDispatcherProvider).getSessionHandle()
    }

    fun createFilter(
        scanConfiguration: ScanConfiguration,
        taskQueue: TaskQueue,
        signalFilterCreator: SignalFilterCreator
    ): ReaderFilter {
        // This instance is passed twice, as both callbacks the filter needs.
        return ReaderFilter(scanConfiguration, taskQueue, this, this, signalFilterCreator)
    }

    override fun onDeviceUpdated(reader: ScanDevice) {
        // The scan device must be a Reader, since events are built from Reader.
        postEvent(ReaderVisibilityEvent.readerUpdated(reader as Reader))
    }

    override fun onDeviceFound(reader: ScanDevice) {
        postEvent(ReaderVisibilityEvent.readerAppeared(reader as Reader))
    }

    /**
     * Each incoming fragment is appended to the current session report.
     */
    override fun onFragmentReceived(data: ByteArray) {
        sessionReport.fragmentReceived(data)
    }

    override fun onSessionClosed(state: SessionState) {
        // Only CLOSED counts as a normal close. Every other state is logged with its name
        // reformatted: for a name "ABC", substring and lowercase give "A" + "bc" = "Abc" before
        // the replacement.
        if (state == SessionState.CLOSED) {
            sessionReport.onClose()
        } else {
            // Log the state name with its first letter capitalised and the rest lower case.
            sessionReport.logEvent(
                String.format(
                    StringDecoder.decode(
                        "",
                        (SaltMask.value() xor 0x980404b4.toInt()).toChar(),
                        (CharMask.value() xor 0xba093ed6.toInt()).toChar(),
                        (SaltMask.value() xor 0x980404cb.toInt()).toChar()
                    ),
                    state.name.substring(0, 1).uppercase() + state.name.lowercase().substring(1).replace(
                        StringDecoder.decode(
                            "",
                            (SaltMask.value() xor 0x980404e3.toInt()).toChar(),
                            (KeyMask.value() xor 0x4cdef92f).toChar(),
                            (0x4cdef9a7 xor KeyMask.value()).toChar()
                        ),
                        StringDecoder.decode(
                            "",
                            (KeyMask.value() xor 0x4cdef97e).toChar(),
                            (CharMask.value() xor 0xba093ed4.toInt()).toChar(),
                            (TextMask.value() xor 0xaa995512.toInt()).toChar()
                        )
                    )
                )
            )
        }
    }

    override fun onScanPolicyChanged() {
        listener.onScanPolicyChanged()
    }

    /**
     * The session check lets this be called before ScanStarter has built the session. The task is
     * posted whether or not scanning was suspended.
     */
    fun connectReader(block: () -> Unit) {
        // Suspend the current reader provider when the scheduler is not running.
        if (!looperThread.isRunning()) {
            if (::sessionComponent.isInitialized) {
                sessionComponent.baseScanner.setSuspended(true)
            }
        }
        looperThread.postTask(ReaderConnectTask(this, block))
    }

    fun updateLastSeen() {
        // The update runs on the looper thread, not on the caller's thread.
        looperThread.postTask(LastSeenUpdateTask(this))
    }

    override fun getReaderConnectionListener(): BluetoothModeState {
        return this
    }

    private var sessionReport2: BleSessionReport? = null
    /**
     * Written only through the companion's setLastSeenTime.
     */
    private var lastSeenTime: Long = 0
    /**
     * Changed only through the companion's setScanning. scheduleScan reads it to decide between
     * stopping and starting.
     */
    private var scanning: Boolean = false
    private var currentSession: TaskScheduler.Holder = holder
    /**
     * Read and replaced only through the companion accessors.
     */
    private var callback: Function0<Unit>? = null
    private val logger: Logger = LoggerFactory.getLogger(BluetoothModeState::class.java)!!

    /**
     * Releases the lock taken by tryAcquire in processOpeningTrigger, then toggles the scanner.
     * For example, with scanning false it calls startScanning, which posts scanningStarted.
     */
    private fun scheduleScan() {
        sdkStatus().release(this)

        if (scanning) {
            stopScanning()
        } else {
            startScanning()
        }
    }

    private fun sdkStatus(): SdkStatus {
        // Assumes the MobileKeys instance is a MobileKeysImpl; otherwise the cast throws.
        return (getMobileKeys() as MobileKeysImpl).sdkStatus

    }


    private fun shouldIgnoreReader(reader: Reader): Boolean {
        // A reader is ignored when the scan cache has no device with its address, for instance
        // after it expired from the cache.
        return !isReaderAccepted(reader)
    }


    /**
     * Static accessors, callable from Java, that read or change private state of a given instance
     * from code outside the class.
     */
    companion object {
        @JvmStatic
        fun stateOf(manager: BluetoothModeState): SdkStatus = manager.sdkStatus()

        @JvmStatic
        fun getLogger(manager: BluetoothModeState): Logger = manager.logger

        @JvmStatic
        fun setScanning(manager: BluetoothModeState, scanning: Boolean) {
            manager.scanning = scanning
        }

        @JvmStatic
        fun getCallback(manager: BluetoothModeState): Function0<Unit>? = manager.callback

        @JvmStatic
        fun setCallback(manager: BluetoothModeState, callback: Function0<Unit>?) {
            manager.callback = callback
        }

        @JvmStatic
        fun getEventLog(manager: BluetoothModeState): BleScannerNotifier = manager.notifier

        @JvmStatic
        fun setLastSeenTime(manager: BluetoothModeState, time: Long) {
            manager.lastSeenTime = time
        }

        /** Whether the reader was opened through its network address ([OpenReaderTask2] opens it over BLE otherwise). */
        @JvmStatic
        fun openNetworkReader(manager: BluetoothModeState, reader: Reader): Boolean = manager.openNetworkReader(reader)

        private val tag: String =
            StringDecoder.decodeName("", (CharKeyA.constantC xor 0xaa9955dd.toInt()).toChar(), (ConstantSourceB.constantA xor 0xba093ebf.toInt()).toChar())

    }

    private fun processOpeningTrigger(action: OpeningTriggerAction) {
        // Description of the trigger; the built text is not used further.
        StringBuilder(
            StringDecoder.decodeNameWide(
                "",
                (KeySeed.seed() xor 0x9804045e.toInt()).toChar(),
                (KeyMask.mask() xor 0xaa99556d.toInt()).toChar(),
                (KeyBase.base() xor 0xba093eba.toInt()).toChar()
            )
        ).append(
                action.action()
            ).append(
                StringDecoder.decodeNameWide(
                    "",
                    (KeyShift.shift() xor 0x4cdef9e5).toChar(),
                    (KeyBase.base() xor 0xba093e21.toInt()).toChar(),
                    (KeyBase.base() xor 0xba093ebc.toInt()).toChar()
                )
            ).append(
                action.openingType()
            ).toString()
        // When the lock is held elsewhere the attempt fails at once with BUSY. Nothing is released
        // because nothing was acquired.
        if (!sdkStatus().tryAcquire(this)) {
            onReaderConnectionFailed(action.reader(), action.openingType(), OpeningStatus.BUSY)
            return
        }
        val reader = action.reader()
        // A reader no longer in the scan cache is dropped without any event, but the lock just
        // taken is given back.
        if (shouldIgnoreReader(action.reader())) {
            sdkStatus().releaseAt(this)
            return
        }
        // Scanning is stopped before connecting only when the configuration asks for it.
        if (sessionComponent.configuration.connectingToReaderStopsScanning()) {
            sessionComponent.baseScanner.stop()
        }
        // The new report replaces the one from any earlier attempt, so callbacks of the new
        // session write to this one.
        this.sessionReport = BleSessionReport(action)
        // The session gets the configured connection parameters, this instance as its callback,
        // the shared executor and scanFilter.
        val session = sessionStarter.startSession(
            getScanConfiguration().getReaderConnectionParams(),
            this,
            executor,
            scanFilter,
        )
        // On a failed connect, the starter is reset and the lock released, and no failure event is
        // posted.
        if (!sessionComponent.gattSession.connect(reader, session)) {
            releaseSession()
            sdkStatus().releaseAt(this)
            return
        }
        // Recorded only after a successful connect, so end-of-session callbacks refer to this
        // trigger.
        this.pendingAction = action
        sessionComponent.apduCommand.notifyConnected()
        onReaderConnectionOpened(reader, action.openingType())
    }

    /**
     * The result depends only on the GATT session, namely whether it holds a Reader and is active,
     * not on the reader passed in.
     */
    private fun hasActiveReader(
        reader: Reader,
    ): Boolean {
        val device = sessionComponent.gattSession.device
        return (device as? Reader) != null
            && sessionComponent.gattSession.isActive()
    }

    private fun postEvent(
        component: Any,
    ) {
        // Events go to the EventBus instance for the session's context, so sessionComponent must
        // be set.
        EventBus.getInstance(
            sessionComponent.context
        ).post(
            component
        )
    }

    override val scanCache: ReaderFilter?
        get() = if (::sessionComponent.isInitialized) sessionComponent.scanSession else null

    override fun listReaders(): List<Reader> = sessionComponent.scanSession.deviceList

    override fun open(reader: Reader, openingType: OpeningType) {
        // Readers missing from the scan cache are skipped silently; the others are opened on the
        // executor.
        if (!shouldIgnoreReader(reader)) {
            executor.submit(OpenReaderTask(this, reader, openingType))
        }
    }

    override fun openNetwork(reader: Reader, openingType: OpeningType, forceConnection: Boolean) {
        // No scan-cache check here; forceConnection is passed straight to the task.
        executor.submit(OpenReaderTask2(this, forceConnection, reader, openingType))
    }

    private fun openNetworkReader(reader: Reader): Boolean {
        // The result is false unless the reader supports network opening and a network is
        // available. Otherwise the result of the synchronous open is returned.
        if( reader.isNetworkSupported ){
            if(NetworkTriggerHelper.isNetworkAvailable(sessionComponent.context)){
                // The URI is the scheme from resources, a fixed separator and the reader's network
                // address. The cast assumes the controller is a BleReaderConnection.
                return (MobileKeysApi.getInstance().readerConnectionController as BleReaderConnection).networkReaderController.openNetworkReaderSynchronous(
                    Uri.parse(
                        sessionComponent.context.getString(R.string.networkreaderscheme) +
                                StringDecoder.decodeNameWide("", (GammaSeed.value() xor 0x98040429.toInt()).toChar(), (AlphaSeed.value() xor 0xba093e42.toInt()).toChar(), (BetaSeed.value() xor 0xaa995516.toInt()).toChar()) + reader.networkAddress())
                )
            }
        }
        return false
    }

    override fun getScanConfiguration(): ScanConfiguration = sessionComponent.configuration

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType) {
        postEvent(ConnectionEvent.opened(reader, openingType))
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        postEvent(ConnectionEvent.closed(reader, openingResult))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus) {
        // The three connection callbacks only wrap their arguments in a ConnectionEvent and post
        // it.
        postEvent(ConnectionEvent.failed(reader, openingType, openingStatus))
    }

    /**
     * Set by setSession. Only stopScanning, connectReader, scanCache and isAvailable check whether
     * it is set; the other readers throw before then.
     */
    lateinit var sessionComponent: ReaderSession2
    /**
     * Starts as a no-op listener, so forwarding calls do nothing until one is assigned.
     */
    var listener: ModeListener = NoOpScanPolicy.INSTANCE

    // ─── GATT session callbacks ───────────────────────────────────

    override fun onDeviceLost(scanDevice: ScanDevice) {
        val event = ReaderVisibilityEvent.readerDisappeared(scanDevice as Reader)
        postEvent(event)
    }

    override fun onNoReadersInRange() {
        // The no-readers notice goes to the mediator, then the base scanner, then the outside
        // listener.
        sessionComponent.mediator.noReadersInRange()
        sessionComponent.baseScanner.onNoReadersInRange()
        listener.onNoReadersInRange()
    }

    override fun onModeChanged(entry: PooledBuffer) {
        // Ignore the entry while scanning is suspended, a reader is connected or BLE is off.
        if (sessionComponent.baseScanner.isSuspended()) return
        if (sessionComponent.gattSession.isActive()) return
        if (!BleSupportHelper.isBleEnabled(sessionComponent.context)) return
        val busy = sessionComponent.gattSession.isActive()
        // The entry is stored in the scan cache before the busy check, so the reader list stays
        // current even when no trigger is evaluated.
        val reader = sessionComponent.scanSession.upsertDevice(entry)
        if (busy) return
        // The mediator decides from the updated reader what to do, returning a result type and a
        // trigger.
        val handled = sessionComponent.mediator.onScanReceivedInternal(
            sessionComponent.context,
            reader
        )
        val resultType = handled.session
        val action = handled.trigger
        // OPEN_NETWORK sets forceConnection; OPEN_READER passes false. Any type other than these
        // and FINISHED is ignored.
        if (resultType.isIn(ScanResultType.OPEN_READER, ScanResultType.OPEN_NETWORK)) {
            openNetwork(
                reader,
                action.openingType(),
                resultType == ScanResultType.OPEN_NETWORK
            )
        } else if (resultType == ScanResultType.FINISHED) {
            // With a reader session already active, the mediator is told the trigger finished as
            // BUSY instead of starting a second connection.
            if (hasActiveReader(reader)) {
                sessionComponent.mediator.sessionFinished(
                    action.getReaderAddress(),
                    OpeningStatus.BUSY, action.openingType()
                )
            } else {
                processOpeningTrigger(action)
            }
        }
    }

    /**
     * The GATT session is destroyed before the failure is posted, then the lock is released and
     * scanning toggled.
     */
    override fun onSessionTimeout(source: TimeoutSource, timeoutMillis: Long) {
        sessionReport.onTimeout(source)
        sessionComponent.gattSession.destroy()
        val p = pendingAction
        onReaderConnectionFailed(p?.reader(), p?.openingType(), OpeningStatus.TIMED_OUT)
        scheduleScan()
    }

    /**
     * Throws if the session has not been set.
     */
    val isActive: Boolean
        get() = ScanController.readModeActive(sessionComponent.baseScanner)

    // Each outgoing fragment is recorded in the session report.
    override fun sendFragment(fragment: ByteArray) {
        sessionReport.sendingFragment(fragment)
    }

    /** The queue the central session's GATT connection and scan cache run on: the BLE looper. */
    val gattConfig: TaskQueue
        get() = looperThread

    /** Where the session's reader connections are reported. */
    val apduChannel: BleSessionHandle
        get() = getKeyService()

    /** Starts the scan once the session is set up; [attachLooper] runs it on the BLE looper. */
    val looper: ReaderSessionHost
        get() = ReaderSessionHost { ScanTask { startScanning() } }

    val handlerFor: BluetoothModeState
        get() = this

    fun attachLooper(task: ScanTask) {
        // Wraps the scan task so that it runs on the BLE looper thread.
        looperThread.postTask { task.execute() }
    }

    /** Takes the session [ScanStarter] built. */
    fun setSession(session: ReaderSession2) {
        sessionComponent = session
    }

    /** The central session is set up: tells the BLE manager. */
    fun notifyCentralStarted() {
        // Forwards to the scheduler's onCentralStarted.
        state.onCentralStarted()
    }

    fun resume() {
        // Requires the session to be set, like most accessors.
        sessionComponent.baseScanner.resume()
    }

    fun isScanning(): Boolean = scanning

    /**
     * ReaderSession2 itself implements ScanState, so the session is returned as is.
     */
    fun getScanState(): ScanState = sessionComponent

    /** The central session is set up. */
    fun isAvailable(): Boolean = ::sessionComponent.isInitialized

    /** A reader is opened only while the scan sees it. */
    private fun isReaderAccepted(reader: Reader): Boolean =
        sessionComponent.scanSession.findDeviceByAddress(reader.address()) != null

    /**
     * Public entry to the trigger path, with the same lock, filter and connect steps as
     * onModeChanged.
     */
    fun applyAction(action: OpeningTriggerAction) = processOpeningTrigger(action)

    private fun releaseSession() {
        // Undoes a started session after a failed connect; onEotPacket uses the same reset.
        sessionStarter.reset()
    }

    override fun onStarted() {
    }

    override fun onStartFailed() {
        // A failed start is reported as a stop, so listeners never believe scanning is running.
        postEvent(ScanStateEvent.scanningStopped())
    }

    /**
     * The four device-presence callbacks only forward to the outside listener.
     */
    override fun onFirstDevice() = listener.onFirstDevice()

    override fun onDevicesPresent() = listener.onDevicesPresent()

    override fun onNoDevices() = listener.onNoDevices()

    override fun onAllDevicesExpired() = listener.onAllDevicesExpired()

    fun startConnectionCheck() {
        // Uses execute instead of submit, so no Future is returned to the caller.
        executor.execute(ConnectionCheckTask(this))
    }

    /**
     * Bundles the parts of one central session. Only flag is mutable, changed through setReady.
     */
    data class ReaderSession2(
        val probe: DeviceProbe,
        val context: Context,
        val scanSession: ReaderFilter,
        val mediator: OpeningTriggerMediator,
        val apduCommand: ApduCommand2,
        val configuration: ScanConfiguration,
        val baseScanner: ScanController,
        val gattSession: GattSession,
        var flag: Boolean = false
    ) : ScanState {
        /**
         * Assumes the scan controller is also a ScanSession; otherwise the cast throws.
         */
        override fun getSession(): ScanSession = baseScanner as ScanSession
        override fun setReady(ready: Boolean) { flag = ready }
        override fun getBleChannel(): GattSession = gattSession
        override fun getScanner(): OpeningTriggerMediator = mediator
        override fun getTimer(): ReaderFilter = scanSession

        /** What refreshes the readers in range: the scan cache. */
        val scanner: ReaderFilter
            get() = scanSession

        /**
         * Compares all nine fields, including the mutable flag, so sessions that differ only in
         * readiness are unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReaderSession2) return false

            return probe == other.probe &&
                    context == other.context &&
                    scanSession == other.scanSession &&
                    mediator == other.mediator &&
                    apduCommand == other.apduCommand &&
                    configuration == other.configuration &&
                    baseScanner == other.baseScanner &&
                    gattSession == other.gattSession &&
                    flag == other.flag
        }

        /**
         * Combines the nine field hashes with the usual multiplier 31, in declaration order;
         * changing flag changes the hash.
         */
        override fun hashCode(): Int {
            var result = probe.hashCode()
            result = 31 * result + context.hashCode()
            result = 31 * result + scanSession.hashCode()
            result = 31 * result + mediator.hashCode()
            result = 31 * result + apduCommand.hashCode()
            result = 31 * result + configuration.hashCode()
            result = 31 * result + baseScanner.hashCode()
            result = 31 * result + gattSession.hashCode()
            result = 31 * result + flag.hashCode()
            return result
        }
    }

    /** The parts of a started central session the controller's tasks stop and restart. */
    interface ScanState {
        fun getSession(): ScanSession
        fun setReady(ready: Boolean)
        fun getBleChannel(): GattSession
        fun getScanner(): OpeningTriggerMediator
        fun getTimer(): ReaderFilter
    }

    /** Who hears of the readers in range besides the controller itself; none until one is set. */
    interface ModeListener : ScanPolicy, ReaderRangeCallback

    /**
     * Holds the same eight components plus flag as ReaderSession2, as plain properties with no
     * ScanState role. flagRef must be given at construction.
     */
    data class ReaderSessionRefs(
        val probeRef: DeviceProbe,
        val contextRef: Context,
        val commandRef: ApduCommand2,
        val mediatorRef: OpeningTriggerMediator,
        val filterRef: ReaderFilter,
        val configurationRef: ScanConfiguration,
        val controllerRef: ScanController,
        val sessionRef: GattSession,
        var flagRef: Boolean,
    )
}
