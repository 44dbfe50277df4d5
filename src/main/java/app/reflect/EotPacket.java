/*
 * The received bytes are copied once, so later changes to the caller's array cannot alter what is
 * read.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

import java.util.Arrays;

/**
 * The end-of-transaction packet a reader sends: byte 0 is the opening status (0 success, 1 rejected),
 * the rest is the reader's status detail.
 */
public final class EotPacket {
    private final byte[] data;

    public EotPacket(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public OpeningStatus status() {
        // An empty or null packet has no status byte and reads as UNKNOWN.
        if (data.length == 0) {
            return OpeningStatus.UNKNOWN;
        }
        switch (data[0]) {
            case 0:
                return OpeningStatus.SUCCESS;
            case 1:
                return OpeningStatus.REJECTED;
            default:
                return OpeningStatus.UNKNOWN;
        }
    }

    public byte[] statusDetail() {
        // A one-byte packet has no detail and yields null, while [0, 9, 8] yields a fresh [9, 8].
        return data.length <= 1 ? null : Arrays.copyOfRange(data, 1, data.length);
    }

    public byte[] result() {
        return statusDetail();
    }
}
