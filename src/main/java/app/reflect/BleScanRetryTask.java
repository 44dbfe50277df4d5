package app.reflect;

/**
 * Runnable that retries a scan on the given connection with one attempt fewer.
 */
public final class BleScanRetryTask implements Runnable {
    public final BleReaderConnection reader;
    public final int attempt;

    public BleScanRetryTask(BleReaderConnection reader, int attempt) {
        this.reader = reader;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        reader.scanAfterDelay(attempt - 1);
    }
}
