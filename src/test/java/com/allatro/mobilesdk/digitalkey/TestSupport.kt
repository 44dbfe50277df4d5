/*
 * Shared helpers for the digital-key tests: a console logger and a credentials provider that takes
 * tokens straight from the backend state. There are starters for the seeded backend and for a lock
 * sync server that starts lazily, once per process. A Bluetooth setup makes the shadow adapter
 * find and connect to a StandInLock, and a wait loop idles the main looper. startKeyServer and
 * LockInRange's default lock both read lockSyncServer, so whichever touches it first starts it and
 * sets the system properties.
 */
package com.allatro.mobilesdk.digitalkey

import com.allatro.android.logger.Logger
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.allatro.stubs.BackendServer
import com.allatro.stubs.keys
import org.robolectric.Shadows.shadowOf
import stubs.trframework.StandInLock
import stubs.trframework.SyncServer

/** Prints what the SDK logs. */
object PrintLogger : Logger {
    /**
     * Each level is printed with a one-letter prefix.
     */
    override fun info(message: String) = println("I $message")
    override fun debug(message: String) = println("D $message")
    override fun warning(message: String) = println("W $message")
    override fun error(message: String) = println("E $message")
    override fun error(message: String, throwable: Throwable) = println("E $message: $throwable")
    override fun forceLogUpload() = Unit
}

/** The signed-in user's token straight from the replacement server; counts forced updates. */
class ServerTokenProvider(private val server: BackendServer, private val userId: String) : AllatroSdkCredentialsProvider {
    /**
     * Incremented on every forceTokenUpdate, so tests can assert how many updates the SDK asked
     * for.
     */
    var forcedUpdates = 0
    /**
     * Issued once at construction; each forced update replaces it with a new token for the same
     * user.
     */
    var token = server.state.issueToken(userId)
    override val apiToken: String get() = token
    override fun forceTokenUpdate() {
        forcedUpdates++
        token = server.state.issueToken(userId)
    }
}

/** The replacement server on a free port of 127.0.0.1 (or the `backend.port` setting), with the demo data. */
fun startDemoServer(): BackendServer = BackendServer(System.getProperty("backend.port")?.toInt() ?: 0)
    .apply { state.seedDemo() }.start()

/**
 * The lock vendor's sync stand-in, one per test run (the Onity environments read `onity.sync.url`
 * and `onity.pin` once), with a permission for the stand-in lock [LOCK_SERIAL] of PIN 1234.
 */
val lockSyncServer: SyncServer by lazy {
    SyncServer(0, 0x00A1B2C3).apply {
        addLock(LOCK_SERIAL)
        start()
        // Set after start because url comes from the running server. Being inside the lazy block,
        // this happens once per process.
        System.setProperty("onity.sync.url", url)
        System.setProperty("onity.pin", "1234")
    }
}

/**
 * One serial shared by the sync server's lock entry and LockInRange's default lock, so both refer
 * to the same lock.
 */
const val LOCK_SERIAL = 4242L

/** The replacement server with the demo data, issuing key material from [lockSyncServer]. */
fun startKeyServer(): BackendServer = startDemoServer().apply { state.keys.syncUrl = lockSyncServer.url }

/** The stand-in lock behind the Bluetooth shadows: scans see its advertisement, connections reach its GATT service. */
class LockInRange(val lock: StandInLock = StandInLock(LOCK_SERIAL, 0x00A1B2C3).apply { environmentKey = lockSyncServer.environmentPublicKey }) {
    // Enables the shadow adapter so scans and connections can start.
    private val adapter = BluetoothAdapter.getDefaultAdapter().also { shadowOf(it).setEnabled(true) }
    private val device = adapter.getRemoteDevice("00:11:22:33:44:55")

    init {
        // Runs on every connect attempt. The gatt gets the lock's service, notifications on its
        // notify characteristic are allowed, and its callback is replaced by the one lock.link
        // builds around it. connect is posted to the main looper, so it runs only once the looper
        // is idled, for example by awaitMain.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadow = shadowOf(gatt)
            shadow.addDiscoverableService(lock.gattService)
            shadow.allowCharacteristicNotification(lock.notifyCharacteristic)
            shadow.setGattCallback(lock.link(shadow.gattCallback))
            Handler(Looper.getMainLooper()).post { gatt.connect() }
        }
    }

    /** Hands the lock's advertisement to every running scan; false when none runs. */
    fun advertise(): Boolean {
        // The scan starts on a worker thread: take the callbacks once they can be read.
        val callbacks = runCatching { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList() }.getOrElse { return false }
        // RSSI of -60 and a zero timestamp, with the record parsed from the lock's advertisement
        // bytes.
        val result = ScanResult(device, ScanRecord.parseFromBytes(lock.advertisement()), -60, 0)
        callbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        return callbacks.isNotEmpty()
    }
}

/** Idles the main looper until [done] (at most 30 s). */
fun awaitMain(done: () -> Boolean) {
    // Returns silently once the 30 s pass, so callers must check their own condition afterwards.
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives worker threads time to post their results.
        Thread.sleep(5)
    }
}
