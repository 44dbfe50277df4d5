/*
 * Holds what the SDK was built with, wraps its logger and makes authorised API clients. The
 * component only hands out SdkBuilderImpl, which does the start-up work. buildSdk first makes sure
 * this device has an app install on the server and saves it. Only then does it create the
 * database, keystore, clients, managers and persisters and pass them into
 * AllatroMobileSdkWithRxImpl. Nothing is cached between builds: every client() call and every
 * subscription to buildSdk makes new objects.
 */
package com.allatro.mobilesdk.digitalkey.internal.di

import android.content.Context
import com.allatro.android.logger.Logger
import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.api.sdk.client.KcsticketApi
import com.allatro.api.sdk.infrastructure.AllatroClient
import com.allatro.api.sdk.infrastructure.KcsticketApiJson
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithRxImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.CacaoApi
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseIdVerificationClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.IdVerificationMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManagerImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManagerImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.AllatroDatabase
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.norrafen.mycheck.apis.MyCheckGatewayApi
import io.reactivex.Single
import okhttp3.OkHttpClient

/** What `AllatroMobileSdkWithRx.build(...)` was given. */
class AllatroSdkBuilderModule(
    internal val context: Context,
    internal val credentialsProvider: AllatroSdkCredentialsProvider,
    internal val apiEnvironment: ApiEnvironment,
    internal val applicationId: String,
    internal val debugModeIsEnabled: Boolean,
    internal val uploadLogsToNorrafen: Boolean,
    logger: Logger
) {
    /** Debug lines pass only in debug mode; log uploads happen only when allowed. */
    internal val logger: Logger = object : Logger by logger {
        // Every other Logger call goes straight through by delegation; only these two are gated.
        override fun debug(message: String) {
            if (debugModeIsEnabled) logger.debug(message)
        }

        override fun forceLogUpload() {
            if (uploadLogsToNorrafen) logger.forceLogUpload()
        }
    }

    /**
     * The token is read from credentialsProvider each time the interceptor runs, not when the
     * client is built, so later requests send a replaced token. path is appended to the
     * environment's base URL, and ticketJson swaps in the ticket API's Gson setup.
     */
    internal fun client(path: String? = null, ticketJson: Boolean = false): AllatroClient =
        AllatroClient.Builder(context)
            .defaultBaseUrl(apiEnvironment.baseApi, path)
            .apply { if (ticketJson) gson(KcsticketApiJson.gsonConfig()) }
            .doNotEnforceSingleton()
            .debug(debugModeIsEnabled)
            .requestInterceptor { it.addHeader("Authorization", "Bearer " + credentialsProvider.apiToken) }
            .build()
}

/** The SDK's object graph, written by hand in the shape of a generated component. */
class DaggerAllatroSdkBuilderComponent private constructor(private val module: AllatroSdkBuilderModule) {

    /**
     * Returns a new SdkBuilderImpl on each call; these builders share only the module.
     */
    fun sdkBuilder(): AllatroMobileSdkWithRx.Companion.SdkBuilder = SdkBuilderImpl(module)

    class Builder internal constructor() {
        private var module: AllatroSdkBuilderModule? = null

        fun allatroSdkBuilderModule(module: AllatroSdkBuilderModule) = apply { this.module = module }

        // build fails with an IllegalStateException if no module was set.
        fun build() = DaggerAllatroSdkBuilderComponent(checkNotNull(module) { "AllatroSdkBuilderModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** Registers this device's app install with the server (or refreshes it), then assembles the SDK. */
internal class SdkBuilderImpl(private val module: AllatroSdkBuilderModule) : AllatroMobileSdkWithRx.Companion.SdkBuilder {

    /**
     * defer runs the wiring below once per subscription, so nothing touches storage or the network
     * until the Single is subscribed, and each subscription registers again.
     */
    override fun buildSdk(
        fcmToken: String,
        applicationId: String,
        keyCreatorFabrics: List<KeyCreatorFactory>
    ): Single<AllatroMobileSdkWithRx> = Single.defer {
        val context = module.context
        val credentials = module.credentialsProvider
        val logger = module.logger
        val kcsbaseApi = module.client().api(KcsbaseApi::class.java)
        val kcsBaseClient = KcsBaseClientImpl(kcsbaseApi, credentials, logger)
        val appInstallPersister = AppInstallPersisterImpl(context)

        // A stored install is fetched from the server, and its FCM token is updated only when a
        // non-empty token was passed. With no install stored, the logged-in user is looked up and
        // a new install is created with whatever token was given, even an empty one.
        val appInstall = when (val stored = appInstallPersister.getAppInstall()) {
            is AllatroAppInstall -> kcsBaseClient.getAppInstall(stored).flatMap {
                if (fcmToken.isEmpty()) Single.just(it) else kcsBaseClient.updateAppInstall(it, fcmToken)
            }
            AbsentAppInstall -> kcsBaseClient.getCurrentLoggedInUser()
                .flatMap { kcsBaseClient.createAppInstall(it.userId, fcmToken, applicationId) }
        }
        // The install is saved only after the server calls succeed. If any of them fails, the
        // Single errors, nothing is saved and no SDK is built.
        appInstall.map {
            appInstallPersister.setAppInstall(it)
            logger.info("AppInstall registered: '$it'")
            // One database and one keystore are shared: the reservation manager and key manager
            // use the same reservationDao, and the key manager and the SDK use the same keystore.
            val database = AllatroDatabase(context)
            val keystore = Keystore(context)
            val idVerificationClient = KcsBaseIdVerificationClientImpl(kcsbaseApi, credentials, logger)
            // Tickets get a client of their own, rooted at TICKETS_PATH and using the ticket JSON
            // setup, while the other API clients use the plain base URL. One
            // KcsBaseIdVerificationClientImpl fills both ID-check parameters.
            AllatroMobileSdkWithRxImpl(
                context = context,
                kcsBaseClient = kcsBaseClient,
                kcsBaseLastNameMatchClient = idVerificationClient,
                kcsBaseIncodeVerificationClient = idVerificationClient,
                dksClient = DksClientImpl(kcsbaseApi, credentials, logger),
                kcsTicketClient = KcsTicketClientImpl(
                    kcsbaseApi, module.client(TICKETS_PATH, ticketJson = true).api(KcsticketApi::class.java), credentials, logger
                ),
                kcsCacaoClient = KcsCacaoClientImpl(module.client().api(CacaoApi::class.java), credentials, logger),
                myCheckClient = MyCheckClientImpl(MyCheckGatewayApi(module.apiEnvironment.baseApi), credentials, logger),
                reservationsManager = ReservationManagerImpl(database.reservationDao, kcsBaseClient, logger),
                keyManager = KeyManagerImpl(database.keyDao, database.reservationDao, keystore, kcsBaseClient, appInstallPersister, logger),
                keystore = keystore,
                appInstallPersister = appInstallPersister,
                mobileCheckInCheckOutStatePersister = MobileCheckInCheckOutStatePersister(context),
                idVerificationMatchPersister = IdVerificationMatchPersister(context),
                folioDownloader = FolioDownloaderImpl(OkHttpClient(), logger),
                environment = module.apiEnvironment,
                keyCreatorFabrics = keyCreatorFabrics,
                logger = logger
            )
        }
    }

    private companion object {
        const val TICKETS_PATH = "/v1/tickets/"
    }
}
