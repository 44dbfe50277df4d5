/*
 * Declares a resettable status holder with a code, readiness and a buffer check.
 */
package app.reflect;

public interface StatusChecker {
	byte getCode();
	boolean isReady();
	boolean check(byte[] buffer, short o, byte expected) throws ArrayIndexOutOfBoundsException, NullPointerException;
	void reset();

}
