/*
 * Checks that the HCE service opens a reader only when a matching key is installed, HCE is on in
 * the NFC parameters and the key is still active. It also checks that the service posts opened and
 * closed connection events. SoftEngine provides the key store, and the nfc helper hands new
 * NfcParameters to the reader controller. Calling nfc again between taps is therefore what
 * switches HCE on or off. @After resets SoftEngine between tests.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.ArrayList;
import java.util.List;

import nfcreader.StandInNfcReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HceServiceTest {

    @After
    public void reset() throws Exception {
        SoftEngine.reset();
    }

    private static void nfc(NfcParameters parameters) throws Exception {
        // Uses a scan configuration with no opening triggers, so only the NFC parameters differ
        // between calls.
        SoftEngine.readerController(new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build(), parameters);
    }

    @Test
    public void aReaderOpensWithAnInstalledKeyOnlyWhileHceIsOnAndHearsTheConnection() throws Exception {
        SoftEngine engine = new SoftEngine();
        CachingMobileKeys keys = engine.keys;
        nfc(new NfcParameters());
        HceService service = Robolectric.buildService(HceService.class).create().get();
        // The reader passes each APDU straight to processCommandApdu with no messenger, and
        // expects the same identifier bytes that are later passed to installKey.
        StandInNfcReader reader = new StandInNfcReader(HexUtils.toBytes("0A0001"), apdu -> service.processCommandApdu(apdu, null));
        List<HceConnectionEvent> events = new ArrayList<>();
        // Events reach this list through the EventBus and are read only after the main looper has
        // been idled.
        EventBus.getInstance(RuntimeEnvironment.getApplication()).register(event -> events.add((HceConnectionEvent) event),
                HceConnectionEvent.class);

        assertFalse("no key set up", reader.tap());

        engine.installKey(HexUtils.toBytes("0A0001"));
        // With the supplier returning false, taps fail although the key is still installed.
        nfc(new NfcParameters(() -> false, false));
        assertFalse("HCE off", reader.tap());

        nfc(new NfcParameters());
        assertTrue(reader.tap());
        service.onDeactivated(android.nfc.cardemulation.HostApduService.DEACTIVATION_LINK_LOSS);
        // Idling the main looper delivers anything posted to it before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReaderConnectionEventType.OPENED, events.get(0).getType());
        // Only the first and last events are checked, so any events between them do not matter.
        assertEquals(ReaderConnectionEventType.CLOSED, events.get(events.size() - 1).getType());

        // After deactivation even a fresh reader cannot open.
        keys.deactivateKey(keys.listMobileKeys().get(0));
        assertFalse("the key is revoked", new StandInNfcReader(HexUtils.toBytes("0A0001"),
                apdu -> service.processCommandApdu(apdu, null)).tap());
    }
}
