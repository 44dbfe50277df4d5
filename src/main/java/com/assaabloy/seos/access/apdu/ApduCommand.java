/*
 * Holds a command as a 4-byte header, a data array that is never null and an optional Le; it
 * parses from and serializes to bytes and hex text, and getters hand out copies so the object
 * stays unchanged.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/** An ISO 7816-4 command APDU (short form): header, optional data and optional Le. */
public class ApduCommand {
    private final byte[] header;
    private final byte[] data;
    private final Integer le;

    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data, Integer le) {
        // Each int is cut to its low eight bits, so 0x180 becomes 0x80; data is cloned, null
        // becoming an empty array.
        this.header = new byte[] {(byte) cla, (byte) ins, (byte) p1, (byte) p2};
        this.data = data == null ? new byte[0] : data.clone();
        this.le = le;
    }

    public static ApduCommand parse(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            throw new IllegalArgumentException("An APDU needs at least four header bytes");
        }
        // A bare header has no data and no Le; with five bytes the fifth becomes Le.
        if (apdu.length == 4) {
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, null);
        }
        if (apdu.length == 5) {
            return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], null, apdu[4] & 0xFF);
        }
        // Otherwise the fifth byte is Lc, read unsigned, and at most one byte may follow the data:
        // 00 A4 04 00 02 AA BB 00 is 8 bytes, 6 plus Lc 2, so data AA BB and Le 0.
        int lc = apdu[4] & 0xFF;
        if (apdu.length != 5 + lc && apdu.length != 6 + lc) {
            throw new IllegalArgumentException("Lc does not match the APDU length");
        }
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        Integer le = apdu.length == 6 + lc ? apdu[5 + lc] & 0xFF : null;
        return new ApduCommand(apdu[0], apdu[1], apdu[2], apdu[3], data, le);
    }

    public static ApduCommand parseHexString(String hex) {
        return parse(HexUtils.toBytes(hex));
    }

    public byte[] getHeader() {
        return header.clone();
    }

    public byte getCla() {
        return header[0];
    }

    public byte getIns() {
        return header[1];
    }

    public byte getP1() {
        return header[2];
    }

    public byte getP2() {
        return header[3];
    }

    public byte[] getData() {
        return data.clone();
    }

    /** The expected answer length, or null when the command asks for none. */
    public Integer getLe() {
        return le;
    }

    /**
     * This command's header with the class byte's secure-messaging and chaining bits set as given,
     * and no data: what a command is compared by.
     */
    public ApduCommand copyWithoutData(boolean secureMessaging, boolean chained) {
        // Clears bits 0x04, 0x08 and 0x10, then sets 0x0C and 0x10 as asked: class 0x8C with
        // chaining only becomes 0x90.
        int cla = header[0] & ~0x1C;
        if (secureMessaging) cla |= 0x0C;
        if (chained) cla |= 0x10;
        return new ApduCommand(cla, header[1], header[2], header[3], null, null);
    }

    public boolean isSelectAid() {
        // Looks at INS A4 with P1 04 only; class and P2 are ignored.
        return header[1] == (byte) 0xA4 && header[2] == 0x04;
    }

    public boolean usesSecureMessaging() {
        return (header[0] & 0x0C) != 0;
    }

    public boolean isChained() {
        return (header[0] & 0x10) != 0;
    }

    public byte[] toBytes() {
        // Lc only when there is data, Le only when set: two data bytes plus Le make 4 + 1 + 2 + 1
        // = 8 bytes.
        int size = 4 + (data.length > 0 ? 1 + data.length : 0) + (le != null ? 1 : 0);
        byte[] out = new byte[size];
        System.arraycopy(header, 0, out, 0, 4);
        int pos = 4;
        if (data.length > 0) {
            out[pos++] = (byte) data.length;
            System.arraycopy(data, 0, out, pos, data.length);
            pos += data.length;
        }
        if (le != null) {
            // Le 0 goes out as 00, which ISO 7816-4 reads as up to 256 bytes.
            out[pos] = (byte) (int) le;
        }
        return out;
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }
}
