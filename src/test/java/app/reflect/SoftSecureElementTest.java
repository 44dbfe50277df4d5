/*
 * Drives the soft secure element through SessionFactory2: an offline script creates key files,
 * KeyListProvider lists them, an admin session disables one, and OtpReader reads one-time
 * passwords. storage() builds each connection with the same DEVICE_KEY and the test's MemoryVault,
 * so a second connection reads what the first stored. A ScriptedElement covers failures while
 * opening sessions.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.Commands;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SoftSecureElementTest {

    /** Keeps the vault's pages in memory, as the encrypted preferences would. */
    static final class MemoryVault implements DigestStateSource {
        byte[][] pages;

        /**
         * Pages stay null until the first update, and the second Payload argument is always null
         * here.
         */
        @Override public Payload loadState() { return new Payload(pages, null); }
        @Override public boolean updateDigest(byte[][] newPages) {
            // Arrays.deepEquals compares page contents, so writing identical pages reports no
            // change.
            boolean changed = !Arrays.deepEquals(pages, newPages);
            pages = newPages;
            return changed;
        }
        @Override public void clear() { pages = null; }
    }

    private static final KeyBase DEVICE_KEY = new KeyBase() {
        @Override public byte[] deriveKey() { return "12345678901234567890".getBytes(); }
    };

    private final MemoryVault vault = new MemoryVault();

    private static String text(String s) {
        // A length byte then the ASCII hex; text("") gives "00".
        return String.format("%02X", s.length()) + HexUtils.toHex(s.getBytes());
    }

    private static String createAdf(String oid, String label, String cardNumber) {
        // createAdf("0A02", "Spa", "815") gives 16 data bytes: 1+2 for the OID, 1+3 label, 1+3
        // card number, 1+3 for "ext", 1 for the empty text, so the length byte is "10".
        String data = String.format("%02X", oid.length() / 2) + oid + text(label) + text(cardNumber) + text("ext") + text("");
        return "80E00000" + String.format("%02X", data.length() / 2) + data;
    }

    private SessionFactory2 storage() {
        // Each call makes a new connection over the same vault.
        return new SessionFactory2(new SecureElementConnectionImpl(new SeosFileSystemSession(DEVICE_KEY), vault), new InitGuard());
    }

    @Before
    public void init() {
        InitState.markInitialized();
    }

    @After
    public void reset() {
        InitState.initialized = false;
    }

    @Test
    public void keysInstalledByAServerScriptAreListedAndKeptInTheVault() throws Exception {
        SessionFactory2 storage = storage();
        ScriptResult result = storage.executeScript(OfflineScript.fromApdus(List.of(
                createAdf("0A01", "Room 12", "4711"), createAdf("0A02", "Spa", "815"))));
        // One response per APDU, both success.
        assertEquals(List.of("9000", "9000"), result.getResponses());

        List<MobileKey> keys = new KeyListProvider(storage).listKeys();
        assertEquals(2, keys.size());
        assertEquals("Room 12", keys.get(0).getLabel());
        assertEquals("815", keys.get(1).getCardNumber());

        Session session = storage.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
        // Disables the second key, Spa, by its OID.
        ResultChecker.checkSuccess(session.execute(Commands.enableDisableAdf(keys.get(1).getIdentifier().oid(), false)), "disable");
        session.close();

        KeyListProvider reopened = new KeyListProvider(storage());
        // A disabled key is left out of listKeys but still counted by listAllKeys.
        assertEquals("a new connection reads the stored vault", 1, reopened.listKeys().size());
        assertEquals(2, reopened.listAllKeys().size());
    }

    @Test
    public void aSessionThatFailsToOpenClosesItsConnection() {
        ScriptedElement element = new ScriptedElement();
        // Every APDU gets this status, so the session cannot open; the test then expects the
        // connection to be closed.
        element.answer = apdu -> "6A82";
        SessionFactory2 storage = new SessionFactory2(element, new InitGuard());
        assertThrows(SessionException.class, () -> storage.openSession(MobileKeys.ADMIN_SESSION_PARAMS));
        assertFalse(element.isConnectionOpen());

        element.selectFails = true;
        // A failing select surfaces as a connection exception, and the connection is still left
        // closed.
        assertThrows(SecureElementConnectionException.class, () -> storage.openReaderSession(new byte[0], false));
        assertFalse(element.isConnectionOpen());
    }

    @Test
    public void otpCountsUpAndTheListenerHearsOfVaultChanges() throws Exception {
        SecureElementConnectionImpl connection = new SecureElementConnectionImpl(new SeosFileSystemSession(DEVICE_KEY), vault);
        AtomicInteger changes = new AtomicInteger();
        connection.registerListener(changes::incrementAndGet);
        SessionFactory2 storage = new SessionFactory2(connection, new InitGuard());
        storage.executeScript(OfflineScript.fromApdus(List.of(createAdf("0A01", "Room", "1"))));
        // One script run that changes the vault gives exactly one notice.
        assertEquals(1, changes.get());
        new KeyListProvider(storage).listKeys();
        assertEquals("reading changes nothing", 1, changes.get());

        MobileKey key = new KeyListProvider(storage).listKeys().get(0);
        // Each read of the value advances the counter, so it reads 1 after the first value and 2
        // after the second, different one.
        String otp = new OtpReader(storage, key).readOtpValue();
        assertEquals("RFC 4226 value for counter 1", "287082", otp);
        assertEquals(1L, new OtpReader(storage, key).readOtpCounter());
        assertFalse(otp.equals(new OtpReader(storage, key).readOtpValue()));
        assertEquals(2L, new OtpReader(storage, key).readOtpCounter());
    }
}
