/*
 * Runs a scan task at most once. On run it asks the host for a task, marks itself running and
 * hands a ScanRunnable wrapping that task to the executor. Any later run throws
 * IllegalStateException.
 */
package app.reflect;

import java.util.concurrent.Executor;

public class SingleFlightRunner implements Runnable {
    private final Executor executor;
    private boolean running = false;
    private ReaderSessionHost host;

    public SingleFlightRunner(ReaderSessionHost host, Executor executor) {
        this.host = host;
        this.executor = executor;
    }

    @Override
    public void run() {
        if (this.running) {
            throw new IllegalStateException(StringDecoder.decode("",
                    (char) (XorKeyProvider.key() ^ 0xaa99556b),
                    (char) (XorMaskProvider.mask() ^ 0x9804044f),
                    (char) (XorMaskProvider.mask() ^ 0x980404cd)));
        }

        ScanTask task = this.host.createTask();
        this.running = true;
        executor.execute(new ScanRunnable(task));
        // Drops the host once the task is handed off, since any further run is rejected before
        // createTask is reached.
        host = null;

    }

    public boolean isRunning() {
        return running;
    }

}
