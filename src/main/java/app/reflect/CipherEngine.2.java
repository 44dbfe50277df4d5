package app.reflect;

public abstract class CipherEngine {

	public final static byte MODE_ONE = 1;

	public final static byte MODE_TWO = 2;

	/**
	 * A true simulation flag always fails with reason 3, and so does any mode other than MODE_ONE
	 * or MODE_TWO.
	 */
	public static final CipherEngine create(final byte mode, boolean simulation) throws CryptoException 
	{
		if (simulation) {
			CryptoException.fail((short) 3);
		}
		CipherEngine result = null;
		switch (mode) {
		case MODE_ONE : result = new ModeOneEngine(); break;
		case MODE_TWO : result = new CmacGenerator(); break;
		default : CryptoException.fail((short) 3);
		}
		// Null is returned only if fail returns without throwing.
		return result;
	}

	public abstract byte getMacLength();

	public abstract short doFinal(final byte[] in, final short offset,
			final short length, final byte[] out, final short outOffset);

	public abstract void update(final byte[] in, final short offset,
			final short length);

	public abstract void verify(final byte[] in, final short offset,
			final short length) throws CryptoException;

}
