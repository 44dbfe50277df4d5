/*
 * Static builders, each returning a new ApduCommand. Most applet commands share one instruction
 * and differ in P1 and P2: OPEN SESSION takes P1 0, 1 or 2, ENABLE ADF takes P1 1 to enable or 0
 * to disable with P2 choosing one key, all keys or one time, and ERASE takes P1 0 or 1.
 */
package com.assaabloy.seos.access.apdu;

/**
 * Builds the applet's commands (class 80, see {@code SeosFileSystemSession}) and the standard ISO
 * ones. Commands the applet does not run (global activation, key agreement, challenge, file-system
 * set-up) carry ISO 7816-4 instruction codes; the applet answers them with 6D00.
 */
public final class SeosApduFactory {
    /**
     * Class byte of every applet command; chained variants OR in 0x10, giving 0x90.
     */
    private static final int CLA = 0x80;
    private static final int INS_OPEN_SESSION = 0x10;
    private static final int INS_LIST_ADF = 0x40;
    private static final int INS_ENABLE_ADF = 0x42;
    private static final int INS_GET_DATA = 0xCA;
    private static final int INS_PUT_DATA = 0xDA;
    private static final int INS_CREATE_ADF = 0xE0;
    private static final int INS_DELETE_ADF = 0xE4;
    private static final int INS_ERASE = 0x0E;
    private static final int INS_GET_CHALLENGE = 0x84;
    private static final int INS_MUTUAL_AUTHENTICATE = 0x82;
    private static final int INS_GENERAL_AUTHENTICATE = 0x87;

    private SeosApduFactory() {
    }

