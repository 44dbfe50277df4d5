/*
 * Declares the two layers a wallet-free lock system needs: a wrapper that checks, downloads and
 * scans with keys, and a lock opener that scans with the vendor's own key type.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import io.reactivex.Observable
import io.reactivex.Single

/** A lock system whose key material the SDK downloads and keeps itself (no phone wallet). */
internal interface NoWalletSdkWrapper {
    /**
     * Checks only what is stored on this device; NoWalletKeyCreator uses it for
     * isKeyAvailableLocally.
     */
    fun isThereKey(allatroKey: AllatroKey): Single<Boolean>

    /** True once the key material is downloaded and saved; false while the server is still issuing it. */
    fun tryToDownloadAndSaveKey(keyCreationInfo: AllatroKeyCreationInfo): Single<Boolean>

    /**
     * Without a lock, the wrapper chooses what to open. NoWalletDigitalKey passes a lock only when
     * scanning at a named location.
     */
    fun startScanning(allatroKey: AllatroKey): Observable<UnlockResult>

    fun startScanning(allatroKey: AllatroKey, allatroLock: AllatroLock): Observable<UnlockResult>
}

/** Opens locks with a vendor key; results come until the subscriber stops scanning. */
internal interface NoWalletLockOpener<VendorKey> {
    fun startScanning(vendorKey: VendorKey, logger: Logger): Observable<UnlockResult>

    fun startScanning(vendorKey: VendorKey, lockName: String, logger: Logger): Observable<UnlockResult>
}
