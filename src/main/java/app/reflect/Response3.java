/*
 * Two methods: reportOutcome, and isSuccess for the outcome's success flag.
 */
package app.reflect;

/** How an operation step went; reporting it tells the caller's callback. */
public interface Response3 {
    void reportOutcome();

    boolean isSuccess();
}
