/*
 * Supplies random bytes from a java.security.SecureRandom, copying caller slices through temporary
 * arrays both for seeding and for output.
 */
package app.reflect;

import java.security.SecureRandom;

/**
 * Implements RandomSourceBase using java.security.SecureRandom.
 */
public class SecureRandomSource extends RandomSourceBase {

	private SecureRandom random;

	/**
	 * Creates a new instance of SecureRandomSource.
	 */
	public SecureRandomSource() {
		random = new SecureRandom();
	}

	@Override
	public void addSeed(byte[] seed, short o2, short l)
	{
		byte[] tmp = new byte[l];
		int j = (int)o2;
		int end = j + (int)l;
		// Copies exactly l bytes of seed starting at o2, and a range past seed's end throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; j < end; i++, j++) tmp[i] = seed[j];
		random.setSeed(tmp);
	}

	@Override
	public void generate(byte[] buffer, short o1, short l)
			throws CryptoException {
		int i = (int)o1;
		byte[] tmp = new byte[l];
		random.nextBytes(tmp);
		for (int j = 0; j < (int)l; j++, i++) buffer[i] = tmp[j];
	}
}
