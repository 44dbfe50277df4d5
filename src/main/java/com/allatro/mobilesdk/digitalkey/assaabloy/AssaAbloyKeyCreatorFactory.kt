/*
 * Wires the mobile-keys lock path together on each buildKeyCreator call: one opening trigger and
 * one engine wrapper are created and shared by the initializer and the returned key creator. Only
 * the four-argument build is overridden, so the KeyManager given to the five-argument form is
 * dropped.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.AssaAbloyKeyCreator
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.AssaAbloySdkInitializerImpl
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.AssaAbloySettings
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.CustomOpeningTrigger
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.MobileKeysApiWrapperImpl
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersister

/**
 * Builds the key creator of the mobile keys locks: the engine wrapper, its opening trigger and the
 * initializer share one engine instance. The application id and description are the ones the app is
 * registered with at the key server; [lockServiceCodes] are the locks' service codes to scan for.
 */
class AssaAbloyKeyCreatorFactory(
    private val applicationId: String,
    private val applicationDescription: String,
    private val lockServiceCodes: List<Int> = emptyList()
) : KeyCreatorFactory {

    override val lockType: AllatroLockType
        get() = AllatroLockType.ASSA_ABLOY

    override fun buildKeyCreator(context: Context, keystore: Keystore, logger: Logger, environment: ApiEnvironment): KeyCreator {
        // Settings carry the app's registration and the service codes; the default empty list is
        // passed through as is.
        val settings = AssaAbloySettings(applicationId, applicationDescription, lockServiceCodes)
        // Built first because the engine wrapper and the key creator take this same trigger
        // instance.
        val openingTrigger = CustomOpeningTrigger(context, logger)
        val mobileKeysApi = MobileKeysApiWrapperImpl(context, openingTrigger, logger)
        // The destroy persister is keyed by lockType.name, here ASSA_ABLOY, so what it stores is
        // kept per lock type.
        val initializer = AssaAbloySdkInitializerImpl(settings, mobileKeysApi, logger, LockSdkDestroyPersister(context, lockType.name))
        return AssaAbloyKeyCreator(initializer, openingTrigger, mobileKeysApi, logger)
    }
}
