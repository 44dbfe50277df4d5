/*
 * Runs BLE scanning inside an Android service that enters or leaves the foreground according to
 * the extras on each start intent. onStartCommand first settles the foreground state from the
 * intent. It then checks that the MobileKeys API is initialized, that BLE permission is held for
 * the configured mode and that BLE is supported, and stops itself if any check fails. Only the
 * start that flips the shared companion flag builds a LooperThread and a TaskScheduler session,
 * and onDestroy stops that session. stopScanService clears the flag from outside, then stops and
 * disables BleScanService.
 */
package app.reflect

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class ForegroundScanService : Service() {
    /**
     * Lazy, so the BleStateProvider is created on the first logging call, which onCreate makes.
     */
    private val eventLogger by lazy { BleStateProvider() }

    /**
     * Stays null until a start passes every check and flips the shared flag; onDestroy calls
     * stopMode on it only if it was set.
     */
    private var scanSession: TaskScheduler? = null

    /**
     * The thread handed to the session; onDestroy clears it, so getScanHolder returns null
     * afterwards.
     */
    private var scanHolder: LooperThread? = null

    fun getScanHolder(): LooperThread? = scanHolder

    /**
     * The last notification received in a start intent, kept so later intents without a
     * notification extra can put the service back in the foreground; cleared whenever the
     * foreground is dropped.
     */
    var foregroundNotification: Notification? = null

    /**
     * Read again on every access, and each default getter goes through
     * MobileKeysApi.getInstance(); all are open so a subclass can supply its own configuration or
     * API objects.
     */
    open val scanConfig: ScanConfiguration
        get() = readerConnectionController.scanConfiguration

    open val readerConnectionController: ReaderConnectionController
        get() = MobileKeysApi.getInstance().readerConnectionController

    open val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys


    /**
     * Binding is not supported; returning null gives bindService clients no interface.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        eventLogger.launchWithIntent(
            StringDecoder.decodeNameWide(
                "",
                (TertiaryDecodeKey.value() xor 0x980404e8.toInt()).toChar(),
                (PrimaryDecodeKey.value() xor 0x4cdef9ab).toChar(),
                (SecondaryDecodeKey.value() xor 0xaa995511.toInt()).toChar()
            )
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // The field is copied to a local so the null check and the stopMode call use the same
        // reference.
        val session = scanSession
        session?.stopMode()
        // Runs after the session has been stopped, and scanHolder is cleared only after both
        // steps.
        ScanStopLambda(this).invoke()
        scanHolder = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        eventLogger.launchWithIntent(
            StringDecoder.decodeNameWide(
                "",
                (TertiaryDecodeKey.value() xor 0x980404c8.toInt()).toChar(),
                (PrimaryDecodeKey.value() xor 0x4cdef989).toChar(),
                (QuaternaryDecodeKey.value() xor 0xba093ebc.toInt()).toChar()
            ), intent
        )
        // Foreground state is decided before any scanning checks: a notification extra starts the
        // foreground, a stop extra ends it, otherwise a stored notification is reused, and with
        // none stored the foreground is dropped.
        if (intent != null) {
            val maybeNotification: Notification? =
                intent.getParcelableExtra(notificationExtraKey)
            if (maybeNotification != null) {
                foregroundNotification = maybeNotification
                eventLogger.launchWithIntent(
                    StringDecoder.decodeName(
                        "",
                        (TertiaryDecodeKey.value() xor 0x9804045e.toInt()).toChar(),
                        (QuaternaryDecodeKey.value() xor 0xba093ebd.toInt()).toChar()
                    ), intent
                )
                // The companion foregroundId (432) is used for every startForeground call, so
                // repeated starts update one notification rather than adding more.
                startForeground(foregroundId, maybeNotification)
            } else if (intent.hasExtra(stopExtraKey)) {
                eventLogger.launchWithIntent(
                    StringDecoder.decodeNameWide(
                        "",
                        (QuaternaryDecodeKey.value() xor 0xba093ee1.toInt()).toChar(),
                        (SecondaryDecodeKey.value() xor 0xaa9955de.toInt()).toChar(),
                        (TertiaryDecodeKey.value() xor 0x980404cb.toInt()).toChar()
                    ), intent
                )
                // Passing true removes the notification as well as leaving the foreground state.
                stopForeground(true)
                foregroundNotification = null
            } else {
                // A plain start intent re-enters the foreground only if an earlier intent supplied
                // a notification.
                if (foregroundNotification != null) {
                    eventLogger.launchWithIntent(
                        StringDecoder.decodeName(
                            "",
                            (PrimaryDecodeKey.value() xor 0x4cdef960).toChar(),
                            (SecondaryDecodeKey.value() xor 0xaa99551c.toInt()).toChar()
                        ), intent
                    )

                    startForeground(foregroundId, foregroundNotification)
                } else {
                    stopForegroundWithLog(
                        StringDecoder.decodeNameWide(
                            "",
                            (TertiaryDecodeKey.value() xor 0x980404f5.toInt()).toChar(),
                            (SecondaryDecodeKey.value() xor 0xaa995548.toInt()).toChar(),
                            (PrimaryDecodeKey.value() xor 0x4cdef9a6).toChar()
                        ), intent
                    )
                }
            }
        } else {
            // A null intent is handled like a plain intent with no stored notification: the
            // foreground is dropped.
            stopForegroundWithLog(
                StringDecoder.decodeNameWide(
                    "",
                    (PrimaryDecodeKey.value() xor 0x4cdef934).toChar(),
                    (PrimaryDecodeKey.value() xor 0x4cdef9b1).toChar(),
                    (QuaternaryDecodeKey.value() xor 0xba093ebf.toInt()).toChar()
                ), intent
            )
        }
        // True only for the call that flips the process-wide flag from false to true, so only the
        // first start since the last stopScanService builds a session. The flag is set before the
        // checks below run.
        val withinBounds = showNotification.compareAndSet(false, true)


        // The checks run in order: API initialized, BLE permission for scanConfig's bluetooth
        // mode, then BLE support. Each failure logs and calls stopSelf.
        if (!MobileKeysApi.getInstance().isInitialized) {
            eventLogger.launchWithIntent(
                StringDecoder.decodeName(
                    "",
                    (QuaternaryDecodeKey.value() xor 0xba093eb3.toInt()).toChar(),
                    (SecondaryDecodeKey.value() xor 0xaa995514.toInt()).toChar()
                ), intent
            )

            stopSelf()
        } else if (!BleSupportHelper.hasBlePermission(
                this, scanConfig.bluetoothMode()
            )
        ) {
            eventLogger.launchWithIntent(
                StringDecoder.decodeNameWide(
                    "",
                    (SecondaryDecodeKey.value() xor 0xaa9955a6.toInt()).toChar(),
                    (PrimaryDecodeKey.value() xor 0x4cdef9bf).toChar(),
                    (QuaternaryDecodeKey.value() xor 0xba093ebe.toInt()).toChar()
                ), intent
            )

            stopSelf()
        } else if (BleSupportHelper.supportsBle(this)) {
            if (withinBounds) {
                eventLogger.launchWithIntent(
                    StringDecoder.decodeName(
                        "",
                        (PrimaryDecodeKey.value() xor 0x4cdef9a8).toChar(),
                        (QuaternaryDecodeKey.value() xor 0xba093eb9.toInt()).toChar()
                    ), intent
                )

                // The thread is stored in scanHolder before the session is built, so getScanHolder
                // returns it while the session is being set up.
                val thread = LooperThread.startLooper(
                    StringDecoder.decodeName(
                        "",
                        (TertiaryDecodeKey.value() xor 0x980404b3.toInt()).toChar(),
                        (0xba093ebd.toInt() xor QuaternaryDecodeKey.value()).toChar()
                    )
                ) as LooperThread
                this.scanHolder = thread
                // On the new session, refreshMode is called first, then reapplyMode.
                scanSession = createScanSession(this.scanConfig, thread).apply {
                    refreshMode()
                    reapplyMode()
                }
            }
        } else {
            eventLogger.launchWithIntent(
                StringDecoder.decodeNameWide(
                    "",
                    (PrimaryDecodeKey.value() xor 0x4cdef96d).toChar(),
                    (TertiaryDecodeKey.value() xor 0x9804042f.toInt()).toChar(),
                    (PrimaryDecodeKey.value() xor 0x4cdef9a0).toChar()
                ), intent
            )

            stopSelf()
        }
        eventLogger.launchWithIntent(
            StringDecoder.decodeName(
                "",
                (TertiaryDecodeKey.value() xor 0x9804044f.toInt()).toChar(),
                (0x980404cb.toInt() xor TertiaryDecodeKey.value()).toChar()
            ), intent
        )

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so a notification extra arrives again and the branches above restore the
        // foreground.
        return START_REDELIVER_INTENT
    }

    /**
     * Shared by the plain-intent and null-intent paths: it logs, removes the notification and
     * forgets it, so a later plain intent will not re-enter the foreground.
     */
    private fun stopForegroundWithLog(message: String, intent: Intent?) {
        eventLogger.launchWithIntent(message, intent)
        stopForeground(/* removeNotification = */ true)
        foregroundNotification = null
    }

    /**
     * Creates the session that controls BLE scanning.
     *
     * @param configuration Configuration for the scanning session
     * @param looperThread  The LooperThread handed to the session
     * @return the new session
     */
    open fun createScanSession(
        configuration: ScanConfiguration, looperThread: LooperThread
    ): TaskScheduler {
        // The default session gets the application context rather than the service itself, along
        // with the mobileKeys property; subclasses can override this method to supply another
        // session.
        return TaskScheduler(
            applicationContext,
            configuration,
            looperThread,
            mobileKeys
        )
    }

    companion object {
        /**
         * Java callers can read and reassign this key as a static field; its value is decoded
         * once, when the companion is initialized.
         */
        @JvmField
        var notificationExtraKey: String =
            StringDecoder.decodeNameWide(
                "",
                (QuaternaryDecodeKey.value() xor 0xba093e85.toInt()).toChar(),
                (TertiaryDecodeKey.value() xor 0x980404bb.toInt()).toChar(),
                (QuaternaryDecodeKey.value() xor 0xba093ebb.toInt()).toChar()
            )

        @JvmField
        var stopExtraKey: String =
            StringDecoder.decodeName(
                "",
                (QuaternaryDecodeKey.value() xor 0xba093e8b.toInt()).toChar(),
                (PrimaryDecodeKey.value() xor 0x4cdef9a3).toChar()
            )
        /**
         * The notification id passed to every startForeground call.
         */
        private var foregroundId = 432

        /**
         * Shared by all instances of the service and by stopScanService; Java callers reach it
         * through getStarted.
         */
        private val showNotification = AtomicBoolean(false)

        @JvmStatic
        fun getStarted(): AtomicBoolean = showNotification

        private val logger: Logger = LoggerFactory.getLogger(Companion::class.java)

        @JvmStatic
        fun stopScanService(context: Context) {
            // Only the call that flips the flag from true to false continues, so repeated calls
            // after one stop do nothing.
            val wasStarted = showNotification.compareAndSet(true, false)
            logger
            if (wasStarted) {
                SharedHolder.INSTANCE.sharedDelegate.launch(
                    StringDecoder.decodeName(
                        "",
                        (SecondaryDecodeKey.value() xor 0xaa9955a4.toInt()).toChar(),
                        (SecondaryDecodeKey.value() xor 0xaa995515.toInt()).toChar()
                    )
                )
                context.stopService(Intent(context, BleScanService::class.java))
                // Disabling the BleScanService component after stopping it means it cannot be
                // started again until the component is re-enabled.
                AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, false)
            }
        }

    }
}
