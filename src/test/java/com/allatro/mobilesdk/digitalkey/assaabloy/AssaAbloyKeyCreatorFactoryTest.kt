/*
 * Takes an app built with the mobile-keys factory as far as the key engine runs under Robolectric,
 * then checks the backend side of registration directly. A local key server and the demo backend
 * start per test, with location loc-101's lock type set so its reservation goes to this factory.
 * The test asks for a key and expects a failure in the engine's initialize, with no key issued. It
 * then fetches an invitation code through the SDK's own API clients and redeems it at the key
 * server. Finally it destroys the SDK and checks that its app install is gone.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy

import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.awaitMain
import com.allatro.mobilesdk.digitalkey.internal.KeyCreatorApiClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkBuilderModule
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.mobilesdk.digitalkey.startDemoServer
import com.allatro.stubs.keys
import com.allatro.stubs.mobileKeys
import keyserver.KeyServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** The mobile-keys lock path, from `build(...)` with [AssaAbloyKeyCreatorFactory], as far as the engine runs. */
@RunWith(RobolectricTestRunner::class)
class AssaAbloyKeyCreatorFactoryTest {
    private val keyServer = KeyServer(0, 4).start()
    private val server = startDemoServer().apply {
        state.locations.getValue("loc-101").attributes.addProperty("lock_type", "assa_abloy_lock")
        // Points the backend's mobile-keys settings at the local key server started above.
        state.mobileKeys.keyServerUrl = keyServer.url()
    }
    /**
     * Tokens come straight from the backend for user u-1, the same user named in the
     * invitation-code request below.
     */
    private val credentials = ServerTokenProvider(server, "u-1")
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        keyServer.stop()
    }

    @Test
    fun keyForAMobileKeysRoomStartsTheEngineAndTheBackendIssuesItsInvitationCode() {
        // After build, the backend holds exactly one app install, which is read below.
        val sdk = AllatroMobileSdkWithRx.build(
            context, CustomEnvironment(server.baseUrl), credentials, "com.example.guest",
            listOf(AssaAbloyKeyCreatorFactory("com.example.guest", "Guest app")), logger = PrintLogger, fcmToken = "fcm-1"
        ).blockingGet()

        // The factory's key creator takes the reservation and starts the engine first; the engine's
        // start stops at SettingsStore (a class looked up by a hidden name), before any key is asked for.
        val key = sdk.getDigitalKey("res-1").test()
        // Idles the main looper until the key call either errors or emits.
        awaitMain { key.errorCount() + key.valueCount() > 0 }
        val error = key.errors().single()
        // The stack trace serves as the failure message, so an unexpected failure shows where it
        // happened.
        assertTrue(error.stackTraceToString(), error.stackTrace.any { it.className.endsWith("MobileKeysApi") && it.methodName == "initialize" })
        assertTrue(server.state.keys.keys.isEmpty())

        // Registration's first step, the invitation code for this app install, through the SDK's own clients.
        val install = server.state.appInstalls.values.single()
        // Builds the SDK's HTTP client stack outside the SDK, so the invitation-code call can be
        // made directly.
        val module = AllatroSdkBuilderModule(context, credentials, CustomEnvironment(server.baseUrl), "app", false, false, PrintLogger)
        val api = module.client().api(KcsbaseApi::class.java)
        val apiClient = KeyCreatorApiClientImpl(KcsBaseClientImpl(api, credentials, PrintLogger), DksClientImpl(api, credentials, PrintLogger))
        // Requested for user u-1 and the install that build created.
        val code = apiClient.getAssaAbloyInvitationCode(AllatroAppInstall("u-1", install.id)).blockingGet()

        // The key server redeems it once: an endpoint comes into being for it.
        assertEquals(200, redeem(code))
        assertNotNull(keyServer.endpointByInvitation(code))
        // A second redeem of the same code gets 404.
        assertEquals(404, redeem(code))

        // Tear-down runs the key creator's destroy: the engine never started, so there is nothing to unregister.
        sdk.destroy().blockingAwait()
        // Destroy removes the install from the backend.
        assertTrue(server.state.appInstalls.isEmpty())
    }

    /**
     * Posts the code as JSON to /setup and returns the status. Reading responseCode is what sends
     * the request and waits for the answer.
     */
    private fun redeem(code: String): Int = (URL(keyServer.url() + "/setup").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        outputStream.use { it.write("{\"invitationCode\":\"$code\"}".toByteArray()) }
        responseCode
    }
}
