/*
 * A single-method callback that receives a payload of type T when it runs.
 */
package app.reflect;

/** What a delayed task does when it runs. */
public interface TaskCallback<T> {
    void onTaskRun(T payload);
}
