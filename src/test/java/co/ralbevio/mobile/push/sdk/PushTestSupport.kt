/*
 * Resets and drives the push SDK's process-wide state for Robolectric tests. freshStart waits for
 * the lifecycle executor, clears the static caches listed in reset, and wipes the SDK's
 * preferences, databases and scheduled jobs. It then runs MceApplication.init and waits again.
 * Tests call reset, or awaitLifecycle then reset, when they finish. runPendingJobs plays the job
 * scheduler's part by starting MceJobService for each pending job itself, and runJobsAndIdle
 * follows that by idling the main looper.
 */
package co.ralbevio.mobile.push.sdk

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import org.robolectric.RuntimeEnvironment
import co.ralbevio.mobile.push.sdk.api.MceApplication
import co.ralbevio.mobile.push.sdk.api.MceSdk
import co.ralbevio.mobile.push.sdk.job.MceJobService
import org.robolectric.Robolectric
import android.os.Looper
import co.ralbevio.mobile.push.sdk.util.MceProperties
import org.robolectric.Shadows.shadowOf
import pushserver.PushServer
import java.net.URI
import java.util.concurrent.ExecutorService

/**
 * Helpers for the push SDK's Robolectric tests: the SDK keeps process-wide caches (preferences,
 * queue and job registries) that outlive one test's application, so each test starts from a
 * clean process state; pending jobs are run the way the platform would run them.
 */
object PushTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Looks up each field by name, so a renamed field fails with NoSuchFieldException. Primitive
     * boolean fields are set false and every other field null, because a primitive field cannot
     * take null.
     */
    private fun clearStatic(className: String, vararg fields: String) {
        val clazz = Class.forName(className)
        for (name in fields) {
            val field = clazz.getDeclaredField(name)
            field.isAccessible = true
            field.set(null, if (field.type == Boolean::class.javaPrimitiveType) false else null)
        }
    }

    /**
     * Forgets process state left by earlier tests and what the application's own start just
     * wrote, then starts the SDK as its application does, on a clean install.
     */
    fun freshStart(): Application {
        // Waiting first lets work an earlier test left on the lifecycle executor finish before the
        // caches are cleared, rather than after.
        awaitLifecycle()
        reset()
        // commit writes synchronously, so the cleared preferences are stored before init reads
        // them.
        app.getSharedPreferences("ACOUSTIC_MCE_SDK_DATA_E", Context.MODE_PRIVATE).edit().clear().commit()
        app.deleteDatabase("mce3x")
        app.deleteDatabase("locations.sqlite")
        // Cancelling every job keeps runPendingJobs from running jobs that an earlier test
        // scheduled.
        app.getSystemService(JobScheduler::class.java)!!.cancelAll()
        MceApplication.init(app)
        // The second wait lets the start-up work that init queued on the lifecycle executor finish
        // before the test begins.
        awaitLifecycle()
        return app
    }

    /** Drops the SDK's process-wide caches; call after a test so the next one starts clean. */
    fun reset() {
        clearStatic("co.ralbevio.mobile.push.sdk.Preferences", "sharedPreferences", "migrated")
        clearStatic("co.ralbevio.mobile.push.sdk.job.MceJobRegistry", "instance")
        clearStatic("co.ralbevio.mobile.push.sdk.queue.TasksQueue", "helper")
        clearStatic("co.ralbevio.mobile.push.sdk.registration.RegistrationQueueManger", "rqInstance")
        clearStatic("co.ralbevio.mobile.push.sdk.api.MceApplication", "initialized", "stopped", "application")
        clearStatic("co.ralbevio.mobile.push.sdk.location.LocationsDatabaseHelper", "locationsDatabaseHelper")
        clearStatic("co.ralbevio.mobile.push.sdk.location.GeofenceStateManager", "instance")
    }

    /** Waits until the SDK's lifecycle executor has run what was queued on it. */
    fun awaitLifecycle() {
        val field = MceSdk::class.java.getDeclaredField("LIFECYCLE_EVENTS_EXECUTOR")
        field.isAccessible = true
        (field.get(null) as ExecutorService).submit {}.get()
    }

    /** Starts the replacement push server where mce.properties points the SDK. */
    fun startServer() = PushServer(URI(MceProperties.load(app).serverUrl).port).also { it.start() }

    /** Runs pending jobs, then what they handed to the main thread. */
    fun runJobsAndIdle() {
        runPendingJobs()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs every pending job, and the jobs those schedule, up to [rounds] times; returns the count. */
    fun runPendingJobs(context: Context = app, rounds: Int = 10): Int {
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        var count = 0
        repeat(rounds) {
            val pending = scheduler.allPendingJobs
            // This return leaves the whole function, not just this round, as soon as a round finds
            // nothing pending. With rounds = 10 and jobs that schedule one follow-up each, the
            // second round runs the follow-ups and the third returns the count.
            if (pending.isEmpty()) return count
            for (info in pending) {
                // Cancelling before starting takes the job off the pending list, so the next round
                // sees only jobs scheduled while this round ran.
                scheduler.cancel(info.id)
                val params = JobParameters(null, null, info.id, info.extras, null, null, 0,
                    false, false, false, null, null, null)
                // Each job gets a freshly set-up MceJobService, and its onStartJob is called
                // directly with the return value ignored. Work the job posts to the main thread
                // waits for the idle in runJobsAndIdle.
                Robolectric.setupService(MceJobService::class.java).onStartJob(params)
                count++
            }
        }
        return count
    }
}
