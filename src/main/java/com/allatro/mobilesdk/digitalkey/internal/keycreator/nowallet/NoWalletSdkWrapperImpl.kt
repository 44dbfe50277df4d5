package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.android.logger.LoggerWrapper
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.models.NoWalletKeyResponse
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * VendorKey is the form produced by mapKeyInfoToVendorKey from stored material and passed to
 * lockOpener.
 */
internal abstract class NoWalletSdkWrapperImpl<VendorKey>(
    private val lockOpener: NoWalletLockOpener<VendorKey>,
    protected val keystore: Keystore,
    private val keyDownloader: KeyMaterialDownloader,
    protected val logger: Logger,
) : NoWalletSdkWrapper {

    override fun isThereKey(allatroKey: AllatroKey): Single<Boolean> {
        return Single.fromCallable {
            // Presence is the only check here; stored material is not validated again.
            val keyMaterial = keystore.get(allatroKey.keystoreId)
            keyMaterial != null
        }
    }

    override fun tryToDownloadAndSaveKey(
        keyCreationInfo: AllatroKeyCreationInfo,
    ): Single<Boolean> {
        val logger = LoggerWrapper.withReservationId(this.logger, keyCreationInfo.reservationId)

        // A null keyRetrievalUrl throws NullPointerException inside fromCallable, so it reaches
        // the stream as an error and is logged by doOnError instead of throwing at call time; the
        // whole Single then fails rather than emitting false.
        return Single.fromCallable { keyCreationInfo.keyRetrievalUrl!! }
            .doOnSubscribe { logger.debug("Try to download key material. Key retrieval URL: ${keyCreationInfo.keyRetrievalUrl}") }
            .doOnError { logger.error("keyRetrievalUrl is null") }
            .flatMapMaybe { keyRetrievalUrl ->
                keyDownloader.downloadKeyMaterial(
                    keyRetrievalUrl, NoWalletKeyResponse::class.java
                )
            }
            .concatMap { keyResponse ->
                val key = keyCreationInfo.toAllatroKey()
                // Validate and save the key material to a local repository.
                validateKeyMaterialRx(keyResponse.keyMaterial)
                    .andThen(
                        saveKeyMaterialRx(
                            key,
                            keyResponse.keyMaterial
                        )
                    )
                    // Completable
                    .andThen(Maybe.just(true))
                // Maybe<Boolean>
            }
            .doOnSuccess { logger.debug("Key material is downloaded and saved") }
            // Emits false when no key material was downloaded.
            .defaultIfEmpty(false)
            .toSingle()
    }

    override fun startScanning(allatroKey: AllatroKey): Observable<UnlockResult> {
        return Single.fromCallable {
            // Missing key material throws NullPointerException inside fromCallable, so subscribers
            // get an error instead of a scan; callers can check isThereKey first.
            mapKeyInfoToVendorKey(keystore.get(allatroKey.keystoreId)!!)
        }.flatMapObservable { vendorKey ->
            val logger = LoggerWrapper.withReservationId(this.logger, allatroKey.reservationId)
            lockOpener.startScanning(vendorKey, logger)
        }
    }

    override fun startScanning(allatroKey: AllatroKey, allatroLock: AllatroLock): Observable<UnlockResult> {
        return Single.fromCallable {
            mapKeyInfoToVendorKey(keystore.get(allatroKey.keystoreId)!!)
        }.flatMapObservable { vendorKey ->
            val logger = LoggerWrapper.withReservationId(this.logger, allatroKey.reservationId)
            // This overload scans only for the lock named by allatroLock, whereas the other overload
            // passes no lock name.
            lockOpener.startScanning(vendorKey, allatroLock.lockName, logger)
        }
    }

    /**
     * Save key material as string into a local repository.
     *
     * @param keystoreId keystore id of a given key.
     * @param keyMaterial key material as string.
     */
    fun saveKeyMaterial(keystoreId: String, keyMaterial: String) {
        keystore.put(keystoreId, keyMaterial)
    }

    /**
     * Save key material as string into a local repository.
     *
     * @param allatroKey key to save.
     * @param keyMaterial key material as string.
     */
    fun saveKeyMaterial(allatroKey: AllatroKey, keyMaterial: String) {
        saveKeyMaterial(allatroKey.keystoreId, keyMaterial)
    }

    /**
     * Save key material as string into a local repository.
     *
     * @param allatroKey key to save.
     * @param keyMaterial key material as string.
     */
    fun saveKeyMaterialRx(allatroKey: AllatroKey, keyMaterial: String): Completable {
        return saveKeyMaterialRx(
            allatroKey.keystoreId,
            keyMaterial
        )
    }

    /**
     * Save key material as string into a local repository.
     *
     * @param keystoreId keystore id of a given key.
     * @param keyMaterial key material as string.
     */
    open fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable {
        // Deferred in fromAction so the keystore write happens only on subscription and any thrown
        // exception becomes an onError.
        return Completable.fromAction {
            saveKeyMaterial(keystoreId, keyMaterial)
        }
    }

    /**
     * Map key info as string to vendor key that is suitable for unlocking a lock.
     */
    abstract fun mapKeyInfoToVendorKey(keyMaterial: String): VendorKey

    /**
     * Validate when an unlock key is stored.
     * Method throws an exception if key material is not valid.
     *
     * @param keyMaterial key material.
     */
    abstract fun validateKeyMaterial(keyMaterial: String)

    /**
     * Exceptions from validateKeyMaterial surface as onError, which stops the save that follows in
     * tryToDownloadAndSaveKey.
     */
    fun validateKeyMaterialRx(keyMaterial: String): Completable {
        return Completable.fromAction {
            validateKeyMaterial(keyMaterial)
        }
    }
}
