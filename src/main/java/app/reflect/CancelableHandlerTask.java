/*
 * Implements the TaskQueue operations on a Handler that the subclass assigns. The aliases
 * submitTask, post, scheduleAfter, cancelTask and unscheduleTask all route to postTask,
 * scheduleTask or removeTask. After cancel(), posting and scheduling return false without touching
 * the handler, and isRunning and isShutdown report the cancelled state.
 */
package app.reflect;

import android.os.Handler;

/** A task queue over an Android Handler, which a subclass sets up; cancelling it ends the queue. */
public abstract class CancelableHandlerTask implements TaskQueue {
    protected volatile Handler handler;
    private volatile boolean cancelled;

    /** Ends the queue (for instance, quits its looper). */
    public abstract void onCancel();

    public void cancel() {
        // Later calls see cancelled already set and skip onCancel.
        if (!cancelled) {
            cancelled = true;
            onCancel();
        }
    }

    @Override
    public boolean unscheduleTask(Runnable task) {
        return removeTask(task);
    }

    @Override
    public boolean submitTask(Runnable task) {
        return postTask(task);
    }

    @Override
    public boolean isIdle() {
        // A queue whose handler is not set yet counts as idle. Otherwise the looper's message
        // queue decides.
        return handler == null || handler.getLooper().getQueue().isIdle();
    }

    @Override
    public boolean scheduleTask(Runnable task, long delay) {
        // The cancelled check comes first, so no new task reaches the handler after cancel(). A
        // false from postDelayed, such as when the looper is quitting, is passed through.
        return !cancelled && handler.postDelayed(task, delay);
    }

    @Override
    public boolean isShutdown() {
        return cancelled;
    }

    @Override
    public boolean removeTask(Runnable task) {
        // Checking before removing lets the result tell whether the task was still pending.
        boolean had = hasTask(task);
        handler.removeCallbacks(task);
        return had;
    }

    @Override
    public boolean cancelTask(Runnable task) {
        return removeTask(task);
    }

    @Override
    public boolean hasTask(Runnable task) {
        return handler.hasCallbacks(task);
    }

    @Override
    public boolean scheduleAfter(Runnable task, long delay) {
        return scheduleTask(task, delay);
    }

    public boolean post(Runnable task) {
        return postTask(task);
    }

    @Override
    public boolean postTask(Runnable task) {
        return !cancelled && handler.post(task);
    }

    @Override
    public boolean isRunning() {
        // The queue is running only while it is not cancelled and a handler is set.
        return !cancelled && handler != null;
    }
}
