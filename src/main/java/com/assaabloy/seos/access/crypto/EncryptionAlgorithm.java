/*
 * Lists the session encryption algorithms with the numeric ids the endpoint-parameters parser
 * matches against.
 */
package com.assaabloy.seos.access.crypto;

/**
 * Ids must stay unique; the lookup returns the first match.
 */
public enum EncryptionAlgorithm {
    TDES(1),
    AES128(2);

    private final int algorithmId;

    EncryptionAlgorithm(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public int algorithmId() {
        return algorithmId;
    }
}
