/*
 * Abstract engine that works on byte ranges, with update taking data in pieces, doFinal writing
 * output into a second buffer at an offset and returning a short, and verify checking a given
 * range. getMacLength reports a length as a byte. A factory picks the concrete engine by mode
 * byte.
 */
package app.reflect;

public abstract class CipherEngine {

	public final static byte MODE_ONE = 1;

	public final static byte MODE_TWO = 2;

	/**
	 * A true simulation flag calls CryptoException.fail with 3 before the mode is looked at. Mode
	 * 1 builds ModeOneEngine and mode 2 builds Crc32Engine. Any other mode calls fail with 3, and
	 * if fail returns, result stays null.
	 */
	public static final CipherEngine create(final byte mode, boolean simulation) throws CryptoException 
	{
		if (simulation) {
			CryptoException.fail((short) 3);
		}
		CipherEngine result = null;
		switch (mode) {
		case MODE_ONE : result = new ModeOneEngine(); break;
		case MODE_TWO : result = new Crc32Engine(); break;
		default : CryptoException.fail((short) 3);
		}
		return result;
	}

	public abstract byte getMacLength();

	public abstract short doFinal(final byte[] in, final short offset,
			final short length, final byte[] out, final short outOffset);

	public abstract void update(final byte[] in, final short offset,
			final short length);

	public abstract void verify(final byte[] in, final short offset,
			final short length) throws CryptoException;


	/** Word and byte constants of the engine. */
	public interface Constants
	{
    short CONST_01 = 27013;
    short CONST_02 = 25088;
    byte CONST_03 = -92;
    short CONST_04 = 27392;
    short CONST_05 = 26368;
    short CONST_06 = 28416;
    byte CONST_07 = 3;
    short CONST_08 = 27265;
    short CONST_09 = 27011;
    short CONST_10 = 26753;
    byte CONST_11 = 5;
    short CONST_12 = 27267;
    short CONST_13 = -28672;
    short CONST_14 = 27904;
    byte CONST_15 = 1;
    short CONST_16 = 27033;
    short CONST_17 = 27012;
    short CONST_18 = 26754;
    byte CONST_19 = 0;
    short CONST_20 = 27270;
    short CONST_21 = 24832;
    short CONST_22 = 28160;
    byte CONST_23 = 2;
    short CONST_24 = 27264;
    short CONST_25 = 27010;
    short CONST_26 = 27268;
    byte CONST_27 = 4;
    short CONST_28 = 27266;
    byte CONST_29 = -126;
    short CONST_30 = 27648;
    /**
     * CONST_31 holds the same value as CONST_19.
     */
    byte CONST_31 = 0;
    short CONST_32 = 27014;
}

}
