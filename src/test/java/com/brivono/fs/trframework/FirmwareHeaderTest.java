/*
 * Checks FirmwareHeader's little-endian header parsing, and its splitting of an image into
 * transfer chunks that fit a given MTU.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FirmwareHeaderTest {
    @Test
    public void parsesLittleEndianHeader() {
        // The fields written take 116 bytes: format version, a 32-byte zero-padded name, six
        // single bytes, key index, timestamp, file size, CRC and a 64-byte signature. The rest of
        // the 160-byte buffer stays zero.
        ByteBuffer b = ByteBuffer.allocate(160).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 3);
        byte[] name = new byte[32];
        System.arraycopy("LOCK-X".getBytes(StandardCharsets.US_ASCII), 0, name, 0, 6);
        b.put(name);
        // Of the six bytes, the 1 is read as the component index, and 4, 7 and 9 as versionMajor,
        // versionMinor and releaseMinor.
        b.put((byte) 1).put((byte) 0).put((byte) 4).put((byte) 7).put((byte) 2).put((byte) 9);
        b.putShort((short) 0x0102).putInt(0xF0000001).putInt(160).putShort((short) 0xBEEF);
        byte[] signature = new byte[64];
        signature[63] = 5;
        b.put(signature);

        FirmwareHeader h = FirmwareHeader.parse(b.array());

        assertEquals(3, h.formatVersion);
        assertEquals("LOCK-X", h.productName);
        assertEquals(4, h.versionMajor);
        assertEquals(7, h.versionMinor);
        assertEquals(9, h.releaseMinor);
        assertEquals(0x0102, h.keyIndex);
        // 0xF0000001 does not fit a signed int, so the timestamp is read as an unsigned value into
        // a long.
        assertEquals(0xF0000001L, h.timestamp);
        assertEquals(160, h.fileSize);
        assertEquals(0xBEEF, h.crc);
        assertArrayEquals(signature, h.signature);
        assertEquals(1, h.componentVersion.getComponentIndex());
        assertEquals("4.7", h.componentVersion.getFormattedVersion());
        // An input of 147 bytes is too short for a header, and parse returns null rather than
        // throwing.
        assertNull(FirmwareHeader.parse(new byte[147]));
    }

    @Test
    public void buildsChunksWithinMtu() {
        byte[] data = new byte[20];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;

        // Trace with MTU 10: the first chunk is a header byte and the total length, 20, as four
        // big-endian bytes. Each data chunk spends one type byte and a two-byte sequence number,
        // leaving 7 data bytes: 0-6, 7-13, then a short 14-19. A single-byte end chunk closes the
        // list, giving 5 chunks.
        ArrayList<byte[]> chunks = FirmwareHeader.buildChunks(data, 10);

        assertArrayEquals(new byte[]{0x47, 0, 0, 0, 20}, chunks.get(0));
        assertEquals(5, chunks.size());
        assertArrayEquals(new byte[]{0x42, 0, 0, 0, 1, 2, 3, 4, 5, 6}, chunks.get(1));
        assertArrayEquals(new byte[]{0x42, 0, 1, 7, 8, 9, 10, 11, 12, 13}, chunks.get(2));
        assertArrayEquals(new byte[]{0x42, 0, 2, 14, 15, 16, 17, 18, 19}, chunks.get(3));
        assertArrayEquals(new byte[]{0x46}, chunks.get(4));
    }
}
