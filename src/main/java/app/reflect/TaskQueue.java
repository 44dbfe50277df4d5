/*
 * Declares a queue of Runnable tasks that can be submitted, delayed, removed, cancelled and
 * queried, with each call returning a boolean.
 */
package app.reflect;

public interface TaskQueue {
    boolean unscheduleTask(Runnable task);

    boolean submitTask(Runnable task);

    boolean isIdle();

    boolean scheduleTask(Runnable task, long delay);

    boolean isShutdown();

    boolean removeTask(Runnable task);

    boolean cancelTask(Runnable task);

    boolean hasTask(Runnable task);

    boolean scheduleAfter(Runnable task, long delay);

    boolean postTask(Runnable task);

    boolean isRunning();
}
