package app.reflect;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * CbcMacEngine — CBC-MAC computation engine.
 * Supports multiple MAC modes:
 *   1 = 32-bit MAC, no padding scheme
 *   2 = 64-bit MAC, no padding scheme
 *   3 = 32-bit MAC, zero-byte padding
 *   4 = 64-bit MAC, zero-byte padding
 *   5 = 32-bit MAC, ISO 7816-4 padding
 *   6 = 64-bit MAC, ISO 7816-4 padding
 *   7 = 32-bit MAC, PKCS7 padding
 *   8 = 64-bit MAC, PKCS7 padding
 *  18 = 128-bit MAC, no padding scheme
 */
public class CbcMacEngine extends Counter {

    /** The underlying MAC implementation from Bouncy Castle. */
    public Mac mac;

    /** MAC mode byte (1-8, 18). */
    public byte mode;

    /** Whether the MAC engine has been initialized with a key. */
    public boolean initialized;

    /** MAC output size in bits (32, 64, or 128). */
    public short macSizeBits;

    /** Block cipher padding implementation (varies by mode). */
    public BlockCipherPadding padding;

    /**
     * The mode fixes the MAC length and padding used by every later init. Unknown modes fail with
     * code 3.
     */
    public CbcMacEngine(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 18: // 0x12 = 128-bit MAC, no padding scheme
                macSizeBits = 128;
                padding = null;
                break;
            case 1: // 32-bit MAC, no padding scheme
                macSizeBits = 32;
                padding = null;
                break;
            case 2: // 64-bit MAC, no padding scheme
                macSizeBits = 64;
                padding = null;
                break;
            case 3: // 32-bit MAC, zero-byte padding
                macSizeBits = 32;
                padding = new ZeroBytePadding();
                break;
            case 4: // 64-bit MAC, zero-byte padding
                macSizeBits = 64;
                padding = new ZeroBytePadding();
                break;
            case 5: // 32-bit MAC, ISO 7816-4 padding
                macSizeBits = 32;
                padding = new ISO7816d4Padding();
                break;
            case 6: // 64-bit MAC, ISO 7816-4 padding
                macSizeBits = 64;
                padding = new ISO7816d4Padding();
                break;
            case 7: // 32-bit MAC, PKCS7 padding
                macSizeBits = 32;
                padding = new PKCS7Padding();
                break;
            case 8: // 64-bit MAC, PKCS7 padding
                macSizeBits = 64;
                padding = new PKCS7Padding();
                break;
            default:
                CardException.fail((short) 3);
                break;
        }
    }

    /**
     * Returns the MAC output size in bytes.
     * Fails with code 4 if not initialized.
     */
    @Override
    public short getMacSize() throws CardException {
        if (!initialized) CardException.fail((short) 4);
        // This is in bytes, e.g. 8 for the 64-bit modes.
        return (short) mac.getMacSize();
    }

    /**
     * Feeds the input into the MAC and finalizes the computation.
     * Fails with code 4 if not initialized.
     * Fails with code 5 if in mode 1 or 2 and length is not a multiple of 8.
     */
    @Override
    public short doFinal(byte[] input, short inputOffset, short inputLength,
                         byte[] output, short outputOffset) throws CardException {
        if (!initialized) CardException.fail((short) 4);
        // Only modes 1 and 2 reject a partial 8-byte block. The check counts this call's length
        // only, not data already passed to update.
        if ((mode == 2 || mode == 1) && (inputLength % 8) != 0) {
            CardException.fail((short) 5);
        }
        // Data given earlier through update is part of this result.
        mac.update(input, inputOffset, inputLength);
        short result = (short) mac.doFinal(output, outputOffset);
        // Reset keeps the key and IV, so the next MAC can start without another init.
        mac.reset();
        return result;
    }

    /**
     * Initializes the MAC engine with a cipher handle and explicit IV parameters.
     * Fails with code 2 for null or not-ready handles.
     * Fails with code 1 for a handle that is not a CbcMacCipher or wrong IV length (must equal the
     * cipher block size).
     */
    @Override
    public void init(BlockHandle blockHandle, byte algoId, byte[] iv,
                     short ivOffset, short ivLength) throws CardException {
        // Null is rejected before isReady is called on it.
        if (blockHandle == null) CardException.fail((short) 2);
        if (!blockHandle.isReady()) CardException.fail((short) 2);
        if (!(blockHandle instanceof CbcMacCipher)) CardException.fail((short) 1);
        // The IV must be exactly one block of the handle's cipher.
        if (ivLength != ((CbcMacCipher) blockHandle).toBlockCipher().getBlockSize()) CardException.fail((short) 1);

        CbcMacCipher ch = (CbcMacCipher) blockHandle;
        // Every init builds a new Mac, so any buffered data and the previous key are dropped.
        mac = new CBCBlockCipherMac(ch.toBlockCipher(), macSizeBits, padding);
        ParametersWithIV keyParam = new ParametersWithIV(ch.toKeyParam(), iv, ivOffset, ivLength);
        mac.init(keyParam);
        initialized = true;
    }

    /** Returns the MAC mode byte. */
    @Override
    public byte getMode() {
        return mode;
    }

    /**
     * Feeds data into the MAC engine without finalizing.
     * Fails with code 4 if not initialized.
     */
    @Override
    public void update(byte[] input, short inputOffset, short inputLength) throws CardException {
        if (!initialized) CardException.fail((short) 4);
        mac.update(input, inputOffset, inputLength);
    }

    /**
     * Verifies a MAC value against the input data.
     * Computes MAC internally and compares with the provided expected MAC.
     * Fails with code 4 if not initialized.
     * Fails with code 5 if in mode 1 or 2 and inputLength is not multiple of 8.
     */
    @Override
    public boolean verify(byte[] input, short inputOffset, short inputLength,
                          byte[] macValue, short macOffset, short macLength) throws CardException {
        if (!initialized) CardException.fail((short) 4);
        if ((mode == 2 || mode == 1) && (inputLength % 8) != 0) {
            CardException.fail((short) 5);
        }
        mac.update(input, inputOffset, inputLength);
        // The buffer holds macSizeBits / 8 bytes, e.g. 4 for modes 1, 3, 5 and 7.
        byte[] computed = Arrays2.allocate((short)(macSizeBits / 8), (byte) 1);
        mac.doFinal(computed, 0);
        mac.reset();
        // Exactly computed.length bytes are compared, so macValue must hold that many from
        // macOffset.
        return ByteArrayOps.compare(computed, (short) 0, macValue, macOffset, (short) computed.length) == 0;
    }

    /**
     * Initializes the MAC engine with a cipher handle (no IV — uses zero IV).
     * Fails with code 2 for null or not-ready handles.
     * Fails with code 1 for a handle that is not a CbcMacCipher.
     */
    @Override
    public void init(BlockHandle blockHandle, byte algoId) throws CardException {
        if (blockHandle == null) CardException.fail((short) 2);
        if (!blockHandle.isReady()) CardException.fail((short) 2);
        if (!(blockHandle instanceof CbcMacCipher)) CardException.fail((short) 1);

        CbcMacCipher ch = (CbcMacCipher) blockHandle;
        mac = new CBCBlockCipherMac(ch.toBlockCipher(), macSizeBits, padding);
        mac.init(ch.toKeyParam());
        initialized = true;
    }
}
