/*
 * A Callable that resolves the request once per call. It wraps the result as a
 * RetryingTask.Outcome whose done flag is the result's isSuccess, keeping the Response3 for later
 * reporting. Each call resolves the request again.
 */
package app.reflect;

import java.util.concurrent.Callable;

/** One attempt of a retried operation: done when the operation succeeded. */
public class RetryRunnable implements Callable<RetryingTask.Outcome> {
    private final TaskExecutor executor;
    private final Response2 request;

    public RetryRunnable(TaskExecutor executor, Response2 request) {
        this.executor = executor;
        this.request = request;
    }

    @Override
    public RetryingTask.Outcome call() {
        Response3 outcome = request.resolve();
        return new RetryingTask.Outcome(outcome.isSuccess(), outcome);
    }
}
