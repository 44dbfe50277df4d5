/*
 * Lists the hash algorithms with the numeric ids the endpoint-parameters parser matches against.
 */
package com.assaabloy.seos.access.crypto;

public enum HashAlgorithm {
    SHA1(1),
    SHA256(2);

    private final int algorithmId;

    HashAlgorithm(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public int algorithmId() {
        return algorithmId;
    }
}
