/*
 * Holds a 16-bit APDU status word as an int and converts it to and from its two bytes (SW1 high,
 * SW2 low), so a word built from response bytes equals the named constants.
 */
package com.assaabloy.seos.access.apdu;

/** The two status bytes that end an APDU response. */
public final class StatusWord {
    public static final StatusWord NO_ERROR = new StatusWord(0x9000);
    public static final StatusWord BYTES_REMAINING = new StatusWord(0x6100);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A82);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F00);

    private final int value;

    public StatusWord(int value) {
        // Masking keeps only the low 16 bits, so new StatusWord(0x19000) holds 0x9000 and equals
        // NO_ERROR.
        this.value = value & 0xFFFF;
    }

    public static StatusWord fromBytes(byte sw1, byte sw2) {
        // Each byte is masked before shifting because Java bytes are signed: (byte) 0x90 is -112,
        // and without & 0xFF it would fill the high bits and never equal 0x9000.
        return new StatusWord(((sw1 & 0xFF) << 8) | (sw2 & 0xFF));
    }

    public int value() {
        return value;
    }

    public byte sw1() {
        // The cast keeps the low eight bits after the shift, so 0x6A82 gives 0x6A here and 0x82
        // from sw2.
        return (byte) (value >> 8);
    }

    public byte sw2() {
        return (byte) value;
    }

    public byte[] toBytes() {
        return new byte[] {sw1(), sw2()};
    }

    public String toHexString() {
        return String.format("%04X", value);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash compare only the masked value, so any two instances with the same
        // code are interchangeable as map keys or in equals checks.
        return o instanceof StatusWord && ((StatusWord) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.format("%04X", value);
    }
}
