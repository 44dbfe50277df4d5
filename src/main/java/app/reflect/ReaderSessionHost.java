/*
 * A single factory method returning the ScanTask to run.
 */
package app.reflect;

/** Makes the one scan task a {@link SingleFlightRunner} runs. */
public interface ReaderSessionHost {
    ScanTask createTask();
}
