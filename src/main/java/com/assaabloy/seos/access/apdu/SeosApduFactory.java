package com.assaabloy.seos.access.apdu;

/** Builds standard APDUs. */
public final class SeosApduFactory {
    private SeosApduFactory() {
    }

    /** GET RESPONSE for the bytes a 61xx status announced (SW2; 0 means 256). */
    public static ApduCommand getResponseCommand(StatusWord statusWord) {
        return new ApduCommand(0x00, 0xC0, 0x00, 0x00, null, statusWord.sw2() & 0xFF);
    }
}
