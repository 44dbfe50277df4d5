/*
 * Checks NetworkReaderImpl.openNetworkReaderSynchronous against a local network reader that opens
 * only for key 0A0001. The open fails with no key installed, succeeds once the key is installed,
 * and fails for a port where no reader listens. SoftEngine supplies the key store, and reset
 * clears it after the test.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;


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
        SoftEngine.reset();
    }

    @Test
    public void aNetworkReaderOpensOnlyWithTheKeyItIsSetUpFor() throws Exception {
        SoftEngine engine = new SoftEngine();
        NetworkReaderImpl controller = new NetworkReaderImpl(new NetworkParameters(2000, 2000),
                new ReaderConfig(RuntimeEnvironment.getApplication()));

        // The reader is asked for port 0 and its actual port is read back through port();
        // try-with-resources closes it before the last check.
        try (StandInNetworkReader reader = new StandInNetworkReader(0, HexUtils.toBytes("0A0001"))) {
            Uri uri = Uri.parse("networkreader://127.0.0.1:" + reader.port());
            assertFalse("no key set up", controller.openNetworkReaderSynchronous(uri));

            engine.installKey(HexUtils.toBytes("0A0001"));
            assertTrue(controller.openNetworkReaderSynchronous(uri));
            // Only the successful attempt counts as an opening.
            assertEquals(1, reader.openings());
        }
        // Port 1 has no reader, so the attempt returns false rather than throwing.
        assertFalse("the reader is gone", controller.openNetworkReaderSynchronous(Uri.parse("networkreader://127.0.0.1:1")));
    }
}
