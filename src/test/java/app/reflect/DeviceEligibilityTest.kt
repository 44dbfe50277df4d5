/*
 * Checks that DeviceEligibilityImpl.createFromUrl fetches the server's verdict for this phone and
 * combines it with the phone's own hardware features. It runs under Robolectric so the package
 * manager's features can be set. A stub EndpointApi answers every call with a fixed status and
 * body and records each URL, so the test can see that exactly one request went to the given base
 * URL. The failure cases show that a non-success status or an unparsable URL surfaces as
 * DeviceEligibilityException.
 */
package app.reflect

import android.content.pm.PackageManager
import com.assaabloy.mobilekeys.api.DeviceEligibilityException
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceEligibilityTest {

    /** Answers every request with the given status and body, and keeps the URLs asked for. */
    private class Server(private val status: Int, private val body: String) : EndpointApi {
        /**
         * Every requested URL in call order; the first test expects exactly one.
         */
        val urls = ArrayList<String>()

        override fun sendRequest(url: String, contentType: String, body: String?, method: EndpointApi.HttpMethod, authorization: String?): HttpResponse {
            urls.add(url)
            return HttpResponse(status, this.body)
        }

        /**
         * All three convenience methods route through sendRequest, so every call is recorded
         * whichever one the engine uses.
         */
        override fun sendEmpty(url: String, method: EndpointApi.HttpMethod, authorization: String?) = sendRequest(url, "", null, method, authorization)

        override fun sendWithBody(url: String, body: String?, method: EndpointApi.HttpMethod, authorization: String?) = sendRequest(url, "", body, method, authorization)

        /**
         * The deferred call records its URL only when invoked, not when it is created.
         */
        override fun sendAsync(url: String, method: EndpointApi.HttpMethod, authorization: String?): () -> HttpResponse = { sendEmpty(url, method, authorization) }
    }

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eligibilityFollowsWhatTheServerVerifiedForThisPhone() {
        // BLE is present but NFC is not, so the server's NFC verdict meets missing hardware.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        val server = Server(200, """{"features":{"PROXIMITY":true,"MOTION":false,"NFC":true},"rssiCompensation":"HIGH"}""")

        val eligibility = DeviceEligibilityImpl.createFromUrl(context, server, "http://127.0.0.1:8099/eligibility/")

        // Only features the server marked true are listed, so MOTION, sent as false, is left out.
        assertEquals(setOf(OpeningType.PROXIMITY), eligibility.verifiedBleOpeningTypes())
        assertTrue(eligibility.supportsTap())
        // With MOTION false in the reply, twist-and-go is expected to be unsupported.
        assertFalse(eligibility.supportsTwistAndGo())
        // The server answered NFC true, yet the missing hardware makes this false.
        assertFalse("no NFC hardware", eligibility.nfcVerified())
        assertEquals(RssiSensitivity.HIGH, eligibility.recommendedRssiSensitivity())
        // single() also fails if more than one request was sent, and the URL may carry more after
        // the base.
        assertTrue(server.urls.single().startsWith("http://127.0.0.1:8099/eligibility/"))
    }

    @Test
    fun aFailedAnswerOrABadUrlIsAnEligibilityError() {
        assertThrows(DeviceEligibilityException::class.java) {
            // A 500 status fails creation even though the base URL is valid.
            DeviceEligibilityImpl.createFromUrl(context, Server(500, "down"), "http://127.0.0.1:8099/eligibility/")
        }
        assertThrows(DeviceEligibilityException::class.java) {
            // A 200 reply does not help when the URL itself cannot be parsed.
            DeviceEligibilityImpl.createFromUrl(context, Server(200, "{}"), "not a url")
        }
    }
}
