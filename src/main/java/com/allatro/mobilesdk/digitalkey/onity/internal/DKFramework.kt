/*
 * Forwards each call to the lock framework's shared instance and turns its callbacks into calls on
 * one of the small delegate interfaces. The framework is initialized lazily by the first member
 * call, and a failed initialization surfaces as an exception from that call. Authorization must
 * succeed before scanning, since startScanning checks it first. A started scan keeps its finish
 * delegate in onScanFinished until stopScanning runs it.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import android.content.Context
import com.allatro.android.logger.Logger
import com.brivono.fs.trframework.DKOperationAuthentication
import com.brivono.fs.trframework.DKPrimaryOpenRequest
import com.brivono.fs.trframework.TRDevice
import com.brivono.fs.trframework.TRDiscoveryRequest
import com.brivono.fs.trframework.TRError
import com.brivono.fs.trframework.TRFramework
import com.brivono.fs.trframework.TRSyncType

/**
 * The SDK's view of the lock framework: authorization with the sync server of [environment],
 * credential syncs, scanning for the locks the phone holds permissions for, and opening one with
 * the environment's PIN. The framework is set up on first use; delegates hear results on the
 * main thread.
 */
internal class DKFramework(
    private val context: Context,
    private val logger: Logger,
    private val environment: OnityEnvironment
) {
    interface ErrorDelegate {
        fun onComplete(error: TRError?)
    }

    interface SyncCompleteDelegate {
        fun onComplete(didPerformSync: Boolean, error: TRError?)
    }

    interface VoidDelegate {
        fun onComplete()
    }

    interface DeviceListDelegate {
        fun onComplete(list: List<TRDevice>)
    }

    /**
     * initialize returns an error or null, and an error is thrown as OnityFrameworkException; a
     * lazy value is not stored when its initializer throws, so the next access tries again.
     */
    private val framework: TRFramework by lazy {
        TRFramework.initialize(context, environment.syncHost)?.let { throw OnityException.OnityFrameworkException(it) }
        TRFramework.sharedInstance()
    }

    /**
     * Set only when a scan really started; stopScanning takes it, clears it and runs it.
     */
    private var onScanFinished: VoidDelegate? = null

    fun hasAuthorizedWithServer(): Boolean = framework.isAuthorized

    /** Forgets the authorization and every credential. */
    fun resetFramework() = framework.reset()

    /**
     * The framework's completion result is passed to delegate unchanged.
     */
    fun authorize(authCode: String, delegate: ErrorDelegate) = framework.authorize(authCode) { delegate.onComplete(it) }

    /** Syncs the credentials (or what [syncType] names). */
    fun updateKey(autoSync: Boolean, syncType: TRSyncType, syncCompleteDelegate: SyncCompleteDelegate) =
        framework.syncCredentials(syncType, autoSync) { didPerformSync, error -> syncCompleteDelegate.onComplete(didPerformSync, error) }

    /**
     * Scans until [stopScanning]. Without an authorization the scan does not start and
     * [errorDelegate] hears null; a framework refusal is handed on.
     */
    fun startScanning(
        onStartDelegate: VoidDelegate,
        onFinishDelegate: VoidDelegate,
        errorDelegate: ErrorDelegate,
        onDeviceListResponseDelegate: DeviceListDelegate
    ) {
        // A null error here means not authorized, unlike a non-null error from the framework.
        if (!framework.isAuthorized) {
            errorDelegate.onComplete(null)
            return
        }
        // Every device list the framework reports goes to onDeviceListResponseDelegate; a refusal
        // comes back at once as the return value.
        val error = framework.startDiscovery(TRDiscoveryRequest()) { onDeviceListResponseDelegate.onComplete(it) }
        if (error != null) {
            logger.warning("Scan refused: $error")
            errorDelegate.onComplete(error)
        } else {
            // Stored before onStart runs, so a stopScanning called from inside onStart still finds
            // the finish delegate.
            onScanFinished = onFinishDelegate
            onStartDelegate.onComplete()
        }
    }

    fun stopScanning() {
        framework.stopDiscovery()
        // Clearing before calling means the finish delegate runs at most once per started scan;
        // with no scan running, only stopDiscovery is called.
        onScanFinished?.also { onScanFinished = null }?.onComplete()
    }

    /** Opens [device] with the environment's user PIN (setting the lock's clock when it needs it). */
    fun openDevice(device: TRDevice, delegate: ErrorDelegate) = framework.primaryOpen(
        DKPrimaryOpenRequest(device, DKOperationAuthentication.userPin(environment.pinCode), true)
    ) { _, error -> delegate.onComplete(error) }
}
