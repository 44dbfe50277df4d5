/*
 * Builds the Onity key creator. It chooses an Onity environment from the server host, then creates
 * one auth code cache and one framework. Both are shared by the lock opener and the SDK wrapper.
 * It also sets up an HTTP client and a key material downloader for the wrapper, and returns the
 * wrapper inside a no-wallet key creator.
 */
package com.allatro.mobilesdk.digitalkey.onity

import android.content.Context
import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.ProdEnvironment
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KeyMaterialDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.NoWalletKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.onity.internal.DKFramework
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityAuthCodeCache
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityEnvironment
import com.allatro.mobilesdk.digitalkey.onity.internal.OnityLockOpener
import com.allatro.mobilesdk.digitalkey.onity.internal.OnitySdkWrapper
import com.allatro.mobilesdk.digitalkey.onity.internal.ProdOnityEnvironment
import com.allatro.mobilesdk.digitalkey.onity.internal.StagingOnityEnvironment
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OnityKeyCreatorFactory : KeyCreatorFactory {

    override val lockType: AllatroLockType
        get() = AllatroLockType.ONITY

    override fun buildKeyCreator(
        context: Context,
        keyManager: KeyManager,
        keystore: Keystore,
        logger: Logger,
        apiEnvironment: ApiEnvironment
    ): KeyCreator {
        // Hands this overload to the KeyCreatorFactory default implementation unchanged;
        // keyManager is not used in this class.
        return super.buildKeyCreator(context, keyManager, keystore, logger, apiEnvironment)
    }

    override fun buildKeyCreator(
        context: Context,
        keystore: Keystore,
        logger: Logger,
        environment: ApiEnvironment
    ): KeyCreator {

        // Only a host matching ProdEnvironment selects the production Onity environment; every
        // other host, custom ones included, falls back to staging.
        val onityEnvironment: OnityEnvironment = when {
            environment.hostMatches(ProdEnvironment) -> ProdOnityEnvironment
            else -> StagingOnityEnvironment
        }

        logger.info("Onity key creator factory: server environment is '${environment.javaClass.simpleName}' -> '${onityEnvironment.javaClass.simpleName}' is used")

        val framework = DKFramework(context, logger, onityEnvironment)
        // The lock opener and the wrapper get this same cache instance, so auth codes stored
        // through one are visible to the other.
        val cache = OnityAuthCodeCache(keystore)
        val lockOpener = OnityLockOpener(cache, framework)

        // Mirrors the environment check above, so body logging is off only for the production host
        // and on for staging and any other host.
        val addBodyLogging = when {
            environment.hostMatches(ProdEnvironment) -> false
            else -> true
        }

        val clientBuilder = OkHttpClient.Builder()
        if (addBodyLogging) {
            HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }.also { clientBuilder.addInterceptor(it) }
        }
        // Reads and writes may take 30 seconds each; connecting may take 20 seconds.
        val client = clientBuilder
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
            .build()
        val gson = Gson()
        val downloader = KeyMaterialDownloaderImpl(gson, client, logger)
        // Reuses the Gson instance given to the downloader and the cache, framework and lock
        // opener built above.
        val wrapper = OnitySdkWrapper(cache, framework, gson, lockOpener, keystore, downloader, logger)

        return NoWalletKeyCreator(wrapper, lockType, logger)
    }
}
