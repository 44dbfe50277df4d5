package com.brivono.fs.trframework;

import java.util.ArrayList;

/**
 * Fixed little-endian header layout read from the start of a firmware file; 148 bytes cover every
 * field through the hash.
 */
class FirmwareHeader
{
    int formatVersion = 0;
    String productName = "";
    int headerFlagsC = 0;
    int headerFlagsD = 0;
    int versionMajor = 0;
    int versionMinor = 0;
    int releaseMajor = 0;
    int releaseMinor = 0;
    int keyIndex = 0;
    long timestamp = 0;
    long fileSize = 0;
    int crc = 0;
    final byte[] signature = new byte[64];
    final byte[] hash = new byte[32];
    byte[] rawBytes = null;

    final TRComponentVersion componentVersion = new TRComponentVersion();

    /**
     * Obtains a FirmwareHeader for a supplied array of bytes.
     *
     * @param data The bytes to parse.
     *
     * @return The FirmwareHeader parsed from the supplied bytes.
     */
    static FirmwareHeader parse(byte[] data) {
        if (data.length < 148) {
            return null;
        }

        FirmwareHeader h = new FirmwareHeader();

        int start = 0;

        h.rawBytes = data;
        h.formatVersion = ByteUtils2.readUInt16(0, data, start);          // Offset 0
        start += 2;

        h.productName = ByteUtils2.readString(data, start, 32);             // Offset 2
        start += 32;

        h.headerFlagsC = ByteUtils2.readUInt8(data, start);                 // Offset 34
        start += 1;
        h.headerFlagsD = ByteUtils2.readUInt8(data, start);                 // Offset 35
        start += 1;
        h.versionMajor = ByteUtils2.readUInt8(data, start);                 // Offset 36
        start += 1;
        h.versionMinor = ByteUtils2.readUInt8(data, start);                 // Offset 37
        start += 1;
        h.releaseMajor = ByteUtils2.readUInt8(data, start);                 // Offset 38
        start += 1;
        h.releaseMinor = ByteUtils2.readUInt8(data, start);                 // Offset 39
        start += 1;
        h.keyIndex = ByteUtils2.readUInt16(0, data, start);                 // Offset 40
        start += 2;

        h.timestamp = ByteUtils2.readUInt32(0, data, start);                // Offset 42
        start += 4;
        h.fileSize = ByteUtils2.readUInt32(0, data, start);                 // Offset 46
        start += 4;
        h.crc = ByteUtils2.readUInt16(0, data, start);                      // Offset 50
        start += 2;

        ByteUtils2.copyBytes(data, start, h.signature, 0, h.signature.length); // Offset 52
        start += h.signature.length;

        ByteUtils2.copyBytes(data, start, h.hash, 0, h.hash.length);    // Offset 116
        start += h.hash.length;

        // Component index and version are derived from headerFlagsC and the version bytes.
        h.componentVersion.setComponentVersion(h.headerFlagsC, h.versionMajor, h.versionMinor);

        return h;
    }

    /**
     * Constructs chunks of file data.
     *
     * @param data The data bytes for the file.
     * @param mtu The MTU.
     *
     * @return The ArrayList of chunks.
     */
    static ArrayList<byte[]> buildChunks(byte[] data, int mtu) {
        ArrayList<byte[]> chunks = new ArrayList<>();

        // Build out the metadata packet: command byte followed by the 32-bit data size.
        byte[] metadata = new byte[5];
        // Metadata packet: 0x47, then the data length as four bytes, five bytes total.
        ByteUtils2.writeUInt32(1, metadata, ByteUtils2.writeUInt8(metadata, 0, LockProtocol.FLASH_START), (long) data.length);
        chunks.add(metadata);

        // Leave room for the 3 header bytes (command and index) of each data packet.
        if (mtu > 3) {
            // mtu of 3 or less is left unchanged, so each packet then carries mtu data bytes plus
            // 3 header bytes and may exceed the MTU.
            mtu -= 3;
        }

        int sidx = 0;
        int tm = 0;

        // Build out the data packets.
        while (tm < data.length) {
            // Calculate how much data to copy out in this pass through the loop.
            if ((data.length - tm) < mtu) {
                // The last packet shrinks to the remaining bytes; mtu is reused, so this only
                // happens on the final pass.
                mtu = data.length - tm;
            }

            byte[] b = new byte[3 + mtu];

            int offset = ByteUtils2.writeUInt8(b, 0, LockProtocol.FLASH_DATA);
            // Data packet: 0x42, then a 16-bit sequence index, then data; the index wraps past
            // 65535 chunks.
            ByteUtils2.copyBytes(data, tm, b, offset + ByteUtils2.writeUInt16(1, b, offset, sidx), mtu);

            chunks.add(b);

            sidx += 1;
            tm += mtu;
        }

        // If we got at least one chunk, then add the "end" message.
        if (chunks.size() > 0) {
            byte[] end = new byte[1];
            ByteUtils2.writeUInt8(end, 0, LockProtocol.FLASH_END);
            chunks.add(end);
        }

        return chunks;
    }
}
