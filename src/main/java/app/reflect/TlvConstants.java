/*
 * Parses a command's data into a map from tag to value and answers lookups by tag. A LinkedHashMap
 * keeps the order in which tags were first seen. A repeated tag keeps its first position but takes
 * the last value. getValue hands out clones, so callers can't change the parsed data.
 */
package app.reflect;

import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** The TLV objects of a command's data, by tag, and the tags authentication commands carry. */
public final class TlvConstants {
    /** A public key or cryptogram. */
    public static final SeosTag TAG_A = new SeosTag(0x80);
    /** A challenge. */
    public static final SeosTag TAG_B = new SeosTag(0x81);
    /** An authentication response. */
    public static final SeosTag TAG_C = new SeosTag(0x82);

    private final Map<SeosTag, byte[]> values = new LinkedHashMap<>();

    /**
     * Private, so instances come only from parseTlv.
     */
    private TlvConstants() {
    }

    /** Reads every object of data; IOException when it is not a whole sequence of objects. */
    public static TlvConstants parseTlv(byte[] data) throws IOException {
        TlvConstants tlv = new TlvConstants();
        SeosInputStream in = new SeosInputStream(data);
        int read = 0;
        while (read < data.length) {
            SeosObject object = in.readObject();
            tlv.values.put(object.seosTag(), object.seosData());
            // Counts each object as two header bytes plus its value; for example, a 3-byte value
            // advances read by 5, and the loop ends once read reaches data.length.
            read += 2 + object.seosData().length;
        }
        return tlv;
    }

    public boolean hasTag(SeosTag tag) {
        return values.containsKey(tag);
    }

    public byte[] getValue(SeosTag tag) {
        byte[] value = values.get(tag);
        // Null for an absent tag; otherwise a clone that a caller may change freely.
        return value == null ? null : value.clone();
    }
}
