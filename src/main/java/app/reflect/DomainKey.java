/*
 * Holds one CrtComponent per name passed to the constructor, kept in insertion order and reached
 * by name; the key counts as complete only when every part is set.
 */
package app.reflect;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

/** A DSA or EC key of the card runtime: a set of named numbers, ready once each is set. */
public abstract class DomainKey implements BlockHandle, CipherBase2 {
    private final short size;
    private final Map<String, CrtComponent> parts = new LinkedHashMap<>();

    /**
     * A name listed twice yields a single part, since the map keeps one entry per name.
     */
    protected DomainKey(short size, String... names) {
        this.size = size;
        for (String name : names) {
            parts.put(name, new CrtComponent());
        }
    }

    /** Sets a part by name; an unknown name fails with reason 1. */
    public void setComponent(String name, byte[] buffer, short offset, short length) {
        CrtComponent part = parts.get(name);
        if (part == null) CryptoException.fail((short) 1);
        part.setBytes(buffer, offset, length);
    }

    public BigInteger getComponent(String name) {
        CrtComponent part = parts.get(name);
        // An unknown name gives null here instead of failing as setComponent does.
        return part == null ? null : part.getValue();
    }

    public short getSize() {
        return size;
    }

    @Override
    public boolean isComplete() {
        // Built with no names, the key counts as complete at once, since the loop finds nothing
        // unset.
        for (CrtComponent part : parts.values()) {
            if (!part.isSet()) return false;
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return isComplete();
    }

    @Override
    public void clearKey() {
        for (CrtComponent part : parts.values()) {
            part.clear();
        }
    }
}
