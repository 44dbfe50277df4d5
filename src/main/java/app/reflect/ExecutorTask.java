/*
 * run resolves the request on the calling thread and only then hands reporting to the callback
 * executor, so resolution and reporting may run on different threads.
 */
package app.reflect;

import java.util.concurrent.Executor;

/** Resolves one operation and reports its outcome on the callback executor. */
public class ExecutorTask implements Runnable {
    private final Response2 request;
    private final Executor callbackExecutor;
    private volatile boolean finished;

    public ExecutorTask(Response2 request, Executor callbackExecutor) {
        this.request = request;
        this.callbackExecutor = callbackExecutor;
    }

    /** Queued or running, not yet finished. */
    public boolean isRunning() {
        return !finished;
    }

    @Override
    public void run() {
        try {
            Response3 outcome = request.resolve();
            callbackExecutor.execute(outcome::reportOutcome);
        } finally {
            // Set in finally, so isRunning turns false even when resolve throws.
            finished = true;
        }
    }
}
