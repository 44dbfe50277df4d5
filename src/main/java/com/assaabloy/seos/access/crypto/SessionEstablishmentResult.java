/*
 * Carries the outcome of setting up a secure session: the algorithm, the two derived key pairs and
 * the send sequence counter. The counter array is copied on the way in and on every read, so
 * neither the creator nor a reader can change the copy held here. The nested DerivationResult
 * forwards to its key pairs, which return copies of their own bytes.
 */
package com.assaabloy.seos.access.crypto;

/** What establishing a secure session gave: its algorithm, the derived keys and the send sequence counter. */
public class SessionEstablishmentResult {
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final DerivationResult derivationResult;
    /**
     * A clone is taken because the counter is a mutable array.
     */
    private final byte[] sendSequenceCounter;

    public SessionEstablishmentResult(EncryptionAlgorithm encryptionAlgorithm, DerivationResult derivationResult,
                                      byte[] sendSequenceCounter) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.derivationResult = derivationResult;
        // A null counter throws NullPointerException here, at construction.
        this.sendSequenceCounter = sendSequenceCounter.clone();
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public DerivationResult derivationResult() {
        return derivationResult;
    }

    public byte[] sendSequenceCounter() {
        // Each call returns a new copy; changes to it do not reach this object.
        return sendSequenceCounter.clone();
    }

    /** The session keys and the key-encryption keys. */
    public static class DerivationResult {
        private final SymmetricKeyPair sessionKeys;
        private final SymmetricKeyPair kek;

        /**
         * Nothing is checked here; a null pair surfaces later as NullPointerException from the
         * accessors.
         */
        public DerivationResult(SymmetricKeyPair sessionKeys, SymmetricKeyPair kek) {
            this.sessionKeys = sessionKeys;
            this.kek = kek;
        }

        /**
         * Delegates to the session pair, which hands back a fresh copy each time.
         */
        public byte[] encryptionKey() {
            return sessionKeys.encryptionKey();
        }

        public byte[] macKey() {
            return sessionKeys.macKey();
        }

        /**
         * The kek accessors read the second pair, kept apart from the session keys.
         */
        public byte[] kekEncryptionKey() {
            return kek.encryptionKey();
        }

        public byte[] kekMacKey() {
            return kek.macKey();
        }
    }
}
