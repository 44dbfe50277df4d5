/*
 * Builds applet commands as anonymous Command objects: each method fixes the APDU up front and
 * captures its arguments so the matching parseResponse reads the reply the same way. GET DATA
 * hands the bytes to the parser of the chosen object, LIST ADF walks a sequence of length-prefixed
 * records into an ordered map, and ENABLE/DISABLE ADF expects no data back. Parsing failures
 * surface as runtime exceptions from the reader helpers.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The applet's commands (class byte 80): GET DATA (CA), LIST ADF (40: each key's OID, then with
 * metadata its label, card number, external id and readback URL, all length-prefixed) and
 * ENABLE/DISABLE ADF (42, P1 1 or 0, data the OID).
 */
public final class Commands {
    static final int CLA = 0x80;
    static final int INS_GET_DATA = 0xCA;
    static final int INS_LIST_ADF = 0x40;
    static final int INS_ENABLE_ADF = 0x42;

    private Commands() {
    }

    public static Command<Object> getSeosObject(SeosObjects.SeosObjectRef object) {
        int tag = object.tag().tag();
        // P1 is the tag's high byte and P2 is given the tag itself; for tag 0x0101 that is P1
        // 0x01.
        ApduCommand apdu = new ApduCommand(CLA, INS_GET_DATA, tag >> 8, tag, null, 0);
        return new Command<Object>() {
            @Override
            public ApduCommand apdu() {
                return apdu;
            }

            @Override
            public Object parseResponse(byte[] data) {
                // an object the applet does not hold comes back without data
                return data.length == 0 ? null : object.parse(data);
            }
        };
    }

    /** Lists the keys; with metadata, each with what the server stored beside it; all of them, or the enabled ones. */
    public static Command<Map<Oid, Metadata>> listAdf(boolean withMetadata, boolean includeAll) {
        // P1 selects whether each record carries the four metadata texts and P2 whether disabled
        // keys are included; parseResponse must use the same withMetadata flag or it reads the
        // wrong field boundaries.
        ApduCommand apdu = new ApduCommand(CLA, INS_LIST_ADF, withMetadata ? 1 : 0, includeAll ? 1 : 0, null, 0);
        return new Command<Map<Oid, Metadata>>() {
            @Override
            public ApduCommand apdu() {
                return apdu;
            }

            @Override
            public Map<Oid, Metadata> parseResponse(byte[] data) {
                // LinkedHashMap keeps the order the applet sent; a repeated OID overwrites the
                // earlier metadata but keeps its first position.
                Map<Oid, Metadata> keys = new LinkedHashMap<>();
                ByteBuffer buffer = ByteBuffer.wrap(data);
                // Reads records until the buffer is used up; a record cut short throws
                // BufferUnderflowException from the length-prefixed readers.
                while (buffer.hasRemaining()) {
                    Oid oid = new Oid(SeosObjects.bytes(buffer));
                    // Java evaluates the arguments left to right, so the four texts are read in
                    // wire order: label, card number, external id, readback URL. Only an empty
                    // readback URL becomes null; the other three stay empty strings.
                    Metadata metadata = withMetadata
                            ? new Metadata(SeosObjects.text(buffer), SeosObjects.text(buffer), SeosObjects.text(buffer),
                                    emptyToNull(SeosObjects.text(buffer)))
                            : new Metadata(null, null, null, null);
                    keys.put(oid, metadata);
                }
                return keys;
            }
        };
    }

    public static Command<Void> enableDisableAdf(Oid oid, boolean enable) {
        // The data field is the bare OID bytes, not the tagged TLV form.
        ApduCommand apdu = new ApduCommand(CLA, INS_ENABLE_ADF, enable ? 1 : 0, 0, oid.seosData(), null);
        return new Command<Void>() {
            @Override
            public ApduCommand apdu() {
                return apdu;
            }

            @Override
            public Void parseResponse(byte[] data) {
                // No payload is read; whether the change took effect shows only in the status
                // word.
                return null;
            }
        };
    }

    private static String emptyToNull(String text) {
        return text.isEmpty() ? null : text;
    }
}
