/*
 * Base class for codecs that send, transmit and validate through CryptoFacade, passing itself as
 * the target. Subclasses must implement process. They may override openState (null by default),
 * close (does nothing by default) and isReusable (true by default). decodeFrame always reports
 * code 0x6A81.
 */
package app.reflect;

public abstract class AbstractCodec
{
    public CipherState openState(CheckSource source, byte protocol)
    {
        // Default: nothing to return
        return null;
    }

    public final void send(byte[] data, short offset, byte len) throws ApduStatusException {
        // Lengths 5 through 16 reach CryptoFacade. A length of 4 or 17 goes to
        // ApduStatusException.fail with code 1.
        if (len < 5 || len > 16) ApduStatusException.fail((short) 1);
        CryptoFacade.sendData(this, data, offset, len);
    }

    public abstract void process(Input err) throws DecodeException;

    public final void transmit() throws ApduStatusException {
        CryptoFacade.transmitCommand(this);
    }

    public final boolean validate() {
        return CryptoFacade.isValid(this);
    }

    public void close() {
        // Default: no-op.
    }

    public static void decodeFrame(byte[] hi, short lo, byte code) throws DecodeException {
        DecodeException.fail((short) 0x6A81);
    }

    public boolean isReusable() {
        return true;
    }
}
