package app.reflect;

/**
 * Exception carrying a reason code.
 */
public class StatusException extends Reader2 {

	/**
	 * These reason codes are passed to the constructor and read back through the Reader2 base
	 * class.
	 */
	public static final short CODE_ONE = 1;
	public static final short CODE_TWO = 2;
	public static final short CODE_THREE = 3;
	public static final short CODE_FOUR = 4;

	/**
	 * Constructs a StatusException with the specified reason.
	 */
	public StatusException(short reason) {
		super(reason);
	}

	/**
	 * Throws a StatusException object with the specified reason.
	 */
	public static void fail(short reason) throws StatusException {
		// This method always throws, so callers can treat the call as the end of the path.
		throw new StatusException(reason);
	}
}
