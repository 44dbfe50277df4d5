/*
 * Builds and reads the one-byte header: fromCode masks the top three bits to find the type, and
 * toBytes ORs the type code with the low five bits of the count. Data is cloned on the way in and
 * on the way out, so a frame cannot change after construction. A header whose top bits match no
 * type makes fromCode throw.
 */
package app.reflect;

import java.util.Arrays;

/**
 * One BLE frame: its type in the high three bits of the first byte, a counter (frames still to come)
 * in the low five bits, then the data.
 */
public final class Frame {
    public enum FrameType {
        SINGLE(0x00),
        FIRST(0x20),
        MIDDLE(0x40),
        LAST(0x60),
        DATA(0x80);

        private final int code;

        FrameType(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }

        public static FrameType fromCode(byte header) {
            int code = header & 0xE0;
            for (FrameType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown frame type " + code);
        }
    }

    private final FrameType type;
    private final int count;
    private final byte[] data;

    public Frame(FrameType type, int count, byte[] data) {
        this.type = type;
        this.count = count;
        this.data = data.clone();
    }

    public FrameType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public byte[] getData() {
        return data.clone();
    }

    public byte[] toBytes() {
        // A count of 3 in a LAST frame gives the header 0x63, and counts above 31 lose their high
        // bits, so 33 is written as 1.
        byte[] out = Arrays.copyOf(new byte[] {(byte) (type.code | (count & 31))}, data.length + 1);
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
