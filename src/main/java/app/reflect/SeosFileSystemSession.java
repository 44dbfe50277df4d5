/*
 * Emulates the key applet in software over an in-memory file system of keys (ADFs, keyed by their
 * OID in hex), tagged data objects and an OTP counter. A SELECT through sendByte must come first;
 * transmit then routes each class-80 command by its instruction byte to a handler that reads or
 * changes those maps. OPEN SESSION on a key reads the clock of the environment passed to
 * initialize. save flattens the whole state into one stream, split cuts it into pages for
 * selectFileSystem, and join and load rebuild it inside initialize.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The soft secure element: the key applet this project defines, answering the APDUs of
 * {@code SeosConnection}, {@code Commands} and {@code SeosObjects} (class byte 80):
 * OPEN SESSION 10, CLOSE SESSION 12, LIST ADF 40, ENABLE/DISABLE ADF 42 (P1 1/0), GET DATA CA
 * (P1-P2 the tag), PUT DATA DA (P1-P2 the tag, data the value), CREATE ADF E0 (the OID and four texts:
 * label, card number, external id, readback URL, all length-prefixed), DELETE ADF E4 (the OID).
 * GET DATA of the OTP value (tag 0103) counts the OTP up and answers HOTP (RFC 4226, 6 digits) over the
 * device key; each successful OPEN SESSION on a key records the last authentication (tag 0102).
 * GET DATA of an object not stored answers no data (9000); a new file system holds default endpoint
 * parameters (tag 0101).
 * Its state is a file system the connection saves as pages and gives back on {@link #initialize}.
 */
public class SeosFileSystemSession {
    /**
     * Page 0 is always 512 bytes. Its first 4 bytes hold the total length, so it carries at most
     * 508 data bytes.
     */
    static final int FIRST_PAGE = 512;
    /**
     * Later pages carry up to 32767 bytes each, which is Short.MAX_VALUE, the largest offset a
     * short can address.
     */
    static final int PAGE = 32767;
    /**
     * Sent as the second byte of every SELECT and OPEN SESSION answer, before 90 00.
     */
    private static final int VERSION = 1;
    private static final int TAG_ENDPOINT_PARAMETERS = 0x0101;
    /** SHA-256, AES-128, 64 KiB file system, tools and file system version 1, no user name. */
    private static final byte[] DEFAULT_ENDPOINT_PARAMETERS = {2, 2, 0, 1, 0, 0, 0, 1, 0, 1, 0};
    private static final int TAG_LAST_AUTHENTICATION = 0x0102;
    private static final int TAG_OTP_VALUE = 0x0103;
    private static final int TAG_OTP_COUNTER = 0x0104;
    /**
     * Success status word that data() appends after every data answer.
     */
    private static final byte[] OK = {(byte) 0x90, 0x00};

    /** One key (ADF): its metadata texts and whether it is enabled. */
    private static final class Adf {
        /**
         * Always four texts, in the order CREATE ADF sends them; save and load write and read
         * exactly four.
         */
        final String[] texts;
        /**
         * A new or re-created key starts enabled. LIST ADF skips disabled keys unless asked for
         * all, and OPEN SESSION refuses them with 6A82.
         */
        boolean enabled = true;

        Adf(String[] texts) {
            this.texts = texts;
        }
    }

    /**
     * Source of the HMAC key, read on every OTP request.
     */
    private final KeyBase deviceKey;
    /**
     * Insertion order is kept, so LIST ADF and save report keys in creation order. Re-creating an
     * existing OID keeps its place but replaces its texts and enables it again.
     */
    private final Map<String, Adf> adfs = new LinkedHashMap<>();
    /**
     * TreeMap keeps tags ascending, so save writes the data objects in a stable order.
     */
    private final Map<Integer, byte[]> dataObjects = new TreeMap<>();
    /**
     * Incremented before each OTP value is computed, so the first value after a reset uses counter
     * 1.
     */
    private long otpCounter;
    private SessionEnvironment environment;
    private boolean initialized;
    /**
     * Set by SELECT and cleared by resetChannel; while it is false, transmit answers 6985 to every
     * command.
     */
    private boolean selected;
    /**
     * OID bytes from the last OPEN SESSION (empty when no key was named); null after CLOSE
     * SESSION, SELECT or resetChannel.
     */
    private byte[] sessionAdf;
    /**
     * Holds only the last SELECT answer; transmit returns its answers directly instead.
     */
    private ApduResult result;

