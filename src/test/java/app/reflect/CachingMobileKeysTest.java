/*
 * Checks that the key list read from a scripted element is kept until a secure-element change
 * notice, and that listeners hear of a change only once. The element answers one instruction with
 * the shared keys string, so changing that string alters what a fresh read would return without
 * sending any notice; the cached list instance and the recorded listener flags then show whether a
 * new read happened.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CachingMobileKeysTest {

    private String keys = "";

    /**
     * Builds one key record as the element returns it: a byte count of the OID, the OID, a label
     * length, the label's bytes as hex, then three zero bytes. key("0A01", "Room") starts "02",
     * "0A01", "04". The label length counts characters, which matches the byte count for the ASCII
     * labels used here.
     */
    private static String key(String oid, String label) {
        return String.format("%02X", oid.length() / 2) + oid + String.format("%02X", label.length())
                + HexUtils.toHex(label.getBytes()) + "00" + "00" + "00";
    }

    @After
    public void reset() {
        // InitState is static, so clearing it keeps the next test from starting out initialized.
        InitState.initialized = false;
    }

    @Test
    public void listenersHearOfKeyChangesAndTheListIsCachedUntilThen() throws Exception {
        ScriptedElement element = new ScriptedElement();
        element.answer = apdu -> {
            switch (apdu.getIns()) {
                case 0x10: return "00019000";
                case 0x40: return keys + "9000";
                case (byte) 0xCA: return "6A82";
                default: return "9000";
            }
        };
        InitState.markInitialized();
        SessionFactory2 storage = new SessionFactory2(element, new InitGuard());
        ApiConfiguration configuration = new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("d").build();
        CachingMobileKeys mobileKeys = new CachingMobileKeys(storage, new TaskExecutorImpl(Runnable::run), configuration,
                new ArrayDeque<>(), new ErrorReporter(), null, null, null, new KeyListProvider(storage),
                new EndpointInfoReader(storage, null, null), Runnable::run, null, new InitGuard());
        List<Integer> flags = new ArrayList<>();
        mobileKeys.addListener(flags::add);

        keys = key("0A01", "Room");
        List<MobileKey> first = mobileKeys.listMobileKeys();
        keys = key("0A01", "Room") + key("0A02", "Spa");
        // keys now holds two records but no notice was given, so the very same list instance must
        // come back.
        assertSame("cached", first, mobileKeys.listMobileKeys());

        mobileKeys.onSecureElementChange();
        // The notice reloads the list, finds it changed and passes flag 2 to the listener.
        assertEquals(List.of(2), flags);
        assertEquals(2, mobileKeys.listMobileKeys().size());
        mobileKeys.onSecureElementChange();
        assertEquals("nothing changed", List.of(2), flags);
        // cleared preferences report a null key
        mobileKeys.onSharedPreferenceChanged(null, null);
    }
}
