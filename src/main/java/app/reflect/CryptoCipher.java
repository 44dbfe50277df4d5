/*
 * Each allocator returns a new array registered with its clearing event; setWrapMode zeroes the
 * arrays of one event, and encode reports which event an array has.
 */
package app.reflect;

/** The card's transient memory: arrays cleared on a reset (event 1) or deselect (event 2). */
public interface CryptoCipher {
    byte[] wrap(short length, byte event);

    Object[] decodeObjects(short length, byte event);

    short[] decodeShorts(short length, byte event);

    boolean[] decodeFlags(short length, byte event);

    /** Clears the transient arrays of this event. */
    void setWrapMode(byte event);

    /** The clearing event of a transient array, 0 for any other object. */
    byte encode(Object object);
}