    public SeosFileSystemSession(KeyBase deviceKey) {
        this.deviceKey = deviceKey;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Loads the file system from the stored pages (an empty one when nothing is stored). */
    public void initialize(SessionEnvironment environment, Payload state) {
        this.environment = environment;
        // Clearing first means load adds onto an empty file system holding the default endpoint
        // parameters; a stored tag 0101 then overwrites that default.
        clearFileSystem();
        byte[][] pages = state == null ? null : state.getChunks();
        // State counts as stored only when a first page is present; otherwise the file system
        // stays empty.
        if (pages != null && pages.length > 0 && pages[0] != null) {
            try {
                load(join(pages));
            } catch (IOException | RuntimeException e) {
                // Any parse failure, including too few pages or a truncated stream, is reported as
                // a storage failure. This call does not set initialized, and entries read before
                // the failure stay in the maps.
                throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            }
        }
        initialized = true;
    }

    /** The file system as pages, as it stands now. */
    public ChannelBase selectFileSystem() {
        // Each method re-serializes the current state, so the page count and page contents always
        // match the file system at that moment.
        return new ChannelBase() {
            @Override
            public short getPageCount() {
                // For example, a 600-byte save gives 1 + ceil(92 / 32767) = 2 pages.
                return (short) split(save()).length;
            }

            @Override
            public void readPage(short page, short offset, byte[] buffer) {
                byte[] data = split(save())[page];
                // The offset is within the page, and the copy stops at the end of the page or of
                // the buffer, whichever comes first. An offset past the page length makes the
                // count negative, and arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(data, offset, buffer, 0, Math.min(buffer.length, data.length - offset));
            }
        };
    }

    /** Ends the selection and any open session. */
    public void resetChannel() {
        selected = false;
        sessionAdf = null;
    }

    /** SELECT of the applet (the byte tells whether chaining is used); the answer is read with {@link #getResult}. */
    public void sendByte(byte selection) {
        // The answer is always 00, VERSION, 90 00 whatever the selection byte, and any open
        // session ends.
        selected = true;
        sessionAdf = null;
        result = new ApduResult(new byte[] {0, VERSION, (byte) 0x90, 0x00});
    }

    public ApduResult getResult() {
        return result;
    }

    /** Removes every key and data object. */
    public void initializeFileSystem() throws IOException {
        // Also resets the OTP counter and restores the default endpoint parameters. The selection
        // and any open session are left as they are.
        clearFileSystem();
    }

    /** An empty file system: no keys, and the endpoint parameters it was created with. */
    private void clearFileSystem() {
        adfs.clear();
        dataObjects.clear();
        otpCounter = 0;
        // Each new file system gets its own copy, so the shared default array never sits in the
        // map.
        dataObjects.put(TAG_ENDPOINT_PARAMETERS, DEFAULT_ENDPOINT_PARAMETERS.clone());
    }

    /**
     * Checks run in order: without a SELECT the answer is 6985, a class byte other than 80 gives
     * 6E00, and an unknown instruction gives 6D00. A RuntimeException in any handler, for example
     * from short data, becomes 6A80, and changes made before the failure are kept.
     */
    public ApduResult transmit(ApduCommand apdu) {
        if (!selected) {
            return status(0x6985);
        }
        if ((apdu.getCla() & 0xFF) != 0x80) {
            return status(0x6E00);
        }
        try {
            switch (apdu.getIns() & 0xFF) {
                case 0x10:
                    return openSession(apdu.getData());
                case 0x12:
                    // CLOSE SESSION succeeds even when no session is open.
                    sessionAdf = null;
                    return status(0x9000);
                case 0x40:
                    return listAdf(apdu.getP1() == 1, apdu.getP2() == 1);
                case 0x42:
                    return enableAdf(apdu.getData(), apdu.getP1() == 1);
                case 0xCA:
                    // P1 is the high byte of the tag and P2 the low byte: P1 01, P2 03 gives tag
                    // 0x0103, the OTP value.
                    return getData(((apdu.getP1() & 0xFF) << 8) | (apdu.getP2() & 0xFF));
                case 0xDA:
                    // Overwrites any stored value, including the endpoint parameters. GET DATA
                    // answers tags 0103 and 0104 from the counter, never from this map.
                    dataObjects.put(((apdu.getP1() & 0xFF) << 8) | (apdu.getP2() & 0xFF), apdu.getData());
                    return status(0x9000);
                case 0xE0:
                    return createAdf(ByteBuffer.wrap(apdu.getData()));
                case 0xE4:
                    // An OID that was never created answers 6A82; on success its texts and enabled
                    // flag are gone.
                    return adfs.remove(HexKey.of(apdu.getData())) == null ? status(0x6A82) : status(0x9000);
                default:
                    return status(0x6D00);
            }
        } catch (RuntimeException e) {
            return status(0x6A80);
        }
    }

    private ApduResult openSession(byte[] data) {
        // The first data byte is skipped and the rest is the OID: data 01 AA BB gives OID AA BB.
        // One byte of data gives an empty OID, a session on no key with no authentication record.
        // Empty data makes copyOfRange throw, which becomes 6A80.
        byte[] oid = Arrays.copyOfRange(data, 1, data.length);
        if (oid.length > 0) {
            Adf adf = adfs.get(HexKey.of(oid));
            if (adf == null || !adf.enabled) {
                return status(0x6A82);
            }
            // The record is one length byte, the OID, then the time as an 8-byte big-endian long.
            // A 3-byte OID therefore gives 1 + 3 + 8 = 12 bytes, which is the OID length plus 9.
            ByteBuffer info = ByteBuffer.allocate(oid.length + 9);
            info.put((byte) oid.length).put(oid).putLong(environment.now());
            dataObjects.put(TAG_LAST_AUTHENTICATION, info.array());
        }
        sessionAdf = oid;
        return new ApduResult(new byte[] {0, VERSION, (byte) 0x90, 0x00});
    }

    /**
     * P1 01 adds each key's four texts after its OID, and P2 01 includes disabled keys. Each item
     * is one length byte followed by its bytes, the same form CREATE ADF reads.
     */
    private ApduResult listAdf(boolean withMetadata, boolean includeAll) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Adf> entry : adfs.entrySet()) {
            if (!includeAll && !entry.getValue().enabled) {
                continue;
            }
            // Turns the hex map key back into the OID bytes.
            writeLv(out, HexKey.bytes(entry.getKey()));
            if (withMetadata) {
                for (String text : entry.getValue().texts) {
                    writeLv(out, text.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return data(out.toByteArray());
    }

    private ApduResult enableAdf(byte[] oid, boolean enable) {
        // The data is the bare OID, with no length byte, unlike CREATE ADF. P1 01 enables the key;
        // any other P1 disables it.
        Adf adf = adfs.get(HexKey.of(oid));
        if (adf == null) {
            return status(0x6A82);
        }
        adf.enabled = enable;
        return status(0x9000);
    }

    private ApduResult getData(int tag) {
        // Reading the OTP value changes state. Each GET DATA 0103 increments the counter first, so
        // from counter 0 the first read answers the HOTP of 1 and the next read that of 2.
        if (tag == TAG_OTP_VALUE) {
            otpCounter++;
            return data(hotp(otpCounter).getBytes(StandardCharsets.US_ASCII));
        }
        if (tag == TAG_OTP_COUNTER) {
            // Tag 0104 reports the counter as 8 big-endian bytes and leaves it unchanged.
            return data(ByteBuffer.allocate(8).putLong(otpCounter).array());
        }
        byte[] value = dataObjects.get(tag);
        // A tag that is not stored answers a bare 9000, not an error.
        return data(value == null ? new byte[0] : value);
    }

    private ApduResult createAdf(ByteBuffer data) {
        // The layout is an OID length byte, the OID, then four texts, each a length byte plus
        // UTF-8 bytes. For example, 02 2B 06 01 41 00 00 00 creates OID 2B06 with the label "A"
        // and three empty texts. Data that runs short throws BufferUnderflowException, which
        // transmit turns into 6A80.
        byte[] oid = new byte[data.get() & 0xFF];
        data.get(oid);
        String[] texts = new String[4];
        for (int i = 0; i < texts.length; i++) {
            byte[] text = new byte[data.get() & 0xFF];
            data.get(text);
            texts[i] = new String(text, StandardCharsets.UTF_8);
        }
        adfs.put(HexKey.of(oid), new Adf(texts));
        return status(0x9000);
    }

    /** RFC 4226 HOTP, 6 digits, keyed with the device key. */
    private String hotp(long counter) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(deviceKey.getKey(), "HmacSHA1"));
            // The HMAC-SHA1 input is the counter as 8 big-endian bytes.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The low nibble of the last byte gives an offset of at most 15, so offset + 3 stays
            // inside the 20-byte result.
            int offset = hash[hash.length - 1] & 0x0F;
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            // The top bit is cleared, and the value is kept modulo 10^6 and zero-padded: a binary
            // of 1284755224 gives "755224".
            return String.format("%06d", binary % 1_000_000);
        } catch (java.security.GeneralSecurityException e) {
            // A missing algorithm or a rejected key becomes IllegalStateException, which transmit
            // answers with 6A80.
            throw new IllegalStateException(e);
        }
    }

