/*
 * Wraps the raw identifier bytes of a key and offers them in three forms: raw, as a tag-06 TLV and
 * as hex text. The array is copied in and out, so instances behave as values and work as map keys.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/** An object identifier naming one key (ADF) in the applet. */
public final class Oid implements SeosObject {
    private final byte[] value;

    /**
     * A copy is stored so the caller cannot change the key after it is used in a map.
     */
    public Oid(byte[] value) {
        this.value = value.clone();
    }

    /** Tag 06, an ASN.1 object identifier. */
    @Override
    public SeosTag seosTag() {
        return new SeosTag(0x06);
    }

    /** The OID bytes as stored in the applet. */
    @Override
    public byte[] seosData() {
        return value.clone();
    }

    /** The OID as an ASN.1 TLV (tag 06). */
    public byte[] tlvEncode() {
        // Example: value {2A, 03} gives 06 02 2A 03; the length occupies a single byte.
        byte[] out = new byte[value.length + 2];
        out[0] = 0x06;
        out[1] = (byte) value.length;
        System.arraycopy(value, 0, out, 2, value.length);
        return out;
    }

    /** The OID bytes as hex text. */
    public String value() {
        // Formatting is delegated to the shared hex helper, so toString prints the same text.
        return HexUtils.toHex(value);
    }

    @Override
    public boolean equals(Object o) {
        // Content equality keeps LIST ADF's map lookups working for separately built instances.
        return o instanceof Oid && Arrays.equals(value, ((Oid) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return value();
    }
}
