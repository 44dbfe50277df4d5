/*
 * Declares the operations an applet registry offers. They register and look up applets by AID and
 * start an installation. They also select an applet, hand command APDUs to it and read back its
 * AID. Registration signals failure by throwing ApduStatusException, and AID lookup by bytes
 * returns null when nothing matches.
 */
package app.reflect;

/** The card's applet registry: installing, selecting and addressing applets by AID. */
public interface SecureChannel {
    /** Registers the applet under the AID (null: the AID being installed). */
    void transmit(CheckSource aid, AbstractCodec applet) throws ApduStatusException;

    boolean isValid(AbstractCodec applet);

    /** Copies the selected applet's AID to buffer at offset; returns its length. */
    short readShort(byte[] buffer, short offset);

    /** Starts installing an applet under the AID. */
    ResponseBuffer createChannel(CheckSource aid);

    /** Hands a command APDU to the selected applet. */
    void update(byte[] data, short offset, short length);

    ResponseBuffer select(ChannelRef ref);

    ResponseBuffer resolve(ChannelRef ref);

    /** The registered AID with these bytes, or null. */
    CheckSource createResponse(byte[] buffer, short offset, byte length);

    AbstractCodec lookup(CheckSource aid);

    CheckSource getData();

    CheckSource getState();
}
