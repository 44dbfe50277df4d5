/*
 * Names the four reader-session steps that can time out: connect, discover, subscribe and
 * transaction.
 */
package app.reflect;

/** Which step of a reader session timed out. */
public enum TimeoutSource {
    CONNECT,
    DISCOVER,
    SUBSCRIBE,
    TRANSACTION
}
