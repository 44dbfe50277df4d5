/*
 * Walks a byte array from a start offset and turns each type-length-value record into a TlvRecord
 * subclass, keeping the order in which the records appear. A record's valid flag is set only when
 * its value has the length its type needs. A header or value that runs past the array stops the
 * walk, and the records already read are kept.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

/**
 * Reads the records of a lock's manufacturer data: each is [type u8][length u8][value]. Types:
 * 0x01 status (source id u32 LE, flags u8, counter u8), 0x02 index (u16 LE), 0x03 payload (bytes).
 * Other types are kept as plain invalid records; a record running past the data ends the parse.
 */
final class TlvParser {
    static final int TYPE_STATUS = 0x01, TYPE_INDEX = 0x02, TYPE_PAYLOAD = 0x03;

    private TlvParser() { }

    static ArrayList<TlvRecord> parse(byte[] data, int offset) {
        ArrayList<TlvRecord> records = new ArrayList<>();
        int i = offset;
        while (i + 2 <= data.length) {
            int type = ByteUtils2.readUInt8(data, i), length = ByteUtils2.readUInt8(data, i + 1);
            // With five bytes left from i, a value of length 3 fits exactly, while a length of 4
            // would end the parse here.
            if (i + 2 + length > data.length) break;
            int v = i + 2;
            TlvRecord record;
            if (type == TYPE_STATUS) {
                TlvStatusRecord s = new TlvStatusRecord();
                s.valid = length == 6;
                if (s.valid) {
                    s.sourceId = ByteUtils2.readUInt32(0, data, v);
                    s.flags = ByteUtils2.readUInt8(data, v + 4);
                    s.batteryLevel = ByteUtils2.readUInt8(data, v + 5);
                }
                record = s;
            } else if (type == TYPE_INDEX) {
                TlvIndexRecord x = new TlvIndexRecord();
                x.valid = length == 2;
                if (x.valid) x.index = ByteUtils2.readUInt16(0, data, v);
                record = x;
            } else if (type == TYPE_PAYLOAD) {
                TlvPayloadRecord p = new TlvPayloadRecord();
                // Payload records take any length, including zero, so they are always valid.
                p.payload = ByteUtils2.subArray(data, v, length);
                p.valid = true;
                record = p;
            } else {
                // Unknown types stay invalid, but their length is still skipped below, so later
                // records are still read.
                record = new TlvRecord();
            }
            records.add(record);
            i = v + length;
        }
        return records;
    }
}
