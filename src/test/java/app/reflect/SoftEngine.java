/*
 * Builds the key engine on an in-memory soft secure element and plants it in the MobileKeysApi
 * singleton by reflection, so tests can reach it through the public API. The constructor wires one
 * SecureElementConnectionImpl into SessionFactory2 storage and into a CachingMobileKeys that
 * listens to it. installKey writes keys through that same storage, and readerController plants a
 * reader controller the same way. reset clears InitState and both planted fields, so the singleton
 * carries nothing into the next test.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The engine on a soft secure element in memory, handed to MobileKeysApi as its initialize would
 * (which stops at SettingsStore's hidden class name), with the reader tests' key.
 */
final class SoftEngine {
    final SessionFactory2 storage;
    final CachingMobileKeys keys;

    SoftEngine() throws Exception {
        InitState.markInitialized();
        SecureElementConnectionImpl element = new SecureElementConnectionImpl(new SeosFileSystemSession(new KeyBase() {
            @Override public byte[] deriveKey() { return new byte[20]; }
        }), new SoftSecureElementTest.MemoryVault());
        storage = new SessionFactory2(element, new InitGuard());
        ApiConfiguration configuration = new ApiConfiguration.Builder().setApplicationId("app").setApplicationDescription("d").build();
        keys = new CachingMobileKeys(storage, new TaskExecutorImpl(Runnable::run), configuration, new ArrayDeque<>(),
                new ErrorReporter(), EndpointLifecycleTest.settings(), EndpointLifecycleTest.settings(), null, new KeyListProvider(storage),
                new EndpointInfoReader(storage, EndpointLifecycleTest.settings(), EndpointLifecycleTest.LOCAL), Runnable::run, null,
                new InitGuard());
        // The engine is registered as the element's listener, so vault writes made through storage
        // reach it.
        element.registerListener(keys);
        api("mobileKeys", keys);
    }

    /** Installs the key with this id (OID bytes) through an offline script. */
    void installKey(byte[] keyId) {
        // Uses the field layout of SoftSecureElementTest's createAdf: the id's length and bytes,
        // then "Room", "7" and two empty fields. For a three-byte id that gives 26 hex characters,
        // so the length written after the command's four header bytes is 0D (13 bytes). The id
        // must be at most 255 bytes for its length to fit in two hex digits.
        String key = String.format("%02X", keyId.length) + HexUtils.toHex(keyId) + "04" + HexUtils.toHex("Room".getBytes())
                + "01" + HexUtils.toHex("7".getBytes()) + "00" + "00";
        storage.executeScript(OfflineScript.fromApdus(List.of("80DAFF010C300A02010102021092020104",
                "80E00000" + String.format("%02X", key.length() / 2) + key)));
    }

    /** Hands MobileKeysApi a reader controller with this scan configuration and these NFC parameters. */
    static void readerController(ScanConfiguration scanConfiguration, NfcParameters nfcParameters) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api("readerConnectionController", new BleReaderConnection(app, scanConfiguration, nfcParameters,
                new NetworkReaderImpl(new NetworkParameters(), new ReaderConfig(app))));
    }

    /** Forgets what the test handed to MobileKeysApi. */
    static void reset() throws Exception {
        InitState.initialized = false;
        api("mobileKeys", null);
        api("readerConnectionController", null);
    }

    /**
     * Writes a private field of the singleton by name. The name must match a field MobileKeysApi
     * declares, or getDeclaredField throws NoSuchFieldException.
     */
    private static void api(String name, Object value) throws Exception {
        Field field = MobileKeysApi.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(MobileKeysApi.getInstance(), value);
    }
}
