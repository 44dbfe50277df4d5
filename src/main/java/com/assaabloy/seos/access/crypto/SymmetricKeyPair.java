/*
 * Keeps two key arrays as private copies and exposes them only as fresh copies. Equality compares
 * array contents, not identity.
 */
package com.assaabloy.seos.access.crypto;

import java.util.Arrays;

/** An encryption key and a MAC key used together. */
public class SymmetricKeyPair {
    private final byte[] encryptionKey;
    private final byte[] macKey;

    /**
     * Cloning on entry means later edits to the caller's arrays do not change this pair; a null
     * array throws NullPointerException.
     */
    public SymmetricKeyPair(byte[] encryptionKey, byte[] macKey) {
        this.encryptionKey = encryptionKey.clone();
        this.macKey = macKey.clone();
    }

    public byte[] encryptionKey() {
        return encryptionKey.clone();
    }

    public byte[] macKey() {
        return macKey.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Because of instanceof, a subclass such as KekProtected equals a plain pair holding the
        // same bytes.
        return o instanceof SymmetricKeyPair && Arrays.equals(encryptionKey, ((SymmetricKeyPair) o).encryptionKey)
                && Arrays.equals(macKey, ((SymmetricKeyPair) o).macKey);
    }

    @Override
    public int hashCode() {
        // Combines both content hashes so equal pairs hash alike, matching equals.
        return 31 * Arrays.hashCode(encryptionKey) + Arrays.hashCode(macKey);
    }
}
