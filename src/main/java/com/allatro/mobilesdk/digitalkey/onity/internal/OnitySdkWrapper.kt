/*
 * Adapts a vendor lock framework to the no-wallet key flow. Key material is parsed as JSON into
 * the vendor key type; if that parse fails, the whole string is treated as the auth code.
 * Validation and saving both go through that one parser. Saving resets the framework and
 * authorizes with the auth code. Only when authorization succeeds does it cache the key, persist
 * it and complete the Completable.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloader
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletSdkWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.brivono.fs.trframework.TRError
import com.brivono.fs.trframework.TRFrameworkError
import io.reactivex.Completable

internal class OnitySdkWrapper(
    private val authCodeCache: OnityAuthCodeCache,
    private val dkFramework: DKFramework,
    private val gson: Gson,
    lockOpener: OnityLockOpener,
    keystore: Keystore,
    keyDownloader: KeyMaterialDownloader,
    logger: Logger
) : NoWalletSdkWrapperImpl<OnityKey>(lockOpener, keystore, keyDownloader, logger) {

    override fun validateKeyMaterial(keyMaterial: String) {
        val key = mapKeyInfoToVendorKey(keyMaterial)
        // JSON without "auth_code" leaves the field null despite its type.
        val authCode = key.authCode as String?
        if (authCode == null || !DKValidation.isValidAuthCodeFormat(authCode)) {
            throw IllegalArgumentException("Invalid auth code")
        }
    }

    override fun mapKeyInfoToVendorKey(keyMaterial: String): OnityKey {
        return runCatching {
            gson.fromJson(keyMaterial, OnityKey::class.java)
        }.getOrElse {
            // Non-JSON input ends up here. For example, the bare string "ABC" becomes a key with
            // authCode "ABC" and no locations, so validation then checks the raw string's format.
            OnityKey(authCode = keyMaterial, locations = null)
        }
    }

    override fun saveKeyMaterialRx(keystoreId: String, keyMaterial: String): Completable {
        // The work runs on each subscription. The Completable finishes only when the framework's
        // callback fires, so subscribers wait on the asynchronous authorize.
        return Completable.create { emitter ->
            val key = mapKeyInfoToVendorKey(keyMaterial)
            val authCode = key.authCode
            val locations = key.locations
            logger.debug("Auth start locations=[$locations]")
            // The reset runs before every authorize call, so each save starts from a freshly reset
            // framework.
            dkFramework.resetFramework()
            dkFramework.authorize(authCode, object : DKFramework.ErrorDelegate {
                override fun onComplete(trError: TRError?) {
                    // An already active sync is not treated as a failure
                    if (trError != null && trError.errorCode != TRFrameworkError.TRFrameworkErrorSyncActive) {
                        logger.warning("Auth complete, error=$trError")
                        emitter.tryOnError(OnityException.OnityFrameworkException(trError))
                    } else {
                        logger.debug("Auth complete, error=$trError")
                        // Caching and keystore persistence happen only after success or an
                        // active-sync error. Any other error skips both and fails the Completable
                        // instead.
                        authCodeCache.store(key)
                        saveKeyMaterial(keystoreId, keyMaterial)
                        emitter.onComplete()
                    }
                }
            })
        }
    }

}
