/*
 * The single method resolve returns a Response3 describing the step's result.
 */
package app.reflect;

/** One step of an SDK operation: runs it and says how it went. */
public interface Response2 {
    Response3 resolve();
}
