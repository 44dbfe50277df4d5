/*
 * A single method with no arguments or result that holds the work.
 */
package app.reflect;

/** A unit of scan work, run once on an executor through {@link ScanRunnable}. */
public interface ScanTask {
    void execute();
}
