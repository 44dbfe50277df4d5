/*
 * Applets are installed through createChannel followed by transmit. select picks an applet by AID,
 * and update copies each command and passes it to the selected applet's process. Switching applets
 * closes the current one and zeroes the arrays registered for deselect; release also zeroes the
 * reset arrays and drops the transaction depth to 0. The same object serves as the backend, as its
 * transient memory (getCipher) and as its channel (getChannel), so all three share this state.
 */
package app.reflect;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The soft card behind {@link CryptoFacade}: its applet registry, transient memory, transaction
 * depth and logical channel.
 */
public class DefaultCryptoBackend implements CryptoBackend, CryptoCipher, SecureChannel {
    /**
     * The two clearing events: keep accepts only these, and setWrapMode clears the arrays whose
     * code matches.
     */
    private static final byte CLEAR_ON_RESET = 1;
    private static final byte CLEAR_ON_DESELECT = 2;

    /**
     * Kept in install order and searched linearly by AID equality; createChannel reuses an
     * existing record, so each AID has at most one record.
     */
    private final List<ResponseBuffer> applets = new ArrayList<>();
    /**
     * Keyed by identity, so two arrays with equal contents stay separate entries; each value is
     * that array's clearing event.
     */
    private final Map<Object, Byte> transients = new IdentityHashMap<>();
    /**
     * Set by createChannel and consumed by transmit; it is null after each completed install.
     */
    private ResponseBuffer installing;
    private ResponseBuffer selected;
    /**
     * The AID of the last deselected applet; release keeps it, and getState returns it.
     */
    private CheckSource previous;
    /**
     * Only ever 0 or 1: open fails with CODE_ONE when it is already 1, and close and initialize
     * fail with CODE_TWO when it is 0.
     */
    private byte depth;
    private byte channel;

    @Override
    public void open() {
        if (depth != 0) ApduStatusException.raise(ApduStatusException.CODE_ONE);
        depth = 1;
    }

    @Override
    public void close() {
        if (depth == 0) ApduStatusException.raise(ApduStatusException.CODE_TWO);
        depth = 0;
    }

    @Override
    public void initialize() {
        // Behaves exactly like close.
        if (depth == 0) ApduStatusException.raise(ApduStatusException.CODE_TWO);
        depth = 0;
    }

    /** A card reset: the selection ends and reset-cleared memory is zeroed. */
    @Override
    public void release() {
        // Deselecting comes first, so the selected applet closes before any memory is zeroed.
        deselect();
        setWrapMode(CLEAR_ON_RESET);
        depth = 0;
    }

    @Override
    public void setMode(byte channel) {
        // Only stored; getStatusByte returns it unchanged.
        this.channel = channel;
    }

    @Override
    public byte getMode() {
        return depth;
    }

    @Override
    public byte getStatusByte() {
        return channel;
    }

    @Override
    public CryptoCipher getCipher() {
        return this;
    }

    @Override
    public SecureChannel getChannel() {
        return this;
    }

    private <T> T keep(T array, byte event) {
        // Any event other than 1 or 2 raises CODE_ONE; otherwise the array is recorded with its
        // event.
        if (event != CLEAR_ON_RESET && event != CLEAR_ON_DESELECT) ApduStatusException.raise(ApduStatusException.CODE_ONE);
        transients.put(array, event);
        return array;
    }

    @Override
    public byte[] wrap(short length, byte event) {
        return keep(new byte[length], event);
    }

    @Override
    public Object[] decodeObjects(short length, byte event) {
        return keep(new Object[length], event);
    }

    @Override
    public short[] decodeShorts(short length, byte event) {
        return keep(new short[length], event);
    }

    @Override
    public boolean[] decodeFlags(short length, byte event) {
        return keep(new boolean[length], event);
    }

    @Override
    public void setWrapMode(byte event) {
        for (Map.Entry<Object, Byte> entry : transients.entrySet()) {
            // Only arrays of the given event are zeroed; e.g. setWrapMode(2) clears the deselect
            // arrays and leaves the reset arrays intact, and an unknown event clears nothing.
            if (entry.getValue() != event) continue;
            Object array = entry.getKey();
            // The kinds are tested in turn; anything else is an Object[], the only other kind the
            // allocators register.
            if (array instanceof byte[]) java.util.Arrays.fill((byte[]) array, (byte) 0);
            else if (array instanceof short[]) java.util.Arrays.fill((short[]) array, (short) 0);
            else if (array instanceof boolean[]) java.util.Arrays.fill((boolean[]) array, false);
            else java.util.Arrays.fill((Object[]) array, null);
        }
    }

