package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/** The key-encryption keys that protect keys sent inside commands. */
public class KekProtected extends SymmetricKeyPair {
    public KekProtected(byte[] encryptionKey, byte[] macKey) {
        super(encryptionKey, macKey);
    }
}
