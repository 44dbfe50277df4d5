/*
 * A value object of four texts kept beside a key, with equality over all four.
 */
package com.assaabloy.seos.access.domain;

import java.util.Objects;

/** What the applet stores beside a key: its label, card number, external id and readback URL. */
public final class Metadata {
    private final String label;
    private final String cardNumber;
    private final String externalId;
    private final String readbackUrl;

    /**
     * Any field may be null: all four are null when keys are listed without metadata, and the
     * readback URL is null when it came back empty.
     */
    public Metadata(String label, String cardNumber, String externalId, String readbackUrl) {
        this.label = label;
        this.cardNumber = cardNumber;
        this.externalId = externalId;
        this.readbackUrl = readbackUrl;
    }

    public String label() {
        return label;
    }

    public String cardNumber() {
        return cardNumber;
    }

    public String externalId() {
        return externalId;
    }

    public String readbackUrl() {
        return readbackUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Metadata)) {
            return false;
        }
        Metadata m = (Metadata) o;
        // Objects.equals treats two nulls as equal, so metadata-less entries compare equal.
        return Objects.equals(label, m.label) && Objects.equals(cardNumber, m.cardNumber)
                && Objects.equals(externalId, m.externalId) && Objects.equals(readbackUrl, m.readbackUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares.
        return Objects.hash(label, cardNumber, externalId, readbackUrl);
    }
}
