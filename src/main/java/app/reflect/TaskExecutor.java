/*
 * Offers three ways to run a Response2 request: submit for exclusive work, submitAsync beside
 * other work, and scheduleRetry with repeated attempts. isBusy is a separate query.
 */
package app.reflect;

/** Runs SDK operations off the caller's thread, one exclusive operation at a time. */
public interface TaskExecutor {
    boolean isBusy();

    /** Runs an exclusive operation; throws SDK_BUSY while another one runs. */
    void submit(Response2 taskRequest);

    /** Runs an operation beside any other. */
    void submitAsync(Response2 taskRequest);

    /** Runs an operation, retrying it until it succeeds or the attempts run out. */
    void scheduleRetry(Response2 taskRequest);
}
