/*
 * Tests the credentials provider against the demo backend. Sign-in stores a token that the server
 * maps to its user. wipe forgets the token and calls the sign-in-needed callback. Expired or
 * forced tokens are refreshed with a single server refresh. The logger wrapper turns one debug
 * message into a latch release, which tells the concurrency test that a second caller has found a
 * refresh already running.
 */
package com.allatro.auth

import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.startDemoServer
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AllatroBaseCredentialsProviderImplTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server and provider.
     */
    private val server = startDemoServer()
    private val context = RuntimeEnvironment.getApplication()
    private val waiting = CountDownLatch(1)
    /**
     * Incremented by the sign-in-needed callback; the wipe test expects exactly one call.
     */
    private var authNeeded = 0
    private val provider = AllatroBaseCredentialsProviderImpl(
        { authNeeded++ },
        AllatroAuthConfiguration("guest-app", "app://signed-in"),
        TokenPersisterImpl(context),
        AuthApiClientImpl(context, CustomEnvironment(server.baseUrl), AllatroAuthConfiguration("guest-app", "app://signed-in")),
        object : com.allatro.android.logger.Logger by PrintLogger {
            // Only debug is overridden, and the override prints nothing: it just watches for the
            // in-progress message. Every other level is printed by PrintLogger.
            override fun debug(message: String) {
                if (message.startsWith("Token update is already in progress")) waiting.countDown()
            }
        }
    )

    @After
    fun stop() = server.stop()

    @Test
    fun signInStoresATokenTheServerAcceptsAndWipeForgetsIt() {
        assertFalse(provider.hasPersistedToken().blockingGet())
        provider.performAuth(server.state.newAuthCode("u-1")).blockingAwait()

        assertTrue(provider.hasPersistedToken().blockingGet())
        assertEquals("u-1", server.state.userForToken(provider.apiToken))

        provider.wipe()
        assertFalse(provider.hasPersistedToken().blockingGet())
        // After wipe, reading apiToken throws.
        assertTrue(runCatching { provider.apiToken }.isFailure)
        assertEquals(1, authNeeded)
    }

    @Test
    fun anUnknownSignInCodeFails() {
        // The server never issued this code, so sign-in fails and nothing is persisted.
        assertTrue(runCatching { provider.performAuth("forged").blockingAwait() }.isFailure)
        assertFalse(provider.hasPersistedToken().blockingGet())
    }

    @Test
    fun expiredTokenIsRefreshedOnceForTwoCallers() {
        // A lifetime of zero makes the issued token expire at once; the 5 ms sleep ensures its
        // expiry time has passed.
        server.state.tokenLifetimeSeconds = 0
        provider.performAuth(server.state.newAuthCode("u-1")).blockingAwait()
        // Read from the persister directly, so none of the provider's refresh logic runs.
        val first = TokenPersisterImpl(context).getTokens().blockingGet().authToken.token
        Thread.sleep(5)

        // Handed to the server before either caller starts. It is released only after the second
        // caller reports waiting.
        val gate = CountDownLatch(1).also { server.state.tokenGate = it }
        val a = Single.fromCallable { provider.apiToken }.subscribeOn(Schedulers.io()).test()
        val deadline = System.currentTimeMillis() + 10_000
        // The requests counted so far are the sign-in and caller a's refresh. Once two are seen,
        // a's refresh has reached the server, and b starts while it is still open. The wait is
        // capped at 10 s.
        while (server.state.tokenRequests < 2 && System.currentTimeMillis() < deadline) Thread.sleep(5)
        val b = Single.fromCallable { provider.apiToken }.subscribeOn(Schedulers.io()).test()
        // Confirms that b hit the in-progress message before the gate opens.
        assertTrue(waiting.await(10, TimeUnit.SECONDS))
        gate.countDown()

        val token = a.awaitDone(10, TimeUnit.SECONDS).values().single()
        assertEquals(token, b.awaitDone(10, TimeUnit.SECONDS).values().single())
        assertNotEquals(first, token)
        // Both callers received the same new token from a single refresh.
        assertEquals(1, server.state.refreshCount)
    }

    @Test
    fun forcedUpdateRefreshesAValidToken() {
        provider.performAuth(server.state.newAuthCode("u-1")).blockingAwait()
        val first = provider.apiToken
        // The token is still valid, yet it is refreshed. The later read returns the same new token
        // without another refresh.
        provider.forceTokenUpdate()
        val second = provider.apiToken
        assertNotEquals(first, second)
        assertEquals("u-1", server.state.userForToken(second))
        assertEquals(second, provider.apiToken)
        assertEquals(1, server.state.refreshCount)
    }
}
