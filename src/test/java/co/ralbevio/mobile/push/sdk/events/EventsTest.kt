/*
 * Sends custom events and session events through the queued events client to a local PushServer
 * and checks what the server received and in what order. setUp registers the SDK; runJobsAndIdle
 * flushes the queue. Sessions start and end through handleOnResume and handleOnPause, with the
 * stored session and pause times deciding when a session has timed out.
 */
package co.ralbevio.mobile.push.sdk.events

import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.SdkPreferences
import co.ralbevio.mobile.push.sdk.api.MceSdk
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute
import co.ralbevio.mobile.push.sdk.api.event.Event
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pushserver.PushServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private lateinit var server: PushServer
    private val app get() = PushTestSupport.app

    @Before
    fun setUp() {
        server = PushTestSupport.startServer()
        PushTestSupport.freshStart()
        PushTestSupport.runJobsAndIdle()
    }

    @After
    fun tearDown() {
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
        server.stop()
    }

    /**
     * Events the server stored for the current channel, in the order received.
     */
    private fun serverEvents() =
        server.getChannel(MceSdk.getRegistrationClient().getRegistrationDetails(app).channelId).events

    @Test
    fun customEventsAndASessionThatTimesOutInTheBackgroundReachTheServerInOrder() {
        // Starts a session whose sessionStarted event is queued ahead of the custom ones.
        MceSdk.handleOnResume(app)
        PushTestSupport.awaitLifecycle()
        val events = MceSdk.getQueuedEventsClient()
        events.sendEvent(app, Event("custom", "doorOpened", Date(), listOf(StringAttribute("room", "12")), null, null))
        events.sendEvent(app, Event("custom", "checkedOut", Date(), listOf(), null, null))
        MceSdk.handleOnPause(app)
        PushTestSupport.awaitLifecycle()
        // The session began three hours ago and the app has been in the background for two.
        val now = System.currentTimeMillis()
        // Moving the stored times back makes the session look timed out when jobs run, so they end
        // it with a sessionEnded event.
        SdkPreferences.setSessionStarTime(app, Date(now - 3 * 3600_000))
        SdkPreferences.setLastPauseTime(app, Date(now - 2 * 3600_000))
        PushTestSupport.runJobsAndIdle()

        val sent = serverEvents()
        assertEquals(listOf("sessionStarted", "doorOpened", "checkedOut", "sessionEnded"), sent.map { it.getString("name") })
        assertEquals("12", sent[1].getJSONArray("attributes").getJSONObject(0).getString("value"))
        // From a start 3 hours ago to the last pause 2 hours ago is one hour, reported as 60 in
        // the first attribute.
        assertEquals(60, sent[3].getJSONArray("attributes").getJSONObject(0).getInt("value"))
    }

    @Test
    fun eventsQueuedBeforeRegistrationAreSentTogetherOnceRegistered() {
        // A fresh install: nothing registered yet, the events wait in the queue.
        PushTestSupport.freshStart()
        for (name in listOf("first", "second", "third")) {
            MceSdk.getQueuedEventsClient().sendEvent(app, Event("custom", name, Date(), listOf(), null, null))
        }
        // One run registers and then flushes the queue; eventRequests of 1 shows the three waiting
        // events went in a single request.
        PushTestSupport.runJobsAndIdle()
        assertEquals(listOf("first", "second", "third"), serverEvents().map { it.getString("name") })
        assertEquals(1, server.getChannel(MceSdk.getRegistrationClient().getRegistrationDetails(app).channelId).eventRequests)
    }
}
