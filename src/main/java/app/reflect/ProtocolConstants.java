/*
 * Holds byte sequences decoded from hex strings. Three shared profiles each wrap their own data
 * array. An instance can return its data with a fixed prefix in front, or a precomputed header of
 * that prefix, a two-byte maximum length and a fixed tail. A separate suffix ends with a two-byte
 * key length.
 */
package app.reflect;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class ProtocolConstants {


	public static int sequenceLimit = 28;
	public static int sequenceStep = 1;
	public static int moduloDivisor = 2;
	public static int flagValue = 0;

	public static int getVersionOne() { return 1; }
	public static int getZeroValue() { return 0; }
	public static int getSixValue() { return 6; }

	/**
	 * The profiles are created before prefixBytes and the other statics below are assigned. This
	 * works only because the constructor touches nothing but dataBytes.
	 */
	public static final ProtocolConstants defaultProfile = new ProtocolConstants(HexUtils
			.toBytes(StringDecoder.decodeNameWide("",
					(char) (ConstantSourceB.getConstantA() ^ 0xba093eb7),
					(char) (ConstantSourceC.getConstantB() ^ 0x4cdef9be),
					(char) (ConstantSourceA.getConstantD() ^ 0x980404cc))));

	public static final ProtocolConstants altProfile = new ProtocolConstants(HexUtils
			.toBytes(StringDecoder.decodeNameWide("",
					(char) (ConstantSourceC.getConstantB() ^ 0x4cdef986),
					(char) (ConstantSourceB.getConstantA() ^ 0xba093e94),
					(char) (CharKeyA.getConstantC() ^ 0xaa995512))));

	public static final ProtocolConstants fallbackProfile = new ProtocolConstants(
			HexUtils.toBytes(StringDecoder.decodeName("",
					(char) (ConstantSourceB.getConstantA() ^ 0xba093e97),
					(char) (ConstantSourceB.getConstantA() ^ 0xba093eba))));

	static {
		// With the initial values, 28 * (1 + 28) = 812 and 812 % 2 = 0, so the reassignment is
		// skipped.
		if (sequenceLimit * (sequenceStep + sequenceLimit) % moduloDivisor != 0) {
			sequenceLimit = getSixValue();
			sequenceStep = getSixValue();
		}
	}

	/**
	 * The thrown exception is always caught at once, so this always returns fallbackProfile.
	 */
	public static ProtocolConstants getFallbackProfile() {
		try {
			throw new Exception();
		} catch (Exception e) {
			return fallbackProfile;
		}
	}

	private final byte[] dataBytes;

	private static final byte[] prefixBytes = HexUtils
			.toBytes(StringDecoder.decodeName("",
					(char) (ConstantSourceB.getConstantA() ^ 0xba093e30),
					(char) (ConstantSourceA.getConstantD() ^ 0x980404ca)));


	/**
	 * maxLength and keyLength are turned into two bytes each by shortToByteArray when the header
	 * and suffix arrays are built.
	 */
	private static final short maxLength = 8000;
	private static final short keyLength = 32;

	/**
	 * Built once at class load from the prefix, the two-byte 8000 and a decoded tail.
	 */
	private static final byte[] prefixedLengthBytes = Arrays.concatenate(prefixBytes, ByteUtils
			.shortToByteArray(maxLength), HexUtils
			.toBytes(StringDecoder.decodeNameWide("",
					(char) (ConstantSourceA.getConstantD() ^ 0x9804047a),
					(char) (CharKeyA.getConstantC() ^ 0xaa99550f),
					(char) (CharKeyA.getConstantC() ^ 0xaa995512))));

	private static final byte[] suffixBytes = Arrays.concatenate(HexUtils
			.toBytes(StringDecoder.decodeName("",
					(char) (ConstantSourceC.getConstantB() ^ 0x4cdef9c7),
					(char) (ConstantSourceB.getConstantA() ^ 0xba093ebd))),
			ByteUtils.shortToByteArray(keyLength));


	public ProtocolConstants(byte[] dataBytes) {
		this.dataBytes = ArrayUtils.copy(dataBytes);
	}

	public byte[] getSuffixBytes() {
		byte[] suffix = suffixBytes;
		// With the initial values, (1 + 28) * 28 % 2 = 0, which equals flagValue 0, so the fields
		// stay unchanged.
		if ((sequenceStep + sequenceLimit) * sequenceLimit % moduloDivisor != flagValue) {
			sequenceLimit = getSixValue();
			flagValue = getSixValue();
		}
		return ArrayUtils.copy(suffix);
	}

	public byte[] getPrefixedBytes(boolean lenOnly) {
		// With lenOnly true, the shared static array itself is returned, so callers must not
		// modify it. Otherwise a new array of prefix followed by this profile's data is built.
		return lenOnly ? prefixedLengthBytes
				: Arrays.concatenate(prefixBytes, getDataBytes());
	}

	public byte[] getDataBytes() {
		// The same check as in getSuffixBytes; with the initial values it evaluates to 0 and the
		// branch is skipped.
		if ((sequenceStep + sequenceLimit) * sequenceLimit % moduloDivisor != flagValue) {
			sequenceLimit = 26;
			flagValue = getSixValue();
		}
		return ArrayUtils.copy(dataBytes);
	}

}
