/*
 * Maps a mode byte and key size to a BlockHandle implementation. Modes 1–3 and 13–15 build
 * CbcMacCipher, 4 and 5 build CipherFactoryKey, 6 builds RsaCrtCipher, 7 builds CipherA and 8
 * builds CipherB. Modes 9 and 11 build CipherC, and modes 10 and 12 build CipherD. Some modes
 * check keySize against a fixed set and report code 1 through CardException.fail when it is
 * outside that set. Any mode not listed reports code 3.
 */
package app.reflect;

/**
 * BlockFactory — creates a handle for the given mode and key size,
 * rejecting key sizes that the mode does not accept.
 */
public class BlockFactory {

    public static final short LIMIT_01 = 193;
    public static final short LIMIT_02 = 131;
    public static final short LIMIT_03 = 163;
    public static final short LIMIT_04 = 192;
    public static final short LIMIT_05 = 113;
    public static final short LIMIT_06 = 192;
    public static final short LIMIT_07 = 256;
    public static final short LIMIT_08 = 128;
    public static final short LIMIT_09 = 160;
    public static final short LIMIT_10 = 128;
    public static final short LIMIT_11 = 64;
    public static final short LIMIT_12 = 1280;
    public static final byte LIMIT_13 = 8;
    public static final short LIMIT_14 = 512;
    public static final byte LIMIT_15 = 12;
    public static final short LIMIT_16 = 736;
    public static final byte LIMIT_17 = 4;
    public static final short LIMIT_18 = 1024;
    public static final byte LIMIT_19 = 14;
    public static final short LIMIT_20 = 896;
    public static final byte LIMIT_21 = 6;
    public static final short LIMIT_22 = 1984;
    public static final byte LIMIT_23 = 10;
    public static final short LIMIT_24 = 192;
    public static final byte LIMIT_25 = 2;
    public static final short LIMIT_26 = 112;
    public static final byte LIMIT_27 = 15;
    public static final short LIMIT_28 = 1024;
    public static final byte LIMIT_29 = 7;
    public static final short LIMIT_30 = 2048;
    public static final byte LIMIT_31 = 11;
    public static final short LIMIT_32 = 512;
    public static final byte LIMIT_33 = 3;
    public static final short LIMIT_34 = 768;
    public static final byte LIMIT_35 = 13;
    public static final short LIMIT_36 = 768;
    public static final byte LIMIT_37 = 5;
    public static final short LIMIT_38 = 1536;
    public static final byte LIMIT_39 = 9;
    public static final short LIMIT_40 = 128;
    public static final byte LIMIT_41 = 1;






    /**
     * keySize is passed unchanged to the chosen constructor. For example, mode 9 with keySize 163
     * yields new CipherC(9, 163). Mode 9 with 160 fails with code 1, because 160 belongs to mode
     * 11's set and not to mode 9's.
     */
    public static BlockHandle create(byte mode, short keySize, boolean flag)
            throws CardException {
        BlockHandle handle;
        switch (mode) {
            case 1: // 0x01
            case 2: // 0x02
            case 3: // 0x03
                // key sizes: 64, 128, 192
                if (keySize != 64 && keySize != 128 && keySize != 192) {
                    // Code 1 marks a key size the mode does not accept. For example, mode 2 with
                    // 256 is rejected here.
                    CardException.fail((short) 1);
                }
                // CbcMacCipher receives the mode byte itself, so one class serves both modes 1–3
                // and modes 13–15.
                handle = new CbcMacCipher(mode, keySize);
                break;

            case 4: // 0x04
                // Modes 4 and 5 differ only in this boolean: false for mode 4 and true for mode 5.
                // keySize is not checked for either mode in this method.
                handle = new CipherFactoryKey(false, keySize);
                break;

            case 5: // 0x05
                handle = new CipherFactoryKey(true, keySize);
                break;

            case 6: // 0x06
                // Modes 6, 7 and 8 do no key size check here, so any keySize value reaches the
                // constructor.
                handle = new RsaCrtCipher(keySize);
                break;

            case 7: // 0x07
                handle = new CipherA(keySize);
                break;

            case 8: // 0x08
                handle = new CipherB(keySize);
                break;

            case 9: // 0x09
                // key sizes: 113, 131, 163, 193
                if (keySize != 113 && keySize != 131
                        && keySize != 163 && keySize != 193) {
                    CardException.fail((short) 1);
                }
                // CipherC is given the mode, because modes 9 and 11 share this class but accept
                // different key sizes.
                handle = new CipherC(mode, keySize);
                break;

            case 10: // 0x0a
                // same key sizes as mode 9
                if (keySize != 113 && keySize != 131
                        && keySize != 163 && keySize != 193) {
                    CardException.fail((short) 1);
                }
                // CipherD is given the mode, because modes 10 and 12 share this class but accept
                // different key sizes.
                handle = new CipherD(mode, keySize);
                break;

            case 11: // 0x0b
                // key sizes: 112, 128, 160, 192, 256
                if (keySize != 112 && keySize != 128 && keySize != 160
                        && keySize != 192 && keySize != 256) {
                    CardException.fail((short) 1);
                }
                handle = new CipherC(mode, keySize);
                break;

            case 12: // 0x0c
                // same key sizes as mode 11
                if (keySize != 112 && keySize != 128 && keySize != 160
                        && keySize != 192 && keySize != 256) {
                    CardException.fail((short) 1);
                }
                handle = new CipherD(mode, keySize);
                break;

            case 13: // 0x0d
            case 14: // 0x0e
            case 15: // 0x0f
                // key sizes: 128, 256
                if (keySize != 128 && keySize != 128 && keySize != 256) {
                    CardException.fail((short) 1);
                }
                handle = new CbcMacCipher(mode, keySize);
                break;

            default:
                // Under Java's definite-assignment rule, handle needs a value here before the
                // return below. Code 3 marks an unknown mode, such as 0 or 16.
                handle = null;
                CardException.fail((short) 3);
                break;
        }
        return handle;
    }
}
