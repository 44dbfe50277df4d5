/*
 * Adapts a ScanTask to Runnable: each run calls execute once.
 */
package app.reflect;

/** Runs a {@link ScanTask} on an executor. */
public class ScanRunnable implements Runnable {
    private final ScanTask task;

    public ScanRunnable(ScanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.execute();
    }
}
