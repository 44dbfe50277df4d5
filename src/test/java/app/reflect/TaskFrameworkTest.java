/*
 * Exercises the task helpers under controlled timing: ManualQueue holds scheduled tasks until the
 * test runs them, a real single-thread scheduler drives RetryingTask, and latches hold
 * TaskExecutorImpl's task open. DelayedTask2 is checked for one-shot and repeating runs,
 * RetryingTask for its attempt limit, success and cancel, and the executor for refusing a second
 * task while one runs.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskFrameworkTest {

    /** Holds scheduled tasks until the test runs them. */
    private static final class ManualQueue implements TaskQueue {
        /**
         * Delays are ignored; every scheduling call appends, and removals go by list equality.
         */
        final List<Runnable> pending = new ArrayList<>();

        void runPending() {
            // Copying then clearing means tasks scheduled during this pass wait for the next call,
            // so a repeating task runs once per call.
            List<Runnable> now = new ArrayList<>(pending);
            pending.clear();
            now.forEach(Runnable::run);
        }

        @Override public boolean scheduleTask(Runnable task, long delay) { return pending.add(task); }
        @Override public boolean unscheduleTask(Runnable task) { return pending.remove(task); }
        @Override public boolean submitTask(Runnable task) { return pending.add(task); }
        @Override public boolean isIdle() { return pending.isEmpty(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean removeTask(Runnable task) { return pending.remove(task); }
        @Override public boolean cancelTask(Runnable task) { return pending.remove(task); }
        @Override public boolean hasTask(Runnable task) { return pending.contains(task); }
        @Override public boolean scheduleAfter(Runnable task, long delay) { return pending.add(task); }
        @Override public boolean postTask(Runnable task) { return pending.add(task); }
        @Override public boolean isRunning() { return true; }
    }

    @Test
    public void oneShotDelayedTaskRunsOnceAndRepeatingOneRepeats() {
        ManualQueue queue = new ManualQueue();
        AtomicInteger once = new AtomicInteger();
        DelayedTask2<Object> oneShot = new DelayedTask2<>(queue, p -> once.incrementAndGet(), 10L);
        oneShot.schedule(10L);
        queue.runPending();
        // The second pass finds nothing, since the one-shot task did not reschedule itself.
        queue.runPending();
        assertEquals(1, once.get());
        assertFalse(oneShot.isScheduled());

        AtomicInteger repeated = new AtomicInteger();
        DelayedTask2<Object> repeating = new DelayedTask2<>(queue, p -> repeated.incrementAndGet(), 10L, true);
        repeating.schedule(10L);
        queue.runPending();
        // Each run reschedules the repeating task, so three passes give three runs.
        queue.runPending();
        queue.runPending();
        assertEquals(3, repeated.get());
        repeating.cancel();
        // cancel took the pending task off the queue, so this pass runs nothing.
        queue.runPending();
        assertEquals(3, repeated.get());
    }

    @Test
    public void retryingTaskCompletesWithTheErrorAfterItsLastTry() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            AtomicInteger calls = new AtomicInteger();
            IllegalStateException failure = new IllegalStateException("down");
            // A 1 ms timeout keeps retries fast; the task is tried at most three times.
            RetryConfig config = new RetryConfig.Builder().setTimeout(1).setRetries(1).setMaxAttempts(3)
                    .setTimeUnit(TimeUnit.MILLISECONDS).build();
            RetryingTask task = new RetryingTask(executor, () -> {
                calls.incrementAndGet();
                throw failure;
            }, config);
            executor.execute(task);
            try {
                task.get(5, TimeUnit.SECONDS);
                fail("expected the error");
            } catch (ExecutionException e) {
                // The future fails with the task's own exception object, not a wrapper.
                assertSame(failure, e.getCause());
            }
            assertEquals(3, calls.get());

            RetryingTask succeeding = new RetryingTask(executor,
                    () -> new RetryingTask.Outcome(calls.incrementAndGet() > 4, null), config);
            executor.execute(succeeding);
            assertTrue(succeeding.get(5, TimeUnit.SECONDS).done);

            // a retry that comes due after the caller cancelled does not call the task again
            AtomicInteger attempts = new AtomicInteger();
            RetryingTask cancelled = new RetryingTask(executor, () -> new RetryingTask.Outcome(attempts.incrementAndGet() < 0, null),
                    new RetryConfig.Builder().setTimeout(60).setRetries(1).setMaxAttempts(3).setTimeUnit(TimeUnit.SECONDS).build());
            cancelled.run();
            cancelled.cancel(false);
            cancelled.run();
            // The first run made the only attempt; the run after cancel made none.
            assertEquals(1, attempts.get());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void executorIsBusyWhileAnExclusiveTaskRuns() throws Exception {
        TaskExecutorImpl executor = new TaskExecutorImpl(Runnable::run);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch reported = new CountDownLatch(1);
        Response3 outcome = new Response3() {
            @Override public void reportOutcome() { reported.countDown(); }
            @Override public boolean isSuccess() { return true; }
        };
        assertFalse(executor.isBusy());
        // The task blocks on release, so the executor stays busy until the latch opens.
        executor.submit(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return outcome;
        });
        assertTrue(executor.isBusy());
        // A second submit while busy is refused with SDK_BUSY.
        ApiException busy = assertThrows(ApiException.class, () -> executor.submit(() -> outcome));
        assertEquals(InternalErrorCode.SDK_BUSY, busy.getErrorCode());
        release.countDown();
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        // Polls for up to five seconds rather than asserting at once, so the test does not rely on
        // the flag clearing before reportOutcome returns.
        long deadline = System.currentTimeMillis() + 5000;
        while (executor.isBusy() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertFalse(executor.isBusy());
    }
}
