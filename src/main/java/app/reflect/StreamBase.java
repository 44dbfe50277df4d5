/*
 * Adds offset-based byte reading and writing to CipherSpec and RoundState.
 */
package app.reflect;

public interface StreamBase extends CipherSpec, RoundState {
	short readBytes(byte[] buffer, short o) throws CryptoException;
	void writeBytes(byte[] buffer, short o, short l) throws CryptoException;
}
