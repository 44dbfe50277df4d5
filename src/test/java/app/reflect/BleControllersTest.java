/*
 * Robolectric tests that build the key engine and the BLE manager on a real looper thread, then
 * drive them the way the system would. The first test plays a reader against the phone in
 * peripheral mode, once with a valid key and once after revoking it. It checks the events on the
 * event bus and the opening trigger's statuses. The second test starts the scan service under a
 * growing set of preconditions. reset runs after each test because the engine keeps static state.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import blereader.StandInBleReader;

import com.allatro.mobilesdk.digitalkey.PrintLogger;
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.CustomOpeningTrigger;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The BLE manager (TaskScheduler) and its controllers, started as the scanning service starts them. */
@RunWith(RobolectricTestRunner.class)
public class BleControllersTest {
    /** Long enough that the reader's commands and the phone's answers each span several frames. */
    private static final byte[] KEY_ID = HexUtils.toBytes("0A00010203040506070809101112131415161718");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        SoftEngine.reset();
    }

    /**
     * Builds an engine, installs KEY_ID when asked and registers a reader controller with the
     * given scan configuration; the returned key store goes to the manager and is later used to
     * revoke the key.
     */
    private CachingMobileKeys engine(ScanConfiguration scanConfiguration, boolean withKey) throws Exception {
        SoftEngine engine = new SoftEngine();
        if (withKey) {
            engine.installKey(KEY_ID);
        }
        SoftEngine.readerController(scanConfiguration, new NfcParameters());
        return engine.keys;
    }

    @Test
    public void inPeripheralModeAReaderWritingFramesOpensWithTheKeyAndIsRejectedOnceItIsRevoked() throws Exception {
        // Peripheral mode only: the manager should create the peripheral handler and no central
        // one, as checked below.
        ScanConfiguration configuration = new ScanConfiguration.Builder(new OpeningTrigger[0], 1)
                .setBluetoothMode(BluetoothMode.PERIPHERAL).build();
        CachingMobileKeys keys = engine(configuration, true);
        List<ConnectionEvent> events = new CopyOnWriteArrayList<>();
        // Events go into a copy-on-write list because they may be added on another thread while
        // the test reads them.
        EventBus.getInstance(app).register(event -> events.add((ConnectionEvent) event), ConnectionEvent.class);
        // The SDK's lock path hears openings through its opening trigger, started as the root trigger starts it.
        CustomOpeningTrigger trigger = new CustomOpeningTrigger(app, PrintLogger.INSTANCE);
        trigger.onCreate();
        // test() subscribes at once and records every status, and the full sequence is checked at
        // the end.
        TestObserver<OpeningStatus> statuses = trigger.getCurrentStatus().test();
        LooperThread looper = (LooperThread) LooperThread.startLooper("ble");
        TaskScheduler manager = new TaskScheduler(app, configuration, looper, keys);

        manager.refreshMode();
        CountDownLatch started = new CountDownLatch(1);
        // The latch counts down on the ble looper thread; waiting up to five seconds for it gives
        // the work refreshMode queued there time to run before the handlers are read.
        looper.postTask(started::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        BleSessionController peripheral = manager.getPeripheralHandler();
        assertNull("central role off", manager.getCentralHandler());

        // What the phone's GATT server does when a reader connects (its server cannot open here: hidden service name).
        DeviceInfo central = new DeviceInfo("AA:BB:CC:DD:EE:01", "Door");
        BleTransport link = peripheral.connectReader(central);
        assertNotNull(link);
        // While the first session is open, a second reader gets no link.
        assertNull("one reader session at a time", peripheral.connectReader(new DeviceInfo("AA:BB:CC:DD:EE:02", "Lift")));
        assertTrue(new StandInBleReader(KEY_ID).open(link));
        // Idling the main looper delivers the events posted to it before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first event must be the opening and the last the close, which carries the SUCCESS
        // result.
        assertEquals(ConnectionEvent.Type.OPENED, events.get(0).getType());
        ConnectionEvent closed = events.get(events.size() - 1);
        assertEquals(ConnectionEvent.Type.CLOSED, closed.getType());
        assertEquals(OpeningStatus.SUCCESS, closed.getOpeningResult().getOpeningStatus());
        // Ending the session frees the handler, so the same reader can connect again below.
        peripheral.onSessionDisconnected(central, com.assaabloy.mobilekeys.api.ble.SessionState.DISCONNECTED);

        // Revoking the only key makes the next opening fail with REJECTED.
        keys.deactivateKey(keys.listMobileKeys().get(0));
        events.clear();
        assertFalse(new StandInBleReader(KEY_ID).open(peripheral.connectReader(central)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ConnectionEvent failed = events.get(events.size() - 1);
        assertEquals(ConnectionEvent.Type.FAILED, failed.getType());
        assertEquals(OpeningStatus.REJECTED, failed.getOpeningStatus());
        // assertValues checks the exact sequence: one success, then one rejection.
        statuses.assertValues(OpeningStatus.SUCCESS, OpeningStatus.REJECTED);
        trigger.onDestroy();
        // Stops the looper thread so that it does not outlive the test.
        looper.cancel();
    }

    @Test
    public void theScanServiceStartsTheBleManagerOnlyOnceTheApiIsInitializedAndBlePermissionsAreGranted() throws Exception {
        // Before any engine is set up, the service stops itself at once.
        ServiceController<BleScanService> uninitialized = Robolectric.buildService(BleScanService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(uninitialized.get()).isStoppedBySelf());
        uninitialized.destroy();

        ScanConfiguration configuration = new ScanConfiguration.Builder(new OpeningTrigger[0], 1).build();
        engine(configuration, false);
        // With the engine set up and the LE feature present but no Bluetooth permissions, the
        // service still stops itself.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ServiceController<BleScanService> noPermission = Robolectric.buildService(BleScanService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(noPermission.get()).isStoppedBySelf());
        noPermission.destroy();

        // Only after BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted does the service keep
        // running, start its BLE looper and raise the started flag, which destroy clears again.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertNotNull("the BLE looper runs", service.get().getScanHolder());
        assertTrue(ForegroundScanService.getStarted().get());
        service.destroy();
        assertFalse(ForegroundScanService.getStarted().get());
    }
}
