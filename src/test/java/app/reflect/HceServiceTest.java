package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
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
        InitState.initialized = false;
        api("mobileKeys", null);
        api("readerConnectionController", null);
    }

    /** MobileKeysApi.initialize stops at SettingsStore's hidden class name: the test hands the engine in. */
    private static void api(String name, Object value) throws Exception {
        Field field = MobileKeysApi.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(MobileKeysApi.getInstance(), value);
    }

    private static void nfc(NfcParameters parameters) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api("readerConnectionController", new BleReaderConnection(app, new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build(),
                parameters, new NetworkReaderImpl(new NetworkParameters(), new ReaderConfig(app))));
    }

    @Test
    public void aReaderOpensWithAnInstalledKeyOnlyWhileHceIsOnAndHearsTheConnection() throws Exception {
        InitState.markInitialized();
        SecureElementConnectionImpl element = new SecureElementConnectionImpl(new SeosFileSystemSession(new KeyBase() {
            @Override public byte[] deriveKey() { return new byte[20]; }
        }), new SoftSecureElementTest.MemoryVault());
        SessionFactory2 storage = new SessionFactory2(element, new InitGuard());
        ApiConfiguration configuration = new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("d").build();
        CachingMobileKeys keys = new CachingMobileKeys(storage, new TaskExecutorImpl(Runnable::run), configuration, new ArrayDeque<>(),
                new ErrorReporter(), EndpointLifecycleTest.settings(), EndpointLifecycleTest.settings(), null, new KeyListProvider(storage),
                new EndpointInfoReader(storage, EndpointLifecycleTest.settings(), EndpointLifecycleTest.LOCAL), Runnable::run, null,
                new InitGuard());
        element.registerListener(keys);
        api("mobileKeys", keys);
        nfc(new NfcParameters());
        HceService service = Robolectric.buildService(HceService.class).create().get();
        StandInNfcReader reader = new StandInNfcReader(HexUtils.toBytes("0A0001"), apdu -> service.processCommandApdu(apdu, null));
        List<HceConnectionEvent> events = new ArrayList<>();
        EventBus.getInstance(RuntimeEnvironment.getApplication()).register(event -> events.add((HceConnectionEvent) event),
                HceConnectionEvent.class);

        assertFalse("no key set up", reader.tap());

        String key = "03" + "0A0001" + "04" + HexUtils.toHex("Room".getBytes()) + "01" + HexUtils.toHex("7".getBytes()) + "00" + "00";
        storage.executeScript(OfflineScript.fromApdus(List.of("80DAFF010C300A02010102021092020104",
                "80E00000" + String.format("%02X", key.length() / 2) + key)));
        nfc(new NfcParameters(() -> false, false));
        assertFalse("HCE off", reader.tap());

        nfc(new NfcParameters());
        assertTrue(reader.tap());
        service.onDeactivated(android.nfc.cardemulation.HostApduService.DEACTIVATION_LINK_LOSS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReaderConnectionEventType.OPENED, events.get(0).getType());
        assertEquals(ReaderConnectionEventType.CLOSED, events.get(events.size() - 1).getType());

        keys.deactivateKey(keys.listMobileKeys().get(0));
        assertFalse("the key is revoked", new StandInNfcReader(HexUtils.toBytes("0A0001"),
                apdu -> service.processCommandApdu(apdu, null)).tap());
    }
}
