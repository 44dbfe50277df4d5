/*
 * Drives registration end to end against a local PushServer under Robolectric, checking both the
 * channels the server stores and the callbacks the app's receiver hears. Each test starts with the
 * server on the configured port, the recording handler installed and a fresh SDK start. tearDown
 * waits for lifecycle work and resets the SDK before it removes the handler and stops the server,
 * so late work still finds both. register() is the step that actually registers: it runs queued
 * jobs, then drains the main looper where broadcasts are delivered.
 */
package co.ralbevio.mobile.push.sdk.api

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Looper
import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.SdkPreferences
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation
import co.ralbevio.mobile.push.sdk.api.broadcast.EventBroadcastHandler
import co.ralbevio.mobile.push.sdk.api.broadcast.MceBroadcastReceiver
import co.ralbevio.mobile.push.sdk.api.event.Event
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails
import co.ralbevio.mobile.push.sdk.location.LocationApi
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeManager
import co.ralbevio.mobile.push.sdk.registration.RegistrationClientImpl
import co.ralbevio.mobile.push.sdk.util.MceProperties
import co.ralbevio.mobile.push.sdk.wi.AlarmReceiver
import android.content.ContextWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer
import java.net.URI
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private lateinit var server: PushServer
    private lateinit var app: Context
    /**
     * Callback names in arrival order; tests compare the whole list, so an extra or reordered
     * callback fails them.
     */
    private val heard = mutableListOf<String>()

    /** Records the feedback the app's receiver hands on. */
    private val handler = object : EventBroadcastHandler {
        override fun onNonMceBroadcast(context: Context, intent: Intent) {}
        override fun onSdkRegistered(context: Context) { heard.add("registered") }
        override fun onSdkRegistrationChanged(context: Context) { heard.add("changed") }
        override fun onSdkRegistrationUpdated(context: Context) { heard.add("updated") }
        override fun onMessagingServiceRegistered(context: Context) {}
        override fun onMessage(context: Context, details: NotificationDetails, extras: Bundle) {}
        override fun onC2dmError(context: Context, errorId: String) {}
        override fun onSessionStart(context: Context, sessionStart: Date) { heard.add("sessionStart") }
        override fun onSessionEnd(context: Context, sessionEnd: Date, sessionDurationInMinutes: Long) {}
        override fun onNotificationAction(context: Context, actionTime: Date, pushType: String?, actionType: String?, actionValue: String?) {}
        override fun onAttributesOperation(context: Context, operation: AttributesOperation) {}
        override fun onEventsSend(context: Context, events: List<Event>) {}
        override fun onIllegalNotification(context: Context, intent: Intent) {}
        override fun onLocationEvent(context: Context, location: LocationApi, locationType: EventBroadcastHandler.LocationType, locationEventType: EventBroadcastHandler.LocationEventType) {}
        override fun onLocationUpdate(context: Context, location: Location?) {}
        override fun onActionNotRegistered(context: Context, actionType: String?) {}
        override fun onActionNotYetRegistered(context: Context, actionType: String?) {}
        override fun onInboxCountUpdate(context: Context) {}
    }

    @Before
    fun setUp() {
        app = PushTestSupport.app
        // The server listens where mce.properties points the SDK.
        server = PushServer(URI(MceProperties.load(app).serverUrl).port)
        server.start()
        // The handler is set before freshStart, so any broadcast that start produces is already
        // recorded.
        MceBroadcastReceiver.setHandler(handler)
        PushTestSupport.freshStart()
    }

    @After
    fun tearDown() {
        // Pending lifecycle work finishes here while the server and handler still exist, and only
        // then is the SDK reset.
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
        MceBroadcastReceiver.setHandler(null)
        server.stop()
    }

    private fun details() = MceSdk.getRegistrationClient().getRegistrationDetails(app)
    private fun state() = MceSdk.getRegistrationClient().getSdkState(app)

    /**
     * Jobs come first because they talk to the server; the broadcasts they cause reach the handler
     * only when the main looper is idled.
     */
    private fun register() {
        PushTestSupport.runPendingJobs()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartRegistersAndTellsTheApp() {
        // freshStart alone does not register: the state stays UNREGISTERED until jobs run.
        assertEquals(SdkState.UNREGISTERED, state())
        register()

        // The channel id the SDK stored must name a channel on the server, with the same user id
        // and the app key sent at registration.
        val channel = server.getChannel(details().channelId)
        assertNotNull(channel)
        assertEquals(channel.userId, details().userId)
        assertEquals("allatroPushApp", channel.appKey)
        assertEquals(SdkState.REGISTERED, state())
        // Exactly one entry: a first registration must not also report changed or updated.
        assertEquals(listOf("registered"), heard)
    }

    @Test
    fun phoneHomeAdoptsTheServerFrequencyInHours() {
        register()
        // The server answers in hours and the SDK stores milliseconds: 6 × 60 × 60 × 1000 =
        // 21,600,000.
        server.setPhoneHomeFrequencyHours(6)

        assertTrue(PhoneHomeManager.phoneHome(app, false))
        assertEquals(6 * 60 * 60 * 1000L, SdkPreferences.getPhoneHomeInterval(app))
        assertEquals(SdkState.REGISTERED, state())
    }

    @Test
    fun unknownChannelMakesTheSdkRegisterAgain() {
        register()
        val oldChannel = details().channelId
        // After forgetChannel the next phone home finds the channel unknown; awaitLifecycle and
        // register() then let the new registration run.
        server.forgetChannel(oldChannel)

        assertTrue(PhoneHomeManager.phoneHome(app, false))
        PushTestSupport.awaitLifecycle()
        register()

        assertNotEquals(oldChannel, details().channelId)
        assertNotNull(server.getChannel(details().channelId))
        assertEquals(SdkState.REGISTERED, state())
        // The old channel is already gone from the server, so a count of 1 means exactly one new
        // channel was made.
        assertEquals(1, server.channelCount)
    }

    @Test
    fun deletedUserStopsTheSdkWithoutAutoReinitialize() {
        register()
        // With auto reinitialize off, a deleted user must stop the SDK instead of registering it
        // again.
        RegistrationClientImpl.setAutoReinitialize(app, false)
        server.deleteUser(details().userId)

        assertTrue(PhoneHomeManager.phoneHome(app, false))
        // Idling the main looper delivers the "changed" broadcast the stop produces.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(MceSdk.isSdkStopped(app))
        assertEquals(SdkState.STOPPED, state())
        assertNull(details().channelId)
        assertEquals(listOf("registered", "changed"), heard)
        // A stopped SDK stays stopped when its process starts again.
        PushTestSupport.reset()
        // Re-runs application init as a new process would; zero pending jobs afterwards shows the
        // stopped state scheduled no registration.
        MceApplication.init(app as android.app.Application)
        PushTestSupport.awaitLifecycle()
        assertEquals(0, PushTestSupport.runPendingJobs())
        assertEquals(SdkState.STOPPED, state())
    }

    @Test
    fun stopKeepsDataUnlessAskedAndStartRegistersAnew() {
        register()
        val channel = details().channelId
        // Passing false keeps the registration data, so the channel id survives the stop.
        MceSdk.stopSdk(app, false)
        assertTrue(MceSdk.isSdkStopped(app))
        assertEquals(channel, details().channelId)

        MceSdk.startSdk(app)
        PushTestSupport.awaitLifecycle()
        assertFalse(MceSdk.isSdkStopped(app))
        register()
        assertEquals(SdkState.REGISTERED, state())
        // startSdk registers anew instead of reusing the kept channel, and the server still holds
        // the old one, so it counts two.
        assertEquals(2, server.channelCount)
    }

    @Test
    fun resumeStartsASessionTheAppHearsAndTheServerGets() {
        register()
        // handleOnResume starts a session; awaitLifecycle then register() sends its event and
        // delivers the sessionStart broadcast.
        MceSdk.handleOnResume(app)
        PushTestSupport.awaitLifecycle()
        register()

        assertEquals(listOf("registered", "sessionStart"), heard)
        val events = server.getChannel(details().channelId).events
        // single() also proves registration itself sends no event.
        assertEquals("sessionStarted", events.single().getString("name"))
    }

    @Test
    fun bootInAColdProcessStartsTheSdkAgain() {
        register()
        PushTestSupport.reset()
        // Clearing baseUrl makes the Endpoint look like a cold process's; the boot broadcast must
        // set it again.
        Endpoint.getInstance().baseUrl = null

        // A receiver's context is not the application.
        AlarmReceiver().onReceive(ContextWrapper(app), Intent(Intent.ACTION_BOOT_COMPLETED))
        PushTestSupport.awaitLifecycle()

        // The boot broadcast alone, with no register() call, restores the configured URL and the
        // REGISTERED state.
        assertEquals(MceProperties.load(app).serverUrl, Endpoint.getInstance().baseUrl)
        assertEquals(SdkState.REGISTERED, state())
    }
}
