/*
 * Represents one stored key as its OID, wrapped in an Identifier, plus the server metadata; the
 * label, card number, external id and readback URL getters all read straight through to that
 * metadata. Two keys are equal only when both the OID and the metadata are equal, and the hash
 * combines the same two parts.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

/** One key in the vault: its identifier and what the server stored beside it. */
public final class MobileKey {
    /** A key's identifier: the OID and its text form. */
    public static final class Identifier {
        private final Oid oid;

        /**
         * Package-private, so Identifiers are made only through MobileKey's constructor.
         */
        Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }

        public String value() {
            return oid.value();
        }
    }

    private final Identifier identifier;
    private final Metadata metadata;

    public MobileKey(Oid oid, Metadata metadata) {
        this.identifier = new Identifier(oid);
        this.metadata = metadata;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return metadata.label();
    }

    public String getCardNumber() {
        return metadata.cardNumber();
    }

    public String getExternalId() {
        return metadata.externalId();
    }

    public String getReadbackURL() {
        return metadata.readbackUrl();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobileKey && identifier.oid.equals(((MobileKey) o).identifier.oid)
                && metadata.equals(((MobileKey) o).metadata);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so keys that are equal also hash alike.
        return 31 * identifier.oid.hashCode() + metadata.hashCode();
    }
}
