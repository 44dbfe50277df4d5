/*
 * Adapts a scan configuration, NFC parameters and a network reader controller to the
 * ReaderConnectionController interface. Reader listing and opening go to the configuration's root
 * opening trigger, and network openings go to the controller. Starting BLE scanning is gated on
 * the app being in the foreground: startScanning clears pending handler work and calls
 * scanAfterDelay. That call either starts BleScanService at once or posts a BleScanRetryTask on a
 * lazily created Handler. That handler's queue is the only state that changes between calls, and
 * stopScanning empties it before stopping the service.
 */
package app.reflect

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Handler
import android.os.PowerManager
import android.os.Process
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds no scanning state of its own beyond the handler queue; whether scanning is running is read
 * back from the service.
 */
class BleReaderConnection(
    context: Context,
    scanConfiguration: ScanConfiguration,
    nfcParameters: NfcParameters,
    networkReaderController: NetworkReaderController
) : ReaderConnectionController {

    private val scanConfiguration: ScanConfiguration
    private val nfcParameters: NfcParameters
    val networkReaderController: NetworkReaderController
    private val context: Context
    /**
     * The Handler is built by HandlerFactory on first access through the handler property, which
     * happens only in startScanning, stopScanning or scanAfterDelay.
     */
    private val handlerLazy: kotlin.Lazy<Handler> = kotlin.lazy(HandlerFactory)
    private val logger: Logger = LoggerFactory.getLogger(BleReaderConnection::class.java)!!

    private val handler: Handler
        get() = handlerLazy.value

    init {
        // Keeps the application context, so an Activity passed in is not retained by this object.
        this.context = context.applicationContext
        this.scanConfiguration = scanConfiguration
        this.nfcParameters = nfcParameters
        this.networkReaderController = networkReaderController
    }

    override fun startScanning() {
        // When the configuration disallows background scanning, this path throws before any
        // handler or service work; startForegroundScanning, which takes a notification, is the
        // other way in.
        if (!scanConfiguration.allowBackgroundScanning()) {
            throw ServiceNotInForegroundException(StringDecoder.decodeWithTwoKeys("",
                (KeySeedAA99.value() xor 0xaa995507.toInt()).toChar(),
                (KeySeed9804.value() xor 0x980404ca.toInt()).toChar()))
        }
        // Passing null removes every pending callback and message on this handler, so a retry
        // chain left from an earlier call does not run alongside the new one.
        handler.removeCallbacksAndMessages(null)
        // Starts the attempt budget at 3; see scanAfterDelay for how a background app is handled.
        scanAfterDelay(3)
    }

    override fun startForegroundScanning(notification: Notification?) {
        // A missing notification is rejected before BleScanService is touched, so nothing is
        // started half-configured.
        if (notification == null) {
            throw IllegalArgumentException(StringDecoder.decodeWithTwoKeys("",
                (KeySeed9804.value() xor 0x980404f4.toInt()).toChar(),
                (KeySeed9804.value() xor 0x980404cf.toInt()).toChar()))
        }
        // Unlike startScanning, this path skips both the background-scanning check and the
        // foreground check.
        BleScanService.startForegroundScanning(context, notification)
    }

    override fun stopScanning() {
        // Pending retries are cancelled first, so no BleScanRetryTask posted by scanAfterDelay
        // stays queued on the handler once the service has been told to stop.
        handler.removeCallbacksAndMessages(null)
        BleScanService.stopScanning(context)
    }

    override fun getScanConfiguration(): ScanConfiguration {
        return scanConfiguration
    }

    override fun listReaders(): kotlin.collections.List<Reader> {
        // Delegates straight to the root opening trigger; nothing is cached here, so each call
        // reflects the trigger's current list.
        return scanConfiguration.rootOpeningTrigger.listReaders()
    }

    override fun openReader(reader: Reader, openingType: OpeningType) {
        scanConfiguration.rootOpeningTrigger.openReader(reader, openingType)
    }

    override fun countReaders(): Int {
        // Builds the same list as listReaders and takes its size, so the count matches listReaders
        // at the moment of the call.
        return scanConfiguration.rootOpeningTrigger.listReaders().size
    }

    override fun isScanning(): Boolean {
        // Reports only whether BleScanService is running. While a retry is still queued and the
        // service has not been started, this reflects the service state at that moment, not the
        // pending attempt.
        return AndroidComponentUtil.isServiceRunning(context, BleScanService::class.java)
    }

    override fun enableNetworkOpeningsViaNfc() {
        // A static switch on the activity class, so it affects every instance, not just this
        // connection.
        NfcTagNetworkReaderActivity.setEnabled(true)
    }

    override fun disableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.setEnabled(false)
    }

    override fun enableHce() {
        // Enables the HceService component through the stored application context; disableHce
        // below flips the same component off.
        AndroidComponentUtil.toggleComponent(context, HceService::class.java, true)
    }

    override fun disableHce() {
        AndroidComponentUtil.toggleComponent(context, HceService::class.java, false)
    }

    override fun getNfcParameters(): NfcParameters {
        return nfcParameters
    }

    override fun getNetworkParameters(): NetworkParameters {
        // Asked of the controller on every call rather than stored in the constructor.
        return networkReaderController.networkConfiguration()
    }

    override fun openNetworkReader(uriString: kotlin.String) {
        // The string goes through Uri.parse with no validation here; any checking is left to the
        // network reader controller.
        networkReaderController.openNetworkReader(Uri.parse(uriString))
    }

    // Starts scanning once the app is in the foreground, otherwise retries after 200 ms while attempts remain.
    fun scanAfterDelay(delayInSeconds: Int) {
        // Worked case: scanAfterDelay(3) in the foreground starts the service at once. In the
        // background it posts a BleScanRetryTask carrying 3, to run after 200 ms.
        if (isAppInForeground()) {
            BleScanService.startScanning(context)
        } else if (delayInSeconds > 0) {
            handler.postDelayed(BleScanRetryTask(this, delayInSeconds), 200)
        }
    }

    /**
     * Answers by finding this process among ActivityManager's running app processes and comparing
     * its importance. A null process list, or no entry with this pid, gives false, which makes
     * scanAfterDelay treat the app as being in the background.
     */
    private fun isAppInForeground(): Boolean {
        // Looks up the system service name that belongs to the requested manager class.
        val runningAppProcesses = (context.applicationContext.getSystemService(kotlin.run {
            // The when subject is the fixed class ActivityManager::class, so the ActivityManager
            // branch supplies the service name. The result is cast to ActivityManager, so the name
            // must resolve to that service.
            when (ActivityManager::class) {
                PowerManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeed4CDE.value() xor 0x4cdef9cb).toChar(),
                    (KeySeed9804.value() xor 0x98040485.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a5).toChar())
                WindowManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed4CDE.value() xor 0x4cdef931).toChar(),
                    (KeySeed9804.value() xor 0x980404c9.toInt()).toChar())
                LayoutInflater::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeed9804.value() xor 0x980404fb.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x980404ea.toInt()).toChar(),
                    (KeySeedBA09.value() xor 0xba093ebb.toInt()).toChar())
                // The service name is built by StringDecoder from two characters, each derived by
                // XOR of a key seed value with a constant.
                ActivityManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed9804.value() xor 0x980404f8.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a4).toChar())
                AlarmManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedBA09.value() xor 0xba093ef6.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x98040402.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a6).toChar())
                NotificationManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed9804.value() xor 0x980404d8.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x980404c1.toInt()).toChar())
                KeyguardManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedBA09.value() xor 0xba093e6a.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa995513.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa995510.toInt()).toChar())
                LocationManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeedAA99.value() xor 0xaa9955d5.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a4).toChar())
                SearchManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedBA09.value() xor 0xba093e88.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9dd).toChar(),
                    (KeySeed9804.value() xor 0x980404cd.toInt()).toChar())
                Vibrator::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedBA09.value() xor 0xba093e7b.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9c6).toChar(),
                    (KeySeedBA09.value() xor 0xba093eb8.toInt()).toChar())
                ConnectivityManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedAA99.value() xor 0xaa99553d.toInt()).toChar(),
                    (KeySeedBA09.value() xor 0xba093ea8.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x980404ca.toInt()).toChar())
                WifiManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed4CDE.value() xor 0x4cdef960).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9aa).toChar())
                AudioManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeedBA09.value() xor 0xba093e88.toInt()).toChar(),
                    (KeySeedBA09.value() xor 0xba093ebe.toInt()).toChar())
                MediaRouter::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedAA99.value() xor 0xaa9955e0.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x98040414.toInt()).toChar(),
                    (KeySeedBA09.value() xor 0xba093eb9.toInt()).toChar())
                TelephonyManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed9804.value() xor 0x98040456.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa99551d.toInt()).toChar())
                InputMethodManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedAA99.value() xor 0xaa9955be.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa995568.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa995510.toInt()).toChar())
                UiModeManager::class -> StringDecoder.decodeWithThreeKeys("",
                    (KeySeedAA99.value() xor 0xaa9955dd.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x980404d0.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa995517.toInt()).toChar())
                DownloadManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeedBA09.value() xor 0xba093e86.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a7).toChar())
                BluetoothManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeedBA09.value() xor 0xba093e3d.toInt()).toChar(),
                    (KeySeedAA99.value() xor 0xaa995515.toInt()).toChar())
                BatteryManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed9804.value() xor 0x980404c3.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a3).toChar())
                JobScheduler::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeedAA99.value() xor 0xaa99553b.toInt()).toChar(),
                    (KeySeedBA09.value() xor 0xba093eb0.toInt()).toChar())
                SubscriptionManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeedBA09.value() xor 0xba093e92.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a1).toChar())
                NetworkStatsManager::class -> StringDecoder.decodeWithTwoKeys("",
                    (KeySeed9804.value() xor 0x98040418.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef9a3).toChar())
                else -> throw MessageException(ActivityManager::class.simpleName!!)
            }
        }) as ActivityManager).runningAppProcesses ?: return false
        // Scans for the entry whose pid equals this process; other processes' importance is
        // ignored.
        for (runningAppProcessInfo in runningAppProcesses) {
            if (runningAppProcessInfo.pid == Process.myPid()) {
                // Lower importance values mean more important, so only IMPORTANCE_FOREGROUND (100)
                // or lower passes. A merely visible process at IMPORTANCE_VISIBLE (200) returns
                // false and scanning is deferred.
                return runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        // Reached when this pid is absent from the list; the caller then counts the app as not in
        // the foreground.
        return false
    }
}