    private static byte[] join(byte first, byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The first byte leads, then each part in order: keyset 1 with ADF ids of 3 and 5 bytes
        // gives 9 data bytes.
        out.write(first);
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** ISO SELECT by AID. */
    public static ApduCommand selectAidCommand(byte[] aid) {
        // Serializes as 00 A4 04 00, Lc, the AID, then Le 00.
        return new ApduCommand(0x00, 0xA4, 0x04, 0x00, aid, 0);
    }

    /** Opens a session on a keyset and the first key (ADF) of the list, as {@code SeosConnection} does. */
    public static ApduCommand selectAdfCommand(byte keyset, byte[][] adfIds) {
        // Same layout SeosConnection builds for one ADF, here with several ids concatenated after
        // the keyset byte, and Le 0.
        return new ApduCommand(CLA, INS_OPEN_SESSION, 0, 0, join(keyset, adfIds), 0);
    }

    /** Opens a session on the keyset's global ADF, answering the selection. */
    public static ApduCommand selectGlobalAdfWithResponseCommand(byte keyset) {
        // P2 carries the keyset; unlike selectGlobalAdfCommand, P2 is not fixed at 0 and Le 0 is
        // sent.
        return new ApduCommand(CLA, INS_OPEN_SESSION, 1, keyset, null, 0);
    }

    /** Opens a session on the global ADF. */
    public static ApduCommand selectGlobalAdfCommand() {
        return new ApduCommand(CLA, INS_OPEN_SESSION, 1, 0, null, null);
    }

    /** Opens an administrative session on the listed ADFs. */
    public static ApduCommand adminSelectAdfCommand(byte[][] adfIds) {
        // P1 2 marks the administrative open; the leading data byte is fixed at 0 where the other
        // open puts a keyset.
        return new ApduCommand(CLA, INS_OPEN_SESSION, 2, 0, join((byte) 0, adfIds), 0);
    }

    public static ApduCommand listAdfCommand(boolean withMetadata, boolean includeAll) {
        // P1 and P2 are 1 or 0 from the two flags: with metadata only, the command serializes as
        // 80 40 01 00 00.
        return new ApduCommand(CLA, INS_LIST_ADF, withMetadata ? 1 : 0, includeAll ? 1 : 0, null, 0);
    }

    /** GET DATA of the object whose two-byte tag is given (none: tag 0). */
    public static ApduCommand getDataCommand(byte[] tag) {
        // A two-byte tag fills P1 and P2, a one-byte tag goes in P2 with P1 0, and any other
        // length leaves both 0; tag 01 02 gives P1 1, P2 2.
        int p1 = tag.length == 2 ? tag[0] & 0xFF : 0;
        int p2 = tag.length == 2 ? tag[1] & 0xFF : tag.length == 1 ? tag[0] & 0xFF : 0;
        return new ApduCommand(CLA, INS_GET_DATA, p1, p2, null, 0);
    }

    public static ApduCommand putDataCommand() {
        return new ApduCommand(CLA, INS_PUT_DATA, 0, 0, null, null);
    }

    /** Adds a key (ADF) record: CREATE ADF. */
    public static ApduCommand amrCommand() {
        return new ApduCommand(CLA, INS_CREATE_ADF, 0, 0, null, null);
    }

    public static ApduCommand removeApplicationCommand(com.assaabloy.seos.access.domain.Oid oid) {
        return new ApduCommand(CLA, INS_DELETE_ADF, 0, 0, oid.seosData(), null);
    }

    public static ApduCommand activateAdfCommand(byte[] oid, boolean chained) {
        // Chaining sets class 0x90; P1 1 enables, and P2 0 targets the single key named by the OID
        // data.
        return new ApduCommand(chained ? CLA | 0x10 : CLA, INS_ENABLE_ADF, 1, 0, oid, null);
    }

    public static ApduCommand deactivateAdfCommand(byte[] oid, boolean chained) {
        return new ApduCommand(chained ? CLA | 0x10 : CLA, INS_ENABLE_ADF, 0, 0, oid, null);
    }

    /** Enables every key (P2 1). */
    public static ApduCommand activateGlobal() {
        return new ApduCommand(CLA, INS_ENABLE_ADF, 1, 1, null, null);
    }

    /** Enables every key for one transaction (P2 2). */
    public static ApduCommand activateGlobalOneTime() {
        return new ApduCommand(CLA, INS_ENABLE_ADF, 1, 2, null, null);
    }

    public static ApduCommand deactivateGlobalCommand() {
        // P1 0 with P2 1, the disabling mirror of activateGlobal.
        return new ApduCommand(CLA, INS_ENABLE_ADF, 0, 1, null, null);
    }

    public static ApduCommand getChallengeCommand(byte keyset, byte[] data) {
        // The keyset goes in P2, and Le 0 asks for answer data.
        return new ApduCommand(CLA, INS_GET_CHALLENGE, 0, keyset, data, 0);
    }

    /** Authenticated key exchange on the keyset. */
    public static ApduCommand akeCommand(byte keyset) {
        return new ApduCommand(CLA, INS_MUTUAL_AUTHENTICATE, 0, keyset, null, 0);
    }

    /** GENERAL AUTHENTICATE with elliptic-curve keys, card mode (P1 0) and terminal mode (P1 1). */
    public static ApduCommand generalAuthenticateEcc(byte keyset) {
        return new ApduCommand(CLA, INS_GENERAL_AUTHENTICATE, 0, keyset, null, 0);
    }

    public static ApduCommand generalAuthenticateEccTerminalMode(byte keyset) {
        // Differs from generalAuthenticateEcc only in P1, 1 instead of 0.
        return new ApduCommand(CLA, INS_GENERAL_AUTHENTICATE, 1, keyset, null, 0);
    }

    /** Erases the file system (P1 0) or sets it up again with the given parameters (P1 1). */
    public static ApduCommand clearFileSystemCommand() {
        return new ApduCommand(CLA, INS_ERASE, 0, 0, null, null);
    }

    public static ApduCommand initializeFileSystemCommand(byte[] parameters) {
        return new ApduCommand(CLA, INS_ERASE, 1, 0, parameters, null);
    }

    /** GET RESPONSE for the bytes a 61xx status announced (SW2; 0 means 256). */
    public static ApduCommand getResponseCommand(StatusWord statusWord) {
        // Only SW2 is read, unsigned: status 61 10 gives Le 16, serialized as 00 C0 00 00 10.
        return new ApduCommand(0x00, 0xC0, 0x00, 0x00, null, statusWord.sw2() & 0xFF);
    }
}
