/*
 * Runs SDK tasks one at a time on a single scheduler thread, in the order they are queued. submit
 * is the guarded path: it refuses with SDK_BUSY while the last task it started is running, and it
 * records that task for isBusy. submitAsync and scheduleRetry queue work without that check and
 * without replacing the tracked task. scheduleRetry wraps the request in a retrying task that uses
 * the default retry settings.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExecutorImpl implements TaskExecutor {

    private final Executor executor;
    /**
     * One named thread, so tasks never run in parallel even when several are queued.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        return new Thread(runnable, StringDecoder.decodeNameWide("", (char) (DecodeSeed.value() ^ 0x98040444), (char) (DecodeKey.value() ^ 0x4cdef987), (char) (DecodeKey.value() ^ 0x4cdef9a3)));
    });
    /**
     * Only submit sets this, so isBusy ignores tasks queued by the other two paths.
     */
    private ExecutorTask currentTask;

    private static final Logger logger = LoggerFactory.getLogger(TaskExecutorImpl.class);

    public TaskExecutorImpl(Executor callbackExecutor) {
        this.executor = callbackExecutor;
    }

    @Override
    public synchronized boolean isBusy() {
        return currentTask != null && currentTask.isRunning();
    }

    @Override
    public synchronized void submit(Response2 taskRequest) {

        // fails fast on a null request
        taskRequest.getClass().getSimpleName();

        if (isBusy()) {
            throw new ApiException(InternalErrorCode.SDK_BUSY);
        }

        // The busy check and this assignment happen under the same lock, so two concurrent submits
        // cannot both pass.
        currentTask = new ExecutorTask(taskRequest, executor);
        scheduler.execute(currentTask);
    }

    @Override
    public synchronized void submitAsync(Response2 taskRequest) {

        // fails fast on a null request
        taskRequest.getClass().getSimpleName();

        scheduler.execute(new ExecutorTask(taskRequest, executor));
    }

    @Override
    public void scheduleRetry(Response2 taskRequest) {
        // fails fast on a null request
        taskRequest.getClass().getSimpleName();

        // The retrying task receives the scheduler itself and a runnable that refers back to this
        // executor; it never becomes currentTask.
        scheduler.execute(new RetryingTask(scheduler, new RetryRunnable(this, taskRequest), RetryConfig.defaultConfig()));
    }
}
