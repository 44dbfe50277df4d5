/*
 * Covers two diagnostics paths of the push SDK under Robolectric. The first is the manifest
 * verifier, run with services removed from the shadow package manager and judged by the log lines
 * it writes and the session-service preference it turns off. The second is the file logger
 * starting its file over once the logging hour has passed. Each test begins with
 * PushTestSupport.freshStart. tearDown waits for the lifecycle executor, clears the SDK's static
 * caches and puts Logger's static fields back, so the next initLogPersistence starts
 * uninitialized.
 */
package co.ralbevio.mobile.push.sdk

import android.content.ComponentName
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration
import co.ralbevio.mobile.push.sdk.events.EventsAlarmListener
import co.ralbevio.mobile.push.sdk.session.SessionTrackingIntentService
import co.ralbevio.mobile.push.sdk.util.CompatibilityTest
import co.ralbevio.mobile.push.sdk.util.Logger
import co.ralbevio.mobile.push.sdk.util.MceProperties
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val app get() = PushTestSupport.app

    @Before
    fun setUp() {
        PushTestSupport.freshStart()
    }

    @After
    fun tearDown() {
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
        resetLogger()
    }

    private fun resetLogger() {
        for (name in listOf("logInitiated", "logPersistence", "logToFile")) {
            // logPersistence holds an object and is nulled, while the other two names are flags
            // and are set false. The logging test also calls this between its two starts.
            Logger::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "logPersistence") null else false)
        }
    }

    /** Waits for the log file's write queue, then flushes the file. */
    private fun awaitLogWrites() {
        // An empty task is submitted to the static write queue and awaited, which gives the writes
        // queued before it their turn. flush then pushes them into the file.
        val queue = Class.forName(Logger::class.java.name + "\$LogPersistence").getDeclaredField("logPersistenceQueue")
        (queue.apply { isAccessible = true }.get(null) as java.util.concurrent.ExecutorService).submit {}.get()
        Logger.flush()
    }

    @Test
    fun theManifestVerifierReportsAMissingDeclarationAndTurnsOffTheSessionServiceItLacks() {
        assertTrue(SdkPreferences.isSessionServiceEnabled(app))
        // Removing both services lets one verifier run show two different outcomes. Only the
        // EventsAlarmListener removal is logged as a manifest error, while the missing session
        // service turns its preference off.
        shadowOf(app.packageManager).removeService(ComponentName(app, EventsAlarmListener::class.java))
        shadowOf(app.packageManager).removeService(ComponentName(app, SessionTrackingIntentService::class.java))
        ShadowLog.clear()

        SdkManifestVerifier.verifyManifest(app, MceSdkConfiguration.MessagingService.fcm)

        // Keeps only the text after "Error: " from the manifest-error lines, so the comparison
        // ignores the log prefix.
        val errors = ShadowLog.getLogs().filter { it.msg.contains("Android Manifest Error") }.map { it.msg.substringAfter("Error: ") }
        assertEquals(listOf("Missing intent service in manifest: " + EventsAlarmListener::class.java), errors)
        assertFalse(SdkPreferences.isSessionServiceEnabled(app))
        // Robolectric's device has no Google Play services: the compatibility check says so.
        assertFalse(CompatibilityTest.runTest(app, "co.ralbevio.mobile.push.sdk.util.GooglePlayServicesTest").isPassed)
    }

    @Test
    fun theLogFileStartsAgainWhenItsHourIsOver() {
        resetLogger()
        val properties = MceProperties.load(app)
        val configuration = MceSdkConfiguration.fromProperties(properties, properties.serverUrl)
        // The configuration loaded from mce.properties is switched to file logging by setting its
        // private logFile field, and the test needs initLogPersistence to return true.
        MceSdkConfiguration::class.java.getDeclaredField("logFile").apply { isAccessible = true }.set(configuration, true)
        assertTrue(Logger.initLogPersistence(app, configuration))
        Logger.e("Test", "first line")
        awaitLogWrites()
        val file = File(SdkPreferences.getCurrentLogFolder(app), "1.log")
        assertTrue(file.readText().contains("first line"))

        // A later start after the hour is over truncates the file.
        SdkPreferences.setNextLogIterationTime(app, System.currentTimeMillis() - 1)
        resetLogger()
        Logger.initLogPersistence(app, configuration)
        Logger.e("Test", "second line")
        awaitLogWrites()
        assertFalse(file.readText().contains("first line"))
        assertTrue(file.readText().contains("second line"))
    }
}
