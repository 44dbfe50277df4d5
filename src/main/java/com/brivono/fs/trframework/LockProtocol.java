/*
 * Holds the lock's wire format in one place: frame layout, packet splitting and the Reader that
 * rejoins packets, session-key derivation and sealing, and the byte layouts of clock values,
 * summaries and audit entries. Builders such as frame, summary and auditEntry make what a lock
 * sends; payload, applySummary, auditRecords and error turn what the phone receives into framework
 * values. Multi-byte fields are little-endian through le.
 */
package com.brivono.fs.trframework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The lock's GATT protocol, defined once for the framework and for anything that plays a lock.
 * <p>
 * The lock serves {@link #SERVICE}; the phone writes to {@link #WRITE_CHARACTERISTIC} and hears
 * the lock on {@link #NOTIFY_CHARACTERISTIC}. A frame is [command u8][status u8][length u16 LE]
 * [payload]; it travels in packets of at most (mtu - 3) bytes, each [index u8, bit 7 set on the
 * last packet][bytes]. A session starts with HELLO (the lock answers its public key X||Y and a
 * 16-byte nonce) and AUTHORIZE (payload: an AuthorizeWithUserPinCodeCommandInEccMode whose PIN is
 * encrypted with the session key). Every later payload, both ways, is sealed with the session key:
 * AES-128-CBC, IV = the nonce.
 */
public final class LockProtocol {
    public static final UUID SERVICE = UUID.fromString("0000a7fe-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC = UUID.fromString("0000a7f1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC = UUID.fromString("0000a7f2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard 0x2902 Client Characteristic Configuration descriptor UUID, which a GATT client
     * writes to enable notifications.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int CMD_HELLO = 0x01, CMD_AUTHORIZE = 0x02;
    /** Open; the reply carries the session summary (see {@link #summary}). */
    public static final int CMD_OPEN = 0x10;
    /** Payload: the time to set, ms since the epoch (u64 LE). */
    public static final int CMD_WRITE_RTC = 0x11;
    /** A host command: the payload is handed to the lock's host, which answers it. */
    public static final int CMD_HOST = 0x12;
    /** Raw: like HOST, but the payload is not sealed. */
    public static final int CMD_RAW = 0x13;
    public static final int CMD_READ_CONFIG = 0x20, CMD_WRITE_CONFIG = 0x21, CMD_READ_AUDIT = 0x22, CMD_SECONDARY_OPEN = 0x23;
    /**
     * One piece of a firmware transfer (FirmwareHeader.buildChunks: start, data, end); the lock
     * answers the end with its summary once it runs the new image.
     */
    public static final int CMD_FLASH = 0x30;
    /** The kinds of firmware chunk (first byte): start [u32 BE length], data [u16 BE index][bytes], end. */
    public static final int FLASH_START = 0x47, FLASH_DATA = 0x42, FLASH_END = 0x46;

    public static final int STATUS_OK = 0x00;
    public static final int STATUS_BAD_CREDENTIAL = 0x01;
    public static final int STATUS_NO_PERMISSION = 0x02;
    public static final int STATUS_INCORRECT_PIN = 0x03;
    public static final int STATUS_BAD_ACCESS_CODE = 0x04;
    public static final int STATUS_RTC_NOT_SET = 0x05;
    public static final int STATUS_NOT_AUTHORIZED = 0x06;
    public static final int STATUS_UNKNOWN_COMMAND = 0x07;
    public static final int STATUS_EXPIRED = 0x08;
    public static final int STATUS_FLASH_FAILED = 0x09;

    /** Audit events a lock records. */
    public static final int AUDIT_OPEN = 0x01, AUDIT_SECONDARY_OPEN = 0x02;
    /**
     * Eight bytes of time plus one byte of event.
     */
    private static final int AUDIT_ENTRY_LENGTH = 9;

    public static final int NONCE_LENGTH = 16;
    /** The key-derivation role of a user device (phone) session. */
    public static final byte[] ROLE = {'U', 'D'};

    private LockProtocol() { }

    public static byte[] frame(int command, int status, byte[] payload) {
        byte[] data = payload != null ? payload : new byte[0];
        // The 4-byte header comes before the payload; for example frame(0x10, 0, {AA, BB}) gives
        // 10 00 02 00 AA BB, the length 2 stored low byte first. A null payload gives a bare
        // header with length 0.
        return le(4 + data.length).put((byte) command).put((byte) status).putShort((short) data.length).put(data).array();
    }

    /**
     * Masking reads the byte as unsigned, so 0xF0 gives 240, not -16.
     */
    public static int command(byte[] frame) { return frame[0] & 0xFF; }

    public static int status(byte[] frame) { return frame[1] & 0xFF; }

    public static byte[] payload(byte[] frame) {
        // The declared length is read unsigned and clipped to the bytes actually present, so a
        // truncated frame yields a shorter payload; a frame under 4 bytes throws.
        int length = ByteBuffer.wrap(frame, 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        return ByteUtils2.subArray(frame, 4, Math.min(length, frame.length - 4));
    }

    /** The frame cut into packets for an ATT MTU. */
    public static List<byte[]> packets(byte[] frame, int mtu) {
        // Three bytes of the MTU go to the ATT header and one to the packet index, so mtu 23
        // carries 19 frame bytes per packet; Math.max keeps at least one byte for tiny MTUs.
        int size = Math.max(1, mtu - 3 - 1);
        ArrayList<byte[]> packets = new ArrayList<>();
        // A 45-byte frame at mtu 23 gives packets of 19, 19 and 7 bytes with index bytes 0x00,
        // 0x01 and 0x82; an empty frame gives no packets.
        for (int offset = 0, index = 0; offset < frame.length; offset += size, index++) {
            int length = Math.min(size, frame.length - offset);
            boolean last = offset + length >= frame.length;
            byte[] packet = new byte[length + 1];
            // The index wraps after 127 so it never collides with the last-packet bit.
            packet[0] = (byte) ((index & 0x7F) | (last ? 0x80 : 0));
            System.arraycopy(frame, offset, packet, 1, length);
            packets.add(packet);
        }
        return packets;
    }

    /** Joins packets back into frames. */
    public static final class Reader {
        /**
         * partial holds the bytes of the frame being joined, and expected the index the next
         * packet must carry.
         */
        private byte[] partial = new byte[0];
        private int expected;

        /** Adds a packet; gives the whole frame on its last packet, else null. A packet out of order starts over. */
        public byte[] add(byte[] packet) {
            if (packet == null || packet.length == 0) return null;
            int index = packet[0] & 0x7F;
            // An unexpected index drops what was gathered; index 0 begins a new frame at once,
            // while any other index is ignored until the next index 0.
            if (index != expected) {
                partial = new byte[0];
                if (index != 0) {
                    expected = 0;
                    return null;
                }
            }
            partial = ByteUtils2.concat(partial, ByteUtils2.subArray(packet, 1, packet.length - 1));
            // Wraps the same way as the sender's index, so frames longer than 128 packets still
            // join.
            expected = (index + 1) & 0x7F;
            // Without bit 7 the frame is not complete yet.
            if ((packet[0] & 0x80) == 0) return null;
            byte[] frame = partial;
            partial = new byte[0];
            expected = 0;
            return frame;
        }
    }

    /**
     * The session key of one side: the first 16 bytes of SHA-256 over EcCrypto.deriveKey of the own
     * private key, the other side's public key, the phone role and the lock's nonce. Both sides get
     * the same key. Null when a key is unusable.
     */
    public static byte[] sessionKey(byte[] privateKey, byte[] peerPublicKey, byte[] nonce) {
        byte[] derived = EcCrypto.deriveKey(privateKey, peerPublicKey, ROLE, nonce);
        // A null derivation returns null before the digest sees it.
        if (derived == null) return null;
        return ByteUtils2.subArray(CryptoUtils.digest(derived), 0, 16);
    }

    public static byte[] seal(byte[] key, byte[] nonce, byte[] data) {
        return CryptoUtils.encrypt(key, nonce, data != null ? data : new byte[0]);
    }

    /** Reverses seal; null when the key does not fit. */
    public static byte[] unseal(byte[] key, byte[] nonce, byte[] data) {
        return CryptoUtils.decrypt(key, nonce, data, true);
    }

    /** Whether the credential carries a valid signature (raw r||s) of the environment key (X||Y). */
    public static boolean verifyAuthorization(byte[] environmentKey, NextGenCredential.KeyAuthorizationCredentialWithSignature signed) {
        // Both byte strings are handed over raw, the signature as r||s and the credential's
        // encoded bytes as the signed message; a null key or credential gives false without
        // verifying.
        return environmentKey != null && signed != null
                && EcCrypto.verifySignature(environmentKey, signed.getSignature().toByteArray(), signed.getCredential().toByteArray());
    }

    public static byte[] uint64(long value) {
        // Eight bytes, low byte first, as CMD_WRITE_RTC expects.
        return le(8).putLong(value).array();
    }

    public static long readUint64(byte[] data) {
        // Null or fewer than 8 bytes read as 0; only the first 8 bytes count.
        return data != null && data.length >= 8 ? ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getLong() : 0;
    }

    /**
     * What a lock reports after an operation: [status code][volts x10][serial u32][system code u32]
     * [family u16][product u16][firmware u16: major << 8 | minor][lock time u64, ms].
     */
    public static byte[] summary(int statusCode, int voltsTenths, long serial, long systemCode, int familyCode, int productCode,
                                 int firmwareVersion, long lockTime) {
        // 1 + 1 + 4 + 4 + 2 + 2 + 2 + 8 = 24 bytes; serial and system code keep only their low 32
        // bits, the codes and the version their low 16.
        return le(24).put((byte) statusCode).put((byte) voltsTenths).putInt((int) serial).putInt((int) systemCode)
                .putShort((short) familyCode).putShort((short) productCode).putShort((short) firmwareVersion).putLong(lockTime).array();
    }

    /** Reads a summary into the session record. */
    static void applySummary(byte[] summary, ConnectionInfo info) {
        // A summary shorter than 24 bytes leaves info untouched.
        if (summary == null || summary.length < 24) return;
        ByteBuffer b = ByteBuffer.wrap(summary).order(ByteOrder.LITTLE_ENDIAN);
        // The status code and voltage byte are kept together as the battery bytes, and both fields
        // share the same array.
        info.batteryStatusBytes = new byte[]{b.get(), b.get()};
        info.batteryStatus = info.batteryStatusBytes;
        // Masking with 0xFFFFFFFFL restores the unsigned value, so bytes FF FF FF FF give
        // 4294967295 rather than -1.
        info.lockSerialNumber = b.getInt() & 0xFFFFFFFFL;
        info.lockSystemCode = b.getInt() & 0xFFFFFFFFL;
        info.familyCode = b.getShort();
        info.productCode = b.getShort();
        info.firmwareVersion = b.getShort();
        info.brokerTime = b.getLong();
        // The phone's clock at the moment of reading, paired with the lock time just read.
        info.brokerReferenceTime = System.currentTimeMillis();
    }

    /** One audit-log entry as a lock sends it: [time u64 LE, ms][event u8]; READ_AUDIT answers them one after the other. */
    public static byte[] auditEntry(long time, int event) {
        return le(AUDIT_ENTRY_LENGTH).putLong(time).put((byte) event).array();
    }

    static ArrayList<DKAuditLogRecord> auditRecords(byte[] data) {
        ArrayList<DKAuditLogRecord> records = new ArrayList<>();
        ByteBuffer b = ByteBuffer.wrap(data != null ? data : new byte[0]).order(ByteOrder.LITTLE_ENDIAN);
        // Only whole 9-byte entries are read: 20 bytes give two records and the last 2 bytes are
        // ignored; null or empty data gives an empty list.
        while (b.remaining() >= AUDIT_ENTRY_LENGTH) {
            DKAuditLogRecord record = new DKAuditLogRecord();
            record.timestamp = b.getLong();
            record.eventCode = b.get() & 0xFF;
            records.add(record);
        }
        return records;
    }

    /** The firmware version word of an image (major << 8 | minor, as summaries carry it), or -1 when its header is unreadable. */
    public static int firmwareVersionOf(byte[] image) {
        FirmwareHeader header = image != null ? FirmwareHeader.parse(image) : null;
        // Shift binds tighter than |, so major 2 and minor 5 give 0x0205, which is 517.
        return header != null ? header.versionMajor << 8 | header.versionMinor : -1;
    }

    /** The framework error a lock status means; null for OK. */
    static TRError error(int status) {
        // Statuses without their own case, including NOT_AUTHORIZED, UNKNOWN_COMMAND and
        // FLASH_FAILED, fall to the default communication failure.
        switch (status) {
            case STATUS_OK:
                return null;
            case STATUS_BAD_CREDENTIAL:
            case STATUS_NO_PERMISSION:
            case STATUS_EXPIRED:
                return new TRError(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, "The lock refused the credential (" + status + ")");
            case STATUS_INCORRECT_PIN:
                return new TRError(TRFrameworkError.TRFrameworkErrorIncorrectPinCode, "Incorrect PIN");
            case STATUS_BAD_ACCESS_CODE:
                return new TRError(TRFrameworkError.TRFrameworkErrorBadPin, "Incorrect access code");
            case STATUS_RTC_NOT_SET:
                return new TRError(TRFrameworkError.TRFrameworkErrorTimeValidationFailed, "The lock's clock is not set");
            default:
                return new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure, "The lock answered status " + status);
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
