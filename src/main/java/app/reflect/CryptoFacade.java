/*
 * Static entry point that forwards each call to one shared CryptoBackend kept in a static field,
 * which starts as a DefaultCryptoBackend. Most methods go through the backend's cipher for
 * wrapping, encoding and decoding, or through its secure channel for transmitting, looking up and
 * building responses. Every caller therefore shares the same backend state. After resetBackend
 * swaps in a SoftCryptoBackend, all later calls reach that instance. Several limit getters return
 * fixed constants.
 */
package app.reflect;

public class CryptoFacade {

    public static final short CODE_6424 = 25636;

    private static final short MAX_FRAME = 514;

    public static final short CODE_6444 = 25668;

    /**
     * Each facade method reads this mutable static at call time, so a swap by resetBackend affects
     * all later calls from every caller.
     */
    private static CryptoBackend backend = new DefaultCryptoBackend();

    public static byte[] wrapBytes(short offset, byte flag) {
        return backend.getCipher().wrap(offset, flag);
    }

    public static void close() {
        backend.open();
    }

    /**
     * Passes null as the source. sendData instead wraps its bytes, length and flag in a new
     * CheckSource before transmitting with the same codec.
     */
    public static void transmitCommand(AbstractCodec key) throws ApduStatusException {
        backend.getChannel().transmit(null, key);
    }

    public static void sendData(AbstractCodec key, byte[] source, short length, byte flag) throws ApduStatusException {
        backend.getChannel().transmit(new CheckSource(source, length, flag), key);
    }

    public static Object[] readObjects(short flag, byte source) {
        return backend.getCipher().decodeObjects(flag, source);
    }

    /**
     * 32767 is Short.MAX_VALUE, the largest value a short can hold. getMaxLength, getTimeout,
     * getMaxCount and getMaxSize return the same fixed value.
     */
    public static short getDefaultLimit() {
        return 32767;
    }

    public static boolean isValid(AbstractCodec index) {
        return backend.getChannel().isValid(index);
    }

    public static short getMaxLength() {
        return 32767;
    }

    public static short readShort(byte[] header, short source) {
        return backend.getChannel().readShort(header, source);
    }

    public static void setMode(byte key) {
        backend.getCipher().setWrapMode(key);
    }

    public static void clearState() {
        backend.close();
    }

    public static short[] decodeShorts(short source, byte flag) {
        return backend.getCipher().decodeShorts(source, flag);
    }

    public static void resetBackend() {
        // Replaces the backend only when it is not already a SoftCryptoBackend, so repeated calls
        // keep the existing soft instance and its state.
        if (!(backend instanceof SoftCryptoBackend)) {
            backend = new SoftCryptoBackend();
        }
    }

    public static short getTimeout() {
        return 32767;
    }

    public static void setFlag(byte key) {
        backend.setMode(key);
    }

    public static ResponseBuffer getSecureChannel(CheckSource source) {
        return backend.getChannel().createChannel(source);
    }

    public static short getMaxCount() {
        return 32767;
    }

    public static short getMaxSize() {
        return 32767;
    }

    public static void processBlock(byte[] data, short offset, short length) {
        backend.getChannel().update(data, offset, length);
    }

    public static void reset() {
        backend.release();
    }

    public static boolean[] decodeFlags(short source, byte flag) {
        return backend.getCipher().decodeFlags(source, flag);
    }

    public static void finish() {
        backend.initialize();
    }

    public static ResponseBuffer selectFile(ChannelRef source) {
        return backend.getChannel().select(source);
    }

    public static ResponseBuffer resolveChannel(ChannelRef source) {
        return backend.getChannel().resolve(source);
    }

    public static CheckSource createResponse(byte[] frame, short length, byte state) {
        return backend.getChannel().createResponse(frame, length, state);
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void noOp() {
    }

    public static CipherState wrapResponse(CheckSource key, byte flag) {
        // Looks up the codec for this key on the channel. If none is found, the method returns
        // null and opens no state.
        AbstractCodec response = backend.getChannel().lookup(key);
        if (response != null) {
            // Opens state from the channel's response data as it stands at this call, using the
            // caller's flag.
            return response.openState(backend.getChannel().getData(), flag);
        }
        return null;
    }

    public static byte encodeObject(Object lhs) {
        return backend.getCipher().encode(lhs);
    }

    public static CheckSource getResponseData() {
        return backend.getChannel().getData();
    }

    /**
     * Returns the backend's mode byte, while getBackendStatusByte returns the separate status
     * byte.
     */
    public static byte getStatusByte() {
        return backend.getMode();
    }

    public static byte getBackendStatusByte() {
        return backend.getStatusByte();
    }

    public static SecureChannel getSessionEstablisher() {
        return backend.getChannel();
    }

    public static CheckSource getSessionState() {
        return backend.getChannel().getState();
    }

    public static byte unsupportedByte() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static boolean isAccepted(CheckSource source) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
