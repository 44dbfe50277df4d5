/*
 * Holds an opening's outcome. The payload array is copied in and copied out, so neither the
 * caller's array nor a returned one can change the stored bytes.
 */
package com.assaabloy.mobilekeys.api.ble;

/** How an opening ended, with the reader's status payload if it sent one. */
public class OpeningResult {
    private final OpeningStatus openingStatus;
    private final byte[] statusPayload;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus openingStatus, byte[] statusPayload, OpeningType openingType) {
        this.openingStatus = openingStatus;
        // A null payload stays null rather than becoming an empty array.
        this.statusPayload = statusPayload == null ? null : statusPayload.clone();
        this.openingType = openingType;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public byte[] getStatusPayload() {
        return statusPayload == null ? null : statusPayload.clone();
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
