/*
 * Describes each object GET DATA can read as a tag plus a parser lambda that consumes a ByteBuffer
 * in field order. Commands asks a SeosObjectRef for its tag to build the APDU and later calls
 * parse on the response bytes. The static readers share one rule, a single unsigned length byte
 * before each variable field, and every reader throws when data run short. Unknown algorithm ids
 * fail with IllegalArgumentException rather than yielding null.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;
import com.assaabloy.seos.access.domain.SeosTag;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The objects a GET DATA command reads from the applet (P1-P2 = tag) and how their bytes read. All
 * numbers are big-endian; texts are UTF-8 after a one-byte length.
 */
public final class SeosObjects {
    /** One readable object: its tag and how its data parse. */
    public static final class SeosObjectRef {
        private final SeosTag tag;
        private final Parser parser;

        /**
         * Package-private, so refs come only from the constants and dataObject here.
         */
        SeosObjectRef(SeosTag tag, Parser parser) {
            this.tag = tag;
            this.parser = parser;
        }

        public SeosTag tag() {
            return tag;
        }

        /**
         * A fresh buffer per call starts at position 0, so parsing the same ref twice never sees
         * leftover position.
         */
        Object parse(byte[] data) {
            return parser.parse(ByteBuffer.wrap(data));
        }
    }

    /**
     * Implementations read from the buffer's current position and advance it; several readers are
     * chained in one expression and depend on that order.
     */
    interface Parser {
        Object parse(ByteBuffer data);
    }

    /** Hash algorithm id (1), encryption algorithm id (1), file system size (4), tools version (2), file system version (2), user name (text). */
    public static final SeosObjectRef ENDPOINT_PARAMETERS = new SeosObjectRef(new SeosTag(0x0101), data ->
            new EndpointParameters(hashAlgorithm(data.get()), encryptionAlgorithm(data.get()), data.getInt(),
                    data.getShort() & 0xFFFF, data.getShort() & 0xFFFF, text(data)));
    /** The key's OID (length-prefixed) and the time of the authentication (8, epoch millis). */
    public static final SeosObjectRef LAST_AUTHENTICATION_INFO = new SeosObjectRef(new SeosTag(0x0102), data ->
            new AuthenticationInfo(new Oid(bytes(data)), data.getLong()));
    /** The password's digits (ASCII). */
    public static final SeosObjectRef OTP_VALUE = new SeosObjectRef(new SeosTag(0x0103), data ->
            new OtpValue(new String(rest(data), StandardCharsets.US_ASCII)));
    /** The counter (8). */
    public static final SeosObjectRef OTP_COUNTER_VALUE = new SeosObjectRef(new SeosTag(0x0104), data ->
            new OtpCounter(data.getLong()));

    /**
     * Holds only static members.
     */
    private SeosObjects() {
    }

    /** A data object stored under the tag, read as raw bytes. */
    public static SeosObjectRef dataObject(SeosTag tag) {
        // The whole response, whatever its length, becomes the object's bytes.
        return new SeosObjectRef(tag, data -> new DataObject(rest(data)));
    }

    /**
     * The length byte is read unsigned, so 0x80 to 0xFF mean 128 to 255. Example: 02 AA BB gives
     * {AA, BB} and moves the position by three; fewer bytes than the length throws
     * BufferUnderflowException.
     */
    static byte[] bytes(ByteBuffer data) {
        byte[] out = new byte[data.get() & 0xFF];
        data.get(out);
        return out;
    }

    /**
     * Same length prefix as bytes, decoded as UTF-8; a zero length gives an empty string.
     */
    static String text(ByteBuffer data) {
        return new String(bytes(data), StandardCharsets.UTF_8);
    }

    /**
     * Takes everything left; with nothing remaining it returns an empty array.
     */
    static byte[] rest(ByteBuffer data) {
        byte[] out = new byte[data.remaining()];
        data.get(out);
        return out;
    }

    /**
     * Linear match against the enum's ids, e.g. 2 gives SHA256. The caller passes a signed byte,
     * so a byte above 0x7F arrives negative and can never match.
     */
    private static HashAlgorithm hashAlgorithm(int id) {
        for (HashAlgorithm algorithm : HashAlgorithm.values()) {
            if (algorithm.algorithmId() == id) {
                return algorithm;
            }
        }
        // The exception escapes parseResponse, so an unknown id fails the whole read.
        throw new IllegalArgumentException("Unknown hash algorithm " + id);
    }

    private static EncryptionAlgorithm encryptionAlgorithm(int id) {
        for (EncryptionAlgorithm algorithm : EncryptionAlgorithm.values()) {
            if (algorithm.algorithmId() == id) {
                return algorithm;
            }
        }
        throw new IllegalArgumentException("Unknown encryption algorithm " + id);
    }
}
