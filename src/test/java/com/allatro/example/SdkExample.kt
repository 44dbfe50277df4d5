/*
 * Runs a list of SDK calls against a local backend and prints each outcome. The server is seeded
 * and started, and a guest signs in through the real credentials provider. The SDK is then built
 * on that environment, and each space-separated call is parsed into a name and colon-separated
 * arguments. Every call runs in its own runCatching, so one failure prints and the rest still run.
 */
package com.allatro.example

import com.allatro.android.logger.Logger
import com.allatro.auth.AllatroAuthConfiguration
import com.allatro.auth.AllatroBaseCredentialsProviderImpl
import com.allatro.auth.AuthApiClientImpl
import com.allatro.auth.TokenPersisterImpl
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneValidationChannel
import com.allatro.stubs.BackendServer
import com.allatro.stubs.guest
import java.util.Locale
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Example host app (Robolectric is the Android host): starts the replacement backend, signs the demo guest in,
 * builds the SDK against it and runs the calls given in `example.args`, printing each result. Calls:
 * user, appInstall, reservations, reservation:ID, checkedIn, import:CONF:LAST, loyalty:NUMBER:LAST,
 * phone:PHONE:LAST (verifies, then imports with the code the server sent), emailFolio:ID:EMAIL,
 * earlyCheckIn:ID:NOTES, folio:ID, messages:ID, paymentToken:AFFILIATE, fcm:TOKEN,
 * destroy. Run: see README.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    /**
     * Drops info and debug output so only warnings and errors reach the console.
     */
    private val logger = object : Logger {
        override fun info(message: String) = Unit
        override fun debug(message: String) = Unit
        override fun warning(message: String) = println("warning: $message")
        override fun error(message: String) = println("error: $message")
        override fun error(message: String, throwable: Throwable) = println("error: $message ($throwable)")
        override fun forceLogUpload() = Unit
    }

    @Test
    fun run() {
        val server = BackendServer()
        // The seeded guest's id is used to mint the sign-in code below. server.guest is seeded
        // too, before the server starts.
        val guest = server.state.seedDemo()
        server.guest.seedDemo()
        server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            val environment = CustomEnvironment(server.baseUrl)
            val config = AllatroAuthConfiguration("example-app", "example://signed-in")
            val credentials = AllatroBaseCredentialsProviderImpl(
                { println("sign-in needed") }, config, TokenPersisterImpl(context), AuthApiClientImpl(context, environment, config), logger
            )
            // Sign-in comes before build so the credentials already hold a token when the SDK is
            // built.
            credentials.performAuth(server.state.newAuthCode(guest.id)).blockingAwait()
            val sdk = AllatroMobileSdkWithRx.build(context, environment, credentials, "com.example.guest", emptyList(), logger = logger)
                .blockingGet()
            // Without the example.args property, the four default calls run.
            val calls = System.getProperty("example.args", "user reservations import:CONF3:Lovelace checkedIn")
            // Blank pieces from repeated spaces are dropped. "folio:res-1" splits into ["folio",
            // "res-1"]. A call with too few parts fails on its index inside runCatching and prints
            // as failed.
            calls.split(' ').filter { it.isNotBlank() }.forEach { call ->
                val a = call.split(':')
                val result = runCatching {
                    when (a[0]) {
                        "user" -> sdk.getUserInfo().blockingGet()
                        "appInstall" -> sdk.getAppInstall().blockingGet()
                        "reservations" -> sdk.getActiveReservationsList().blockingGet().map { "${it.id} room ${it.room} ${it.state}" }
                        "reservation" -> sdk.getReservationById(a[1]).blockingGet()
                        "checkedIn" -> sdk.getMostRecentCheckedInReservation().blockingGet()?.id
                        "import" -> sdk.tryToImportReservation(a[1], a[2]).blockingGet()
                        "loyalty" -> sdk.tryToImportReservationByLoyaltyNumber(a[1], a[2]).blockingGet()
                        "phone" -> {
                            // Verification runs first because the server records the code it sent
                            // under the phone number. The import then reads that code back from
                            // sentCodes.
                            sdk.verifyPhoneNumber(a[1], PhoneValidationChannel.SMS, Locale.US).blockingAwait()
                            sdk.tryToImportReservationByPhoneNumber(a[1], server.state.sentCodes[a[1]].orEmpty(), a[2]).blockingGet()
                        }
                        "emailFolio" -> sdk.emailFolio(a[1], a[2]).blockingGet().let { "ticket ${it.id} ${it.status}" }
                        "earlyCheckIn" -> sdk.requestExpeditedCheckIn(a[1], a[2], System.currentTimeMillis()).blockingGet()
                            .let { "ticket ${it.id} ${it.status}" }
                        "folio" -> sdk.getFolio(a[1]).blockingGet()
                        "messages" -> sdk.getMessagesForReservation(a[1]).blockingGet()
                        "paymentToken" -> sdk.getPaymentRefreshToken(a[1]).blockingGet()
                        "fcm" -> sdk.updateFcmToken(a[1]).blockingAwait().let { "updated" }
                        "destroy" -> sdk.destroy().blockingAwait().let { "destroyed" }
                        else -> "unknown call"
                    }
                }
                // Prints "call -> result", or "call -> failed: exception" when the call threw.
                // Completable calls print a fixed word such as "updated".
                println("$call -> ${result.getOrElse { "failed: $it" }}")
            }
        } finally {
            // Runs even when sign-in or build throws, so the port is always freed.
            server.stop()
        }
    }
}
