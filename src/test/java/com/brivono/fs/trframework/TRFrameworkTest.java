package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.trframework.StandInLock;
import stubs.trframework.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class TRFrameworkTest {
    private final SyncServer server = new SyncServer(0, 0x00A1B2C3);
    private Application app;
    private TRFramework framework;

    @Before
    public void start() {
        server.addLock(4242);
        server.addLock(4343);
        server.start();
        app = RuntimeEnvironment.getApplication();
        assertNull(TRFramework.initialize(app, server.getUrl()));
        framework = TRFramework.sharedInstance();
    }

    @After
    public void stop() {
        framework.stopDiscovery();
        TRCoreDatabase.getInstance().close();
        server.stop();
    }

    /**
     * Returns null on success and the TRError on failure. The callback passes a null error on
     * success, so the string "ok" marks that it fired. The loop idles the main looper and sleeps
     * 10 ms for up to 1000 rounds, about ten seconds, before giving up.
     */
    private TRError authorize(String code) throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        framework.authorize(code, error -> done.set(error != null ? error : "ok"));
        for (int i = 0; i < 1000 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", done.get());
        return done.get() instanceof TRError ? (TRError) done.get() : null;
    }

    @Test
    public void authorizesAndStoresSignedCredentials() throws Exception {
        assertNull(authorize(server.issueCode()));

        TRCoreDatabase db = TRCoreDatabase.getInstance();
        assertTrue(framework.isAuthorized());
        // A successful authorization leaves a 64-byte phone public key, the server's system code
        // and environment key version 1 in the database.
        assertEquals(64, db.getPhonePublicKey().length);
        assertEquals("00A1B2C3", db.getSystemCodeHex());
        assertArrayEquals(server.getEnvironmentPublicKey(), db.getEnvironmentKey(1));
        TRCookie cookie = db.getKeyCookieBySerial(4242);
        assertEquals("Lock 4242", cookie.getDeviceName());
        NextGenCredential.KeyAuthorizationCredentialWithSignature signed =
                (NextGenCredential.KeyAuthorizationCredentialWithSignature) CredentialFactory.parse(cookie);
        assertTrue(EcCrypto.verifySignature(db.getEnvironmentKey(1), signed.getSignature().toByteArray(),
                signed.getCredential().toByteArray()));

        // Reset clears the authorization and the cookies but keeps the server address stored as
        // DNS.
        framework.reset();
        assertFalse(framework.isAuthorized());
        assertNull(db.getKeyCookieBySerial(4242));
        assertEquals(server.getUrl(), db.getDns());
    }

    @Test
    public void automaticSyncWaitsForItsTimeForcedSyncFetchesNewPermissions() throws Exception {
        assertNull(authorize(server.issueCode()));
        server.addLock(4444);
        // Right after authorization, an automatic sync reports that it did not run and lock 4444
        // is still unknown; the forced sync then fetches it.
        assertEquals(Boolean.FALSE, sync(true));
        assertNull(TRCoreDatabase.getInstance().getKeyCookieBySerial(4444));
        assertEquals(Boolean.TRUE, sync(false));
        assertEquals("Lock 4444", TRCoreDatabase.getInstance().getKeyCookieBySerial(4444).getDeviceName());
    }

    private Boolean sync(boolean autoSync) throws InterruptedException {
        AtomicReference<Boolean> performed = new AtomicReference<>();
        // The callback asserts there is no error and records whether a sync was actually
        // performed; a null from this helper means the callback never fired.
        framework.syncCredentials(TRSyncType.TRSyncTypeCredentials, autoSync, (didPerformSync, error) -> {
            assertNull(error);
            performed.set(didPerformSync);
        });
        for (int i = 0; i < 1000 && performed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return performed.get();
    }

    @Test
    public void refusesCodesTheServerDidNotIssueAndAnUnauthorizedPhoneUploadsNothing() throws Exception {
        // Neither code was issued by the server, and both must end in AuthorizationInvalidated.
        for (String code : new String[]{"ABC", "ABCDEFGHIJKLMNOPQRSTUVWXYZ"}) {
            TRError error = authorize(code);
            assertEquals(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, error.getErrorCode());
        }
        assertFalse(framework.isAuthorized());

        AtomicReference<TRError> upload = new AtomicReference<>();
        framework.uploadLogs(upload::set);
        // One idle pass of the main looper, with no polling, must already deliver the error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, upload.get().getErrorCode());
    }

    @Test
    public void discoversPermittedLocksStrongestFirst() throws Exception {
        assertNull(authorize(server.issueCode()));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        TRCoreDatabase.getInstance().setBeaconLoggingMode(TRBeaconLoggingMode.On);
        List<List<TRDevice>> updates = new ArrayList<>();
        assertNull(framework.startDiscovery(new TRDiscoveryRequest(), updates::add));

        StandInLock near = new StandInLock(4343, 0x00A1B2C3, 0x0101, 0x0B);
        StandInLock far = new StandInLock(4242, 0x00A1B2C3, 0x0101, 0x0B);
        far.setDoorUnlocked(true);
        StandInLock foreign = new StandInLock(5555, 0x00FFFFFF, 0x0101, 0x0B);
        advertise(adapter, "00:11:22:33:44:01", far, -70);
        // The foreign lock has the strongest signal but a different system code, so it is left out
        // of the device list.
        advertise(adapter, "00:11:22:33:44:02", foreign, -30);
        advertise(adapter, "00:11:22:33:44:03", near, -50);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the last update is checked, after all three advertisements have been handled.
        List<TRDevice> devices = updates.get(updates.size() - 1);
        assertEquals(2, devices.size());
        // The list is ordered by signal strength: 4343 at -50 comes before 4242 at -70.
        assertEquals("4343", devices.get(0).getSerialNumber());
        TRDevice lock = devices.get(1);
        assertEquals("4242", lock.getSerialNumber());
        assertTrue(lock.isDoorUnLocked());
        assertFalse(devices.get(0).isDoorUnLocked());
        assertTrue(lock.hasPermission());
        assertTrue(lock.isKeyDevicePermission());
        assertEquals("Lock 4242", lock.getCookie().getDeviceName());
        assertEquals(0x00A1B2C3L, lock.getAdvertisement().getSystemCode());
        // With beacon logging on, the log holds all three advertisements, the foreign one
        // included, though only two devices were listed.
        assertEquals(3, TRCoreDatabase.getInstance().getBeaconCount());
    }

    private static void advertise(BluetoothAdapter adapter, String address, StandInLock lock, int rssi) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(lock.advertisement()), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
