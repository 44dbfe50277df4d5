package app.reflect;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a task and reschedules it with a growing delay until it reports completion
 * or the attempts run out. The response is then handed to a notifier.
 * This class provides the retrying behavior.
 */
public class RetryingTask extends FutureTask<RetryingTask.Outcome> {
   public static final Outcome EMPTY_OUTCOME = new Outcome(false, null);

    private int attempts = 0;
    private int currentDelay;

    private final RetryConfig policy;
    private final Callable<Outcome> task;
    private final ScheduledExecutorService executor;

    private static final Logger LOG = LoggerFactory.getLogger(RetryingTask.class);

    public RetryingTask(ScheduledExecutorService executor, Callable<Outcome> task, RetryConfig policy) {
        super(task);
        this.task = task;
        this.executor = executor;
        this.policy = policy;
        this.currentDelay = this.policy.getTimeout();
    }

    /**
     * Dispatch a response to the waiting listeners
     * @param response Response to dispatch, ignored when null
     */
    private void dispatch(Response3 response) {
        if (null != response) {
            executor.execute(new ResponseNotifier(response));
        }
    }

    private void scheduleRetry() {
        executor.schedule(this, currentDelay, policy.getTimeUnit());
        currentDelay *= policy.getRetries(); //backoff
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        Outcome outcome = EMPTY_OUTCOME;
        Exception error = null;

        try {
            outcome = task.call();
        } catch (Exception e) {
            // a failing call counts as an unfinished attempt
            error = e;
        }

        if (outcome.done) {
            dispatch(outcome.response);
            this.set(outcome);
        } else if (++attempts >= policy.getMaxAttempts()) {
            // the last attempt failed: complete with its error, or with the unfinished outcome
            dispatch(outcome.response);
            if (error != null) {
                this.setException(error);
            } else {
                this.set(outcome);
            }
        } else {
            scheduleRetry();
        }
    }

    public static class Outcome {

        public final boolean done;
        public final Response3 response;

        public Outcome(boolean done, Response3 response) {
            this.done = done;
            this.response = response;
        }
    }
}
