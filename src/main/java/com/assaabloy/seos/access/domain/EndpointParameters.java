/*
 * Holds the endpoint parameters decoded by the endpoint-parameters parser, in the order they are
 * read. The algorithms arrive already resolved from ids, so no unknown value reaches here through
 * that parser. The numeric fields keep the ranges the parser gives them.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;

/** The endpoint's parameters as the applet stores them. */
public final class EndpointParameters {
    private final HashAlgorithm hashAlgorithm;
    private final EncryptionAlgorithm encryptionAlgorithm;
    /**
     * Read with getInt, which is signed, so a stored value above 0x7FFFFFFF shows up negative.
     */
    private final int allocatedFileSystemSize;
    /**
     * Both versions come from 16-bit fields masked with 0xFFFF, so they range 0 to 65535.
     */
    private final int toolsVersion;
    private final int fileSystemVersion;
    /**
     * Decoded from UTF-8 after a one-byte length; may be empty.
     */
    private final String username;

    public EndpointParameters(HashAlgorithm hashAlgorithm, EncryptionAlgorithm encryptionAlgorithm,
            int allocatedFileSystemSize, int toolsVersion, int fileSystemVersion, String username) {
        this.hashAlgorithm = hashAlgorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.allocatedFileSystemSize = allocatedFileSystemSize;
        this.toolsVersion = toolsVersion;
        this.fileSystemVersion = fileSystemVersion;
        this.username = username;
    }

    public HashAlgorithm hashAlgorithm() {
        return hashAlgorithm;
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public int allocatedFileSystemSize() {
        return allocatedFileSystemSize;
    }

    public int toolsVersion() {
        return toolsVersion;
    }

    public int fileSystemVersion() {
        return fileSystemVersion;
    }

    public String username() {
        return username;
    }
}
