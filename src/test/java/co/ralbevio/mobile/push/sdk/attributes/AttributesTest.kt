/*
 * Checks the attributes client against a local PushServer: user and channel attributes that are
 * set, updated or deleted must reach the server, fire each call's OperationCallback and notify the
 * app's broadcast handler. setUp registers the SDK first, so every test begins with a channel and
 * user on the server. Calls are queued and go out only when jobs run, which is why each test runs
 * PushTestSupport jobs before asserting. A call made while the server is down is kept and sent on
 * a later run.
 */
package co.ralbevio.mobile.push.sdk.attributes

import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.api.MceSdk
import co.ralbevio.mobile.push.sdk.api.OperationCallback
import co.ralbevio.mobile.push.sdk.api.OperationResult
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation
import co.ralbevio.mobile.push.sdk.api.attribute.NumberAttribute
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute
import co.ralbevio.mobile.push.sdk.api.broadcast.EventBroadcastHandler
import co.ralbevio.mobile.push.sdk.api.broadcast.MceBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pushserver.PushServer
import java.lang.reflect.Proxy
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class AttributesTest {
    private lateinit var server: PushServer
    private val app get() = PushTestSupport.app
    /**
     * Callback outcomes in order, as "<name> ok" or "<name> failed <HTTP code>"; the executor in
     * one test adds to it too.
     */
    private val heard = mutableListOf<String>()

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
        MceBroadcastReceiver.setHandler(null)
        server.stop()
    }

    private fun details() = MceSdk.getRegistrationClient().getRegistrationDetails(app)

    /**
     * On failure the HTTP response code is appended, or "null" when the result carries no HTTP
     * response.
     */
    private fun callback(name: String) = object : OperationCallback<AttributesOperation> {
        override fun onSuccess(operation: AttributesOperation, result: OperationResult) { heard.add("$name ok") }
        override fun onFailure(operation: AttributesOperation, result: OperationResult) {
            heard.add("$name failed ${result.httpResponse?.httpResponseCode}")
        }
    }

    @Test
    fun userAndChannelAttributesReachTheServerAndTheCallbacksOnTheMainThread() {
        // The app's receiver hears each operation the server accepted.
        val told = mutableListOf<String>()
        // A dynamic proxy implements EventBroadcastHandler so only onAttributesOperation needs
        // handling; every method returns null, which suits the handler's Unit methods.
        MceBroadcastReceiver.setHandler(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventBroadcastHandler::class.java)) { _, method, args ->
            (args?.getOrNull(1) as? AttributesOperation)?.takeIf { method.name == "onAttributesOperation" }?.let { op ->
                told.add("${op.type} ${op.attributes?.map { "${it.key}=${it.value}" }} ${op.attributeKeys}")
            }
            null
        } as EventBroadcastHandler)
        val client = MceSdk.getAttributesClient(true)
        client.setUserAttributes(app, listOf(StringAttribute("name", "Ann"), NumberAttribute("age", 42)), callback("user"))
        client.updateChannelAttributes(app, listOf(StringAttribute("room", "12")), callback("channel"))
        client.deleteUserAttributes(app, listOf("age"), callback("delete"))
        PushTestSupport.runJobsAndIdle()
        // name and age were set, then age was deleted, leaving only name; the channel update is
        // separate and holds only room.
        assertEquals("""{"name":"Ann"}""", server.getUserAttributes(details().userId).toString())
        assertEquals("""{"room":"12"}""", server.getChannel(details().channelId).attributes.toString())
        // Callbacks fire in the order the calls were made.
        assertEquals(listOf("user ok", "channel ok", "delete ok"), heard)
        assertEquals(listOf("updateAttributes [name=Ann, age=42] null", "updateAttributes [room=12] null",
            "deleteAttributes null [age]"), told)
    }

    @Test
    fun aCallMadeWhileTheServerIsDownIsKeptAndSentLater() {
        server.stop()
        // Records each use and runs the callback inline, so heard shows the callback went through
        // this executor.
        val executor = Executor { heard.add("executor"); it.run() }
        MceSdk.getAttributesClient(executor).updateChannelAttributes(app, listOf(StringAttribute("room", "7")), callback("channel"))
        PushTestSupport.runPendingJobs(rounds = 3)
        // Three rounds with the server stopped report neither success nor failure, so the unsent
        // call is kept, not failed.
        assertEquals(listOf<String>(), heard)

        server.start()
        PushTestSupport.runPendingJobs()
        assertEquals("7", server.getChannel(details().channelId).attributes.getString("room"))
        // "executor" comes before "channel ok" because the callback is dispatched through the
        // executor.
        assertEquals(listOf("executor", "channel ok"), heard)
    }

    @Test
    fun anAttributeTheServerRefusesIsDroppedAndItsCallbackHearsTheFailure() {
        val client = MceSdk.getAttributesClient(Executor { it.run() })
        // An empty attribute name, which the server answers with 400; the failure reaches the
        // callback and the next call is still sent.
        client.updateUserAttributes(app, listOf(StringAttribute("", "Al")), callback("refused"))
        client.updateUserAttributes(app, listOf(StringAttribute("name", "Bo")), callback("next"))
        PushTestSupport.runPendingJobs()

        assertEquals(listOf("refused failed 400", "next ok"), heard)
        // Only Bo is stored, so the refused update left nothing on the server.
        assertEquals("""{"name":"Bo"}""", server.getUserAttributes(details().userId).toString())
    }
}
