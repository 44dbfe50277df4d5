/*
 * Checks KeyListProvider.listKeys over a ScriptedElement that answers each APDU by its INS byte
 * and records every APDU sent. The listing turns each key record into a MobileKey with its label,
 * card number and readback URL, and an empty readback URL becomes null. The second test shows the
 * order of checks. Listing before InitState is marked throws ApiException, and after that an error
 * status from the element becomes SecureElementException.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class KeyVaultQueryTest {

    private static String text(String s) {
        // One length byte as two hex digits, then the bytes as hex: "Spa" gives 03 and three
        // bytes, and the empty string gives just 00.
        return String.format("%02X", s.length()) + HexUtils.toHex(s.getBytes());
    }

    @After
    public void reset() {
        InitState.initialized = false;
    }

    @Test
    public void listsKeysWithTheirMetadataAndClosesTheSession() throws Exception {
        ScriptedElement element = new ScriptedElement();
        // Each record starts with its identifier's length, 02 for 0A0B and 01 for 0C, then four
        // length-prefixed texts, the second being the card number.
        String keys = "02" + "0A0B" + text("Room 12") + text("4711") + text("ext-1") + text("")
                + "01" + "0C" + text("Spa") + text("815") + text("ext-2") + text("https://127.0.0.1/rb");
        // INS 10 answers with data plus success, INS 40 returns the key records, and anything else
        // just succeeds.
        element.answer = apdu -> {
            switch (apdu.getIns()) {
                case 0x10: return "00019000";
                case 0x40: return keys + "9000";
                default: return "9000";
            }
        };
        InitState.markInitialized();
        List<MobileKey> listed = new KeyListProvider(new SessionFactory2(element, new InitGuard())).listKeys();

        assertEquals(2, listed.size());
        assertEquals("0A0B", listed.get(0).getIdentifier().value());
        assertEquals("Room 12", listed.get(0).getLabel());
        assertEquals("4711", listed.get(0).getCardNumber());
        // An empty readback text reads back as null, not as an empty string.
        assertNull(listed.get(0).getReadbackURL());
        assertEquals("https://127.0.0.1/rb", listed.get(1).getReadbackURL());
        // The session is closed last, with 80120000.
        assertEquals("80120000", element.sent.get(element.sent.size() - 1));
        // The listing command is the second APDU sent.
        assertEquals("8040010000", element.sent.get(1));
    }

    @Test
    public void anErrorStatusBecomesASecureElementErrorAndNoInitRefusesAccess() {
        ScriptedElement element = new ScriptedElement();
        element.answer = apdu -> apdu.getIns() == 0x10 ? "00019000" : "6A82";
        KeyListProvider provider = new KeyListProvider(new SessionFactory2(element, new InitGuard()));
        // Before InitState is marked, listing fails with ApiException.
        assertThrows(ApiException.class, provider::listKeys);
        InitState.markInitialized();
        // Once the flag is marked, the 6A82 status that every command but INS 10 gets surfaces as
        // SecureElementException.
        assertThrows(SecureElementException.class, provider::listKeys);
    }
}
