/*
 * Declares empty marker interfaces for a session's parts and an abstract base that only stores
 * them. Subclasses supply the reset, stop, event, data and busy handling. The controller is
 * reachable only through getSession, while the other parts are public properties.
 */
package app.reflect

/** What a [BleSessionBase] is built from; no file of the project makes or reads these yet. */
interface BleEvent

interface DataBuffer

interface ReadBuffer

interface FrameSink

interface DeviceFilter

/**
 * Base of a BLE reader session timed by a [ReaderSessionController] ([getSession]); a subclass reacts to reset, stop,
 * reader events and data. Nothing in the project makes one yet (see README).
 */
abstract class BleSessionBase(
    val event: BleEvent,
    val dataBuffer: DataBuffer,
    val readBuffer: ReadBuffer,
    val queue: TaskQueue,
    val config: ConnectionConfig,
    val frameSink: FrameSink,
    val deviceFilter: DeviceFilter,
    private val session: ReaderSessionController
) {
    fun getSession(): ReaderSessionController = session

    abstract fun onReset()

    abstract fun onStop()

    abstract fun onEvent(readerEvent: ScanDevice)

    abstract fun onData(leData: ByteArray, extraData: ByteArray)

    abstract fun isBusy(): Boolean
}
