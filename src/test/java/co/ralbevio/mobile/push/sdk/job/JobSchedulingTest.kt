/*
 * Checks how MceSdkTaskScheduler hands one-time tasks to Android's JobScheduler and how
 * MceJobRegistry tracks them. A scheduled task becomes a pending job, runs RecordingJob with its
 * parameters, and on success leaves no registry entry. A failed run is rescheduled with backoff
 * under a new id, and a schedule replaced by a newer one runs nothing. RecordingJob keeps its runs
 * and outcome in its companion, so setUp clears them and cancels all jobs.
 */
package co.ralbevio.mobile.push.sdk.job

import android.app.job.JobScheduler
import android.content.Context
import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reached only by name from the job's extras, as MceJobService creates jobs. */
class RecordingJob : MceSdkOneTimeJob() {
    /**
     * Records the parameters of each run; the returned flag is the run's outcome, success or
     * failure.
     */
    override fun runJob(context: Context, params: Any?): Boolean {
        runs.add(params)
        return succeed
    }

    companion object {
        val runs = mutableListOf<Any?>()
        var succeed = true
    }
}

@RunWith(RobolectricTestRunner::class)
class JobSchedulingTest {
    private val app get() = PushTestSupport.app
    /**
     * The task wraps a RecordingJob; the registry keys jobs by its class name.
     */
    private val task = object : MceSdkOneTimeTask(null, RecordingJob()) {}
    private val scheduler get() = app.getSystemService(JobScheduler::class.java)!!

    @After
    fun tearDown() {
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
    }

    @Before
    fun setUp() {
        PushTestSupport.freshStart()
        app.getSystemService(JobScheduler::class.java)!!.cancelAll()
        RecordingJob.runs.clear()
        RecordingJob.succeed = true
    }

    @Test
    fun oneTimeTaskRunsInJobServiceWithItsParameters() {
        // The map reaches runJob unchanged as params.
        MceSdkTaskScheduler.startOneTimeTask(app, task, mapOf("reason" to "test"), false)
        assertEquals(1, scheduler.allPendingJobs.size)

        assertEquals(1, PushTestSupport.runPendingJobs())
        assertEquals(listOf(mapOf("reason" to "test")), RecordingJob.runs)
        // After a successful run the registry holds no job id for the class.
        assertNull(MceJobRegistry.getInstance(app).getJobId(RecordingJob::class.java.name))
        assertEquals(0, scheduler.allPendingJobs.size)
    }

    @Test
    fun failedJobIsRetriedAfterBackoffAndReplacedRunsAreDropped() {
        RecordingJob.succeed = false
        MceSdkTaskScheduler.startOneTimeTask(app, task, null, false)
        val first = scheduler.allPendingJobs.single()
        // Scheduling again gives the class a new id in the registry, while both jobs stay pending
        // in JobScheduler.
        MceSdkTaskScheduler.startOneTimeTask(app, task, null, false)
        val registry = MceJobRegistry.getInstance(app)
        val current = registry.getJobId(RecordingJob::class.java.name)

        // Only the latest schedule may run: the first one is dangling, started but not run.
        assertTrue(scheduler.allPendingJobs.any { it.id == first.id })
        // One round runs both pending jobs, but only the current one calls runJob, so runs has a
        // single entry.
        assertEquals(2, PushTestSupport.runPendingJobs(rounds = 1))
        assertEquals(1, RecordingJob.runs.size)

        val retry = scheduler.allPendingJobs.single()
        // The failed run is rescheduled 60,000 ms (one minute) later, with a backoff count of 1
        // and a new id.
        assertEquals(60_000L, retry.minLatencyMillis)
        assertEquals(1L, registry.getCurrentBackoff(RecordingJob::class.java.name))
        assert(registry.getJobId(RecordingJob::class.java.name) != current)
    }
}
