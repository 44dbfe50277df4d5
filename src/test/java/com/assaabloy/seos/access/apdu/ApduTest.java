/*
 * Checks APDU commands parsed from hex strings and encoded back unchanged, and responses split
 * into data and a trailing two-byte status word.
 */
package com.assaabloy.seos.access.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApduTest {

    @Test
    public void commandParsesAndEncodesBack() {
        // CLA 00, INS A4, P1 04 is a select by name in ISO 7816. Lc 03 announces three data bytes,
        // and the trailing 00 is Le.
        ApduCommand select = ApduCommand.parseHexString("00A4040003A0B0C000");
        assertTrue(select.isSelectAid());
        assertArrayEquals(new byte[] {(byte) 0xA0, (byte) 0xB0, (byte) 0xC0}, select.getData());
        assertEquals("00A4040003A0B0C000", select.toHexString());
        assertEquals("80CA000000", ApduCommand.parseHexString("80CA000000").toHexString());
        // An Lc of 05 followed by only two data bytes is refused, as is a string too short to hold
        // a header.
        assertThrows(IllegalArgumentException.class, () -> ApduCommand.parseHexString("00A4040005A0B0"));
        assertThrows(IllegalArgumentException.class, () -> ApduCommand.parseHexString("00A4"));
    }

    @Test
    public void resultSplitsDataAndStatusWord() {
        // The last two bytes are the status word: 90 00 is valid, and everything before it is
        // data.
        ApduResult ok = new ApduResult(new byte[] {1, 2, (byte) 0x90, 0});
        assertTrue(ok.isValidStatus());
        assertArrayEquals(new byte[] {1, 2}, ok.getData());
        ApduResult more = new ApduResult(new byte[] {0x61, 0x10});
        assertFalse(more.isValidStatus());
        // 61 xx means more data is waiting, which is not a valid final status.
        assertTrue(more.isMoreDataStatus());
        assertEquals(StatusWord.FILE_NOT_FOUND, new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes()).getStatusWord());
        // A single byte cannot hold a status word.
        assertThrows(IllegalArgumentException.class, () -> new ApduResult(new byte[] {0x61}));
    }
}
