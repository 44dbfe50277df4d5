/*
 * An immutable pair of a target of any type and a long time, both set in the constructor and only
 * read afterward.
 */
package app.reflect;

/** What a reader-session timer hands its callback when it fires: which timer, and its delay. */
public class TCallbackObject<T> {
    private final T target;
    private final long time;

    public TCallbackObject(T target, long time) {
        this.target = target;
        this.time = time;
    }

    public T getTarget() {
        return target;
    }

    public long getTime() {
        return time;
    }
}
