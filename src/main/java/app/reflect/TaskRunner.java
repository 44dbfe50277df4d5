/*
 * A single-method interface that takes a Runnable to run in the background.
 */
package app.reflect;

/** Runs tasks in the background. */
public interface TaskRunner {
    void submit(Runnable task);
}