    private static ApduResult status(int statusWord) {
        return new ApduResult(new StatusWord(statusWord).toBytes());
    }

    private static ApduResult data(byte[] data) {
        // Copies the value and appends 90 00, so a stored array is never handed out directly.
        byte[] out = Arrays.copyOf(data, data.length + 2);
        System.arraycopy(OK, 0, out, data.length, 2);
        return new ApduResult(out);
    }

    private static void writeLv(ByteArrayOutputStream out, byte[] value) {
        // Only the low 8 bits of the length are written.
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** The file system: counter, data objects (tag, value), then keys (OID, enabled, texts). */
    private byte[] save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(otpCounter);
            out.writeInt(dataObjects.size());
            for (Map.Entry<Integer, byte[]> entry : dataObjects.entrySet()) {
                // writeShort keeps the low 16 bits, and load reads them back unsigned, so every
                // tag from 0000 to FFFF round-trips.
                out.writeShort(entry.getKey());
                out.writeInt(entry.getValue().length);
                out.write(entry.getValue());
            }
            out.writeInt(adfs.size());
            for (Map.Entry<String, Adf> entry : adfs.entrySet()) {
                // writeUTF throws past 65535 encoded bytes; that IOException surfaces here as
                // IllegalStateException.
                out.writeUTF(entry.getKey());
                out.writeBoolean(entry.getValue().enabled);
                for (String text : entry.getValue().texts) {
                    out.writeUTF(text);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load(byte[] fileSystem) throws IOException {
        // Reads exactly the layout save writes. It adds to the maps without clearing them, so
        // callers clear first, as initialize does; bytes after the last key are not read.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(fileSystem));
        otpCounter = in.readLong();
        // The count is read once, and the loop runs that many times; a count of zero or less reads
        // nothing.
        for (int i = in.readInt(); i > 0; i--) {
            int tag = in.readUnsignedShort();
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            dataObjects.put(tag, value);
        }
        for (int i = in.readInt(); i > 0; i--) {
            String oid = in.readUTF();
            boolean enabled = in.readBoolean();
            String[] texts = new String[4];
            for (int t = 0; t < texts.length; t++) {
                texts[t] = in.readUTF();
            }
            Adf adf = new Adf(texts);
            adf.enabled = enabled;
            adfs.put(oid, adf);
        }
    }

    /** Page 0: the length (4 bytes) and the first bytes; further pages: the rest, 32767 bytes each. */
    static byte[][] split(byte[] data) {
        // These are the bytes beyond page 0's 508 data bytes: 600 bytes leave 92, and 300 bytes
        // leave 0.
        int rest = Math.max(0, data.length - (FIRST_PAGE - 4));
        // Ceiling division: a rest of 92 gives 1 + 1 = 2 pages, 0 gives page 0 alone, and 32768
        // gives 1 + 2 = 3.
        int count = 1 + (rest + PAGE - 1) / PAGE;
        byte[][] pages = new byte[count][];
        pages[0] = new byte[FIRST_PAGE];
        ByteBuffer.wrap(pages[0]).putInt(data.length);
        System.arraycopy(data, 0, pages[0], 4, Math.min(data.length, FIRST_PAGE - 4));
        for (int i = 1; i < count; i++) {
            int from = FIRST_PAGE - 4 + (i - 1) * PAGE;
            // copyOfRange pads with zeros past the end of the data, so the last page is also a
            // full 32767 bytes; join drops the padding using the stored length.
            pages[i] = Arrays.copyOfRange(data, from, from + PAGE);
        }
        return pages;
    }

    static byte[] join(byte[][] pages) {
        // The first 4 bytes give the real length. For 600, join takes 508 bytes from page 0 and 92
        // from page 1.
        int length = ByteBuffer.wrap(pages[0]).getInt();
        byte[] data = new byte[length];
        System.arraycopy(pages[0], 4, data, 0, Math.min(length, FIRST_PAGE - 4));
        // pos is where the next page's bytes go, and the loop stops at the length, so padding and
        // extra pages are never read. Too few pages throws, which initialize reports as a storage
        // failure.
        for (int i = 1, pos = FIRST_PAGE - 4; pos < length; i++, pos += PAGE) {
            System.arraycopy(pages[i], 0, data, pos, Math.min(PAGE, length - pos));
        }
        return data;
    }

    /** OIDs as map keys. */
    private static final class HexKey {
        static String of(byte[] oid) {
            // Hex strings compare by content, whereas byte arrays used as map keys compare by
            // identity, so equal OIDs find the same entry.
            return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(oid);
        }

        static byte[] bytes(String key) {
            return com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes(key);
        }
    }
}
