package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.List;

import networkreader.StandInNetworkReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkReaderTest {

    @After
    public void reset() throws Exception {
        InitState.initialized = false;
        engine(null);
    }

    /** MobileKeysApi.initialize stops at SettingsStore's hidden class name: the test hands the engine in. */
    private static void engine(Object keys) throws Exception {
        Field field = MobileKeysApi.class.getDeclaredField("mobileKeys");
        field.setAccessible(true);
        field.set(MobileKeysApi.getInstance(), keys);
    }

    @Test
    public void aNetworkReaderOpensOnlyWithTheKeyItIsSetUpFor() throws Exception {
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
        engine(keys);
        NetworkReaderImpl controller = new NetworkReaderImpl(new NetworkParameters(2000, 2000),
                new ReaderConfig(RuntimeEnvironment.getApplication()));

        try (StandInNetworkReader reader = new StandInNetworkReader(0, HexUtils.toBytes("0A0001"))) {
            Uri uri = Uri.parse("networkreader://127.0.0.1:" + reader.port());
            assertFalse("no key set up", controller.openNetworkReaderSynchronous(uri));

            String key = "03" + "0A0001" + "04" + HexUtils.toHex("Room".getBytes()) + "01" + HexUtils.toHex("7".getBytes()) + "00" + "00";
            storage.executeScript(OfflineScript.fromApdus(List.of("80DAFF010C300A02010102021092020104",
                    "80E00000" + String.format("%02X", key.length() / 2) + key)));
            assertTrue(controller.openNetworkReaderSynchronous(uri));
            assertEquals(1, reader.openings());
        }
        assertFalse("the reader is gone", controller.openNetworkReaderSynchronous(Uri.parse("networkreader://127.0.0.1:1")));
    }
}
