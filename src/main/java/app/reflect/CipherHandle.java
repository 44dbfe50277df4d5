/*
 * Wraps one CipherEngineImpl, built from either a byte and short pair or a spec and base. Every
 * accessor and finish() passes straight through to that engine.
 */
package app.reflect;

public final class CipherHandle {
	
	private CipherEngineImpl engine;

	public final static byte CODE_ONE = 1;
	public final static byte CODE_TWO = 2;
	public final static byte CODE_THREE = 3;
	public final static byte CODE_FOUR = 4;
	public final static byte CODE_FIVE = 5;

	public CipherHandle(byte byte1, short short1)
			throws CryptoException {
		// The engine is set only here, so each handle stays bound to the same instance for life.
		this.engine = new CipherEngineImpl(byte1, short1);
	}

	public CipherHandle(CipherSpec spec, CipherBase2 cbase)
			throws CryptoException {
		this.engine = new CipherEngineImpl(spec, cbase);
	}

	public CipherBase2 getCipherBase() {
		return engine.getCipherBase();
	}

	public CipherSpec getCipherSpec() {
		return engine.getCipherSpec();
	}

	public final void finish() throws CryptoException {
		engine.finish();
	}
}
