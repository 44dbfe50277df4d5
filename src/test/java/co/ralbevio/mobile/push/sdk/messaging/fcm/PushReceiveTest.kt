/*
 * Drives the push SDK end to end under Robolectric. Each test starts a local push server and
 * delivers a message through a freshly created FcmMessagingService. It then reads back three
 * things: the notifications the shadow NotificationManager holds, the events the server recorded
 * for this install's channel, and the callback names the handler proxy collected. setUp and
 * tearDown both call forgetProcessCaches, so certified-message records and registered action
 * handlers never carry from one test to the next. The helpers run queued SDK jobs and idle the
 * main looper after each step, because delivery, clicks and receipts finish there rather than
 * inside the call that starts them.
 */
package co.ralbevio.mobile.push.sdk.messaging.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.api.MceSdk
import co.ralbevio.mobile.push.sdk.api.broadcast.EventBroadcastHandler
import co.ralbevio.mobile.push.sdk.api.broadcast.MceBroadcastReceiver
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails
import co.ralbevio.mobile.push.sdk.util.MceProperties
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer
import java.lang.reflect.Proxy
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class PushReceiveTest {
    /**
     * Started fresh for every test on the port of the configured server URL, so the SDK's requests
     * land on it.
     */
    private lateinit var server: PushServer
    private val app get() = PushTestSupport.app
    /**
     * Entries look like "onMessage" or, when the callback's second argument is a String, like
     * "onActionNotRegistered:offer". The list is cleared at the end of setUp so startup callbacks
     * are not counted.
     */
    private val heard = mutableListOf<String>()
    private val handled = mutableListOf<String>()

    /** Records the feedback the app's receiver hands on, by callback name and first value. */
    private val handler = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventBroadcastHandler::class.java)) { _, m, a ->
        heard.add(m.name + (a?.getOrNull(1)?.let { v -> if (v is String) ":$v" else "" } ?: "")); null
    } as EventBroadcastHandler

    /** An app's custom action: records what it was handed. */
    private val custom = object : MceNotificationAction {
        override fun init(context: Context, config: JSONObject?) {}
        override fun update(context: Context, config: JSONObject?) {}
        // Records one entry per delivery as type/name/mailingId/offer. For the click test's push
        // that is "offer/See offer/mail-2/late-2pm".
        override fun handleAction(context: Context, type: String, name: String?, attribution: String?, mailingId: String?,
                                  payload: Map<String, String>?, fromNotification: Boolean) {
            handled.add("$type/$name/$mailingId/${payload?.get("offer")}")
        }
        // Answers true to both questions the SDK can ask this action, about its default event and
        // about showing the notification.
        override fun shouldSendDefaultEvent(context: Context) = true
        override fun shouldDisplayNotification(context: Context, details: NotificationDetails, payload: Bundle) = true
    }

    /**
     * The order matters. The server must listen before the SDK starts, and the handler must be set
     * before startup broadcasts go out. heard is emptied only after runJobs has flushed the
     * startup work.
     */
    @Before
    fun setUp() {
        server = PushServer(URI(MceProperties.load(app).serverUrl).port)
        server.start()
        MceBroadcastReceiver.setHandler(handler)
        // Clears whatever a previous test registered or certified before the SDK starts again.
        forgetProcessCaches()
        PushTestSupport.freshStart()
        runJobs()
        heard.clear()
    }

    @After
    fun tearDown() {
        // Lets background SDK work finish before its state is reset. The server stops last so that
        // work can still reach it.
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
        forgetProcessCaches()
        MceBroadcastReceiver.setHandler(null)
        server.stop()
    }

    /** A process restart: the certified-message cache and the in-memory action handlers are gone. */
    private fun forgetProcessCaches() {
        // The field is static, so set(null, null) drops the whole cache. The certified test still
        // expects only one notification after this, so the record of shown IDs it checks outlives
        // this in-memory cache.
        val cache = Class.forName("co.ralbevio.mobile.push.sdk.notification.CertificationAlertAction").getDeclaredField("certifiedAlerts")
        cache.isAccessible = true
        cache.set(null, null)
        // Emptying the registry's map forgets every registered action type, as a new process
        // would.
        val handlers = MceNotificationActionRegistry::class.java.getDeclaredField("TYPE_TO_ACTION")
        handlers.isAccessible = true
        (handlers.get(null) as MutableMap<*, *>).clear()
        PushTestSupport.reset()
    }

    /**
     * Jobs may post work to the main thread, so the looper is idled after them.
     */
    private fun runJobs() {
        PushTestSupport.runPendingJobs()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds the server's record for this install by the channel ID the registration client
     * currently holds.
     */
    private fun channel() = server.getChannel(MceSdk.getRegistrationClient().getRegistrationDetails(app).channelId)

    /** Delivers a push the way Android does: a service the system creates gets the message. */
    private fun push(id: String, alert: String, mce: String) {
        // Takes a snapshot of live threads, so only threads started by this push are joined below.
        // Only threads with the default "Thread-" name prefix are joined, each for at most 10 s.
        val before = Thread.getAllStackTraces().keys
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setMessageId(id)
            .addData("alert", alert).addData("mce", mce).addData("room", "101").build())
        // A push in a cold process starts the SDK, which phones home on a thread of its own.
        PushTestSupport.awaitLifecycle()
        (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }.forEach { it.join(10_000) }
        runJobs()
    }

    private fun shown(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Sending the content intent and idling the looper delivers the click. runJobs then flushes
     * the work it queued, such as the clicked event sent to the server.
     */
    private fun click(notification: Notification) {
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        runJobs()
    }

    /**
     * The extra "offer" key inside notification-action is what the custom action reads from its
     * payload.
     */
    private val offer = """{"subject":"Late checkout","message":"Stay until 2 pm",
        "notification-action":{"type":"offer","name":"See offer","offer":"late-2pm"}}"""

    /**
     * notification-action is the tap action, while the two expandable-actions become buttons. The
     * mce part carries a report action, and the channel ends up holding one received event.
     */
    @Test
    fun pushWithTwoActionsShowsOneNotificationAndTheServerGetsItsReceipt() {
        push("m1", """{"subject":"Welcome","message":"Your room is ready","notification-action":{"type":"openApp","name":"Open"},
            "expandable":{"type":"text","value":"Room 101, first floor","expandable-actions":[
              {"type":"url","name":"Map","value":"https://127.0.0.1/map"},{"type":"dial","name":"Call","value":"5550100"}]}}""",
            """{"attribution":"welcome","mailingId":"mail-1","actions":[{"type":"report"}]}""")

        val notification = shown().single()
        assertEquals("Welcome", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your room is ready", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Room 101, first floor", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // The button order follows the order of expandable-actions.
        assertEquals(listOf("Map", "Call"), notification.actions.map { it.title.toString() })
        assertEquals(1, heard.count { it == "onMessage" })
        val receipt = channel().events.single()
        assertEquals("received", receipt.getString("name"))
        assertEquals("mail-1", receipt.getString("mailingId"))

        // A button runs its own (built-in) action and dismisses the notification.
        notification.actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The dial button starts an activity whose URI is tel: followed by the action's value.
        assertEquals("tel:5550100", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(0, shown().size)
    }

    @Test
    fun certifiedMessageIsShownOnceEvenAfterARestart() {
        // The expiration date lies far ahead, so only the certified ID decides whether the second
        // push is shown.
        val mce = """{"actions":[{"type":"certified","certifiedPushMessageId":"c-7","expirationDate":"2099-01-01T00:00:00.000Z"}]}"""
        val alert = """{"subject":"Key ready","message":"Tap to open"}"""
        push("c1", alert, mce)
        // Simulates a process restart between two deliveries of the same certified ID.
        forgetProcessCaches()
        push("c2", alert, mce)

        assertEquals(1, shown().size)
        // Walks the event's attributes array to find the certifiedPushMessageId entry. Exactly one
        // event exists across both pushes.
        assertEquals("c-7", channel().events.single().getJSONArray("attributes").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.single { it.getString("key") == "certifiedPushMessageId" }.getString("value")
        })
    }

    @Test
    fun clickRunsTheRegisteredCustomActionWithItsPayload() {
        MceNotificationActionRegistry.registerNotificationAction(app, "offer", custom)
        push("o1", offer, """{"mailingId":"mail-2"}""")
        click(shown().single())

        assertEquals(listOf("offer/See offer/mail-2/late-2pm"), handled)
        // This mce part has no report action, and the channel holds only the clicked event.
        assertEquals(listOf("clicked"), channel().events.map { it.getString("name") })
        assertTrue(heard.contains("onNotificationAction"))
    }

    @Test
    fun actionOfATypeWithoutHandlerIsDeliveredOnceItIsRegistered() {
        MceNotificationActionRegistry.registerNotificationAction(app, "offer", custom)
        // The type was registered once and then forgotten, so the click finds no handler. The test
        // expects the SDK to report this as not yet registered, rather than never registered.
        forgetProcessCaches()
        push("o2", offer, """{"mailingId":"mail-3"}""")
        click(shown().single())
        assertEquals(emptyList<String>(), handled)
        assertTrue(heard.contains("onActionNotYetRegistered:offer"))

        MceNotificationActionRegistry.registerNotificationAction(app, "offer", custom)
        // Registering twice still delivers the held click exactly once.
        MceNotificationActionRegistry.registerNotificationAction(app, "offer", custom)
        assertEquals(listOf("offer/See offer/mail-3/late-2pm"), handled)
    }

    @Test
    fun actionOfATypeNothingEverRegisteredTellsTheApp() {
        // setUp cleared the registry and nothing registers offer here, so the click ends in
        // onActionNotRegistered.
        push("u1", offer, "{}")
        click(shown().single())

        assertTrue(heard.contains("onActionNotRegistered:offer"))
        assertEquals(emptyList<String>(), handled)
    }

    @Test
    fun newTokenReachesTheServer() {
        Robolectric.buildService(FcmMessagingService::class.java).create().get().onNewToken("token-2")
        runJobs()

        assertEquals("token-2", channel().pushToken)
        // Exactly one callback arrives, since setUp cleared the startup ones.
        assertEquals(listOf("onSdkRegistrationUpdated"), heard)
    }
}