    @Override
    public byte encode(Object object) {
        Byte event = transients.get(object);
        return event == null ? 0 : event;
    }

    private ResponseBuffer find(CheckSource aid) {
        for (ResponseBuffer record : applets) {
            if (record.aid.equals(aid)) return record;
        }
        return null;
    }

    @Override
    public ResponseBuffer createChannel(CheckSource aid) {
        // Installing an existing AID returns its record, so transmit's rules decide whether the
        // applet may change.
        installing = find(aid);
        if (installing == null) {
            installing = new ResponseBuffer(aid);
            applets.add(installing);
        }
        return installing;
    }

    /** An AID already taken by another applet fails with reason 3; no AID being installed with reason 1. */
    @Override
    public void transmit(CheckSource aid, AbstractCodec applet) throws ApduStatusException {
        // A null aid completes the install started by createChannel; e.g. createChannel(X) then
        // transmit(null, A), and transmit(X, A) alone, both bind A to X.
        ResponseBuffer record = aid == null ? installing : createChannel(aid);
        if (record == null) ApduStatusException.raise(ApduStatusException.CODE_ONE);
        // Registering the same applet again under its AID is allowed; only a different applet is
        // refused.
        if (record.applet != null && record.applet != applet) ApduStatusException.raise(ApduStatusException.CODE_THREE);
        record.applet = applet;
        // After this, a transmit with a null aid fails with CODE_ONE until createChannel runs
        // again.
        installing = null;
    }

    private void deselect() {
        if (selected != null) {
            // close runs while the arrays cleared on deselect still hold their data.
            selected.applet.close();
            previous = selected.aid;
            selected = null;
            setWrapMode(CLEAR_ON_DESELECT);
        }
    }

    /** Selects a registered applet (the current one is deselected first); null when none has the AID. */
    @Override
    public ResponseBuffer select(ChannelRef ref) {
        ResponseBuffer record = resolve(ref);
        // An unknown AID, or a record without an applet yet, leaves the current selection
        // untouched.
        if (record == null || record.applet == null) return null;
        // Selecting the current applet again neither closes it nor clears its deselect memory.
        if (record != selected) {
            deselect();
            selected = record;
        }
        return record;
    }

    @Override
    public ResponseBuffer resolve(ChannelRef ref) {
        return find(ref.aid);
    }

    @Override
    public void update(byte[] data, short offset, short length) {
        // A command with no selected applet fails with CODE_TWO.
        if (selected == null) ApduStatusException.raise(ApduStatusException.CODE_TWO);
        // The command goes into its own array, so the applet sees exactly length bytes and none of
        // the caller's buffer.
        byte[] command = new byte[length];
        ByteArrayOps.arrayCopy(data, offset, command, 0, length);
        selected.applet.process(new Input(command));
    }

    @Override
    public boolean isValid(AbstractCodec applet) {
        return selected != null && selected.applet == applet;
    }

    @Override
    public short readShort(byte[] buffer, short offset) {
        // Writes the selected AID at offset and returns copyTo's result; with no selection it
        // writes nothing and returns 0.
        return selected == null ? 0 : selected.aid.copyTo(buffer, offset);
    }

    @Override
    public CheckSource createResponse(byte[] buffer, short offset, byte length) {
        for (ResponseBuffer record : applets) {
            // Returns the AID instance stored in the registry, not one built from the bytes; null
            // when none matches.
            if (record.aid.fullMatches(buffer, offset, length)) return record.aid;
        }
        return null;
    }

    @Override
    public AbstractCodec lookup(CheckSource aid) {
        ResponseBuffer record = find(aid);
        // Null both for an unknown AID and for one created but not yet bound by transmit.
        return record == null ? null : record.applet;
    }

    @Override
    public CheckSource getData() {
        return selected == null ? null : selected.aid;
    }

    @Override
    public CheckSource getState() {
        // Null until some applet has been deselected.
        return previous;
    }
}
