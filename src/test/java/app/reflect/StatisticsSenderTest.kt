/*
 * Checks that StatisticsSender fetches a list of event names when built, lets through only listed
 * events and keeps the list in shared preferences for later starts. Each sender gets a Server fake
 * that records requested URLs and always answers with one fixed status and body.
 */
package app.reflect

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsSenderTest {

    /** Answers the statistics request with a list of event names, one a line. */
    private class Server(private val status: Int, private val body: String) : EndpointApi {
        val urls = ArrayList<String>()
        /**
         * Any method and body get the same canned answer; only the URL is recorded.
         */
        override fun sendRequest(url: String, contentType: String, body: String?, method: EndpointApi.HttpMethod, authorization: String?): HttpResponse {
            urls.add(url)
            return HttpResponse(status, this.body)
        }
        override fun sendEmpty(url: String, method: EndpointApi.HttpMethod, authorization: String?) = sendRequest(url, "", null, method, authorization)
        override fun sendWithBody(url: String, body: String?, method: EndpointApi.HttpMethod, authorization: String?) = sendRequest(url, "", body, method, authorization)
        override fun sendAsync(url: String, method: EndpointApi.HttpMethod, authorization: String?): () -> HttpResponse = { sendEmpty(url, method, authorization) }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val error = ErrorKeys(ErrorKeys.Code.UNKNOWN)
    private val status = ErrorKeys(ErrorKeys.Code.STATUS_FAILURE)

    /**
     * The executor lambda runs the fetch at once, and idling the main looper drains anything
     * posted there, so the list is in place when sender returns.
     */
    private fun sender(server: Server, name: String) = StatisticsSender(context, "app",
        context.getSharedPreferences(name, 0), server, "http://127.0.0.1/stats/app/") { it.run() }
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun onlyTheEventsTheServerListsPassAndTheListIsKept() {
        val server = Server(200, "status\n\n")
        val statistics = sender(server, "stats")
        // Exactly one request, to the configured URL as given.
        assertEquals(listOf("http://127.0.0.1/stats/app/"), server.urls)
        // processAll keeps only events on the fetched list, here the status one.
        assertEquals(listOf(status), statistics.processAll(listOf(error, status)))

        // a later start filters with the kept list even when the server fails
        val offline = sender(Server(500, "error"), "stats")
        // Same preferences name as the first sender, so the list it stored applies; process
        // returns null for a dropped event.
        assertNull(offline.process(error))
        assertNotNull(offline.process(status))
        // with no list kept yet, every known event passes
        assertEquals(2, sender(Server(500, ""), "fresh").processAll(listOf(error, status)).size)
        // a lone "*" lets every event pass
        assertEquals(2, sender(Server(200, "*\n"), "all").processAll(listOf(error, status)).size)
    }
}
