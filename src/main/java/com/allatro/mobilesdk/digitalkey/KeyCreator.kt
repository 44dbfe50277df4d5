/*
 * Defines the plug-in point for lock systems: a factory per lock type builds a KeyCreator, which
 * creates a reservation's key through the server calls of KeyCreatorApiClient and can release its
 * lock-system state. The factory's five-argument build has a default that drops keyManager and
 * calls the four-argument one. A factory therefore only has to implement the latter unless it
 * needs the KeyManager.
 */
package com.allatro.mobilesdk.digitalkey

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single

/** Makes room keys for one lock system. */
interface KeyCreator {
    fun createKey(
        reservation: AllatroReservation,
        keyCreatorApiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall,
        keyManager: KeyManager,
        logger: Logger
    ): Single<DigitalKeyWithRx>

    /** Releases what the lock system holds for this device. */
    fun destroy(): Completable
}

/** Builds the [KeyCreator] of one lock system; the app passes these to `build(...)`. */
interface KeyCreatorFactory {
    val lockType: com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

    fun buildKeyCreator(
        context: Context,
        keyManager: KeyManager,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator = buildKeyCreator(context, keystore, logger, environment)

    fun buildKeyCreator(context: Context, keystore: Keystore, logger: Logger, environment: ApiEnvironment): KeyCreator
}

/** The server calls a [KeyCreator] makes. */
interface KeyCreatorApiClient {
    /**
     * activateKey takes back the info that createKey returned, so activation follows creation.
     */
    fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo>
    fun activateKey(info: AllatroKeyCreationInfo): Completable
    fun getAssaAbloyInvitationCode(appInstall: AllatroAppInstall): Single<String>
}
