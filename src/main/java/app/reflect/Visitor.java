/*
 * A single method that maps a RecordIndex to a Result.
 */
package app.reflect;

/** Makes a {@link Result} of a record ({@link RecordIndex#accept}). */
public interface Visitor {
    Result visit(RecordIndex record);
}
