/*
 * Runs TRFramework end to end against a StandInLock reached through Robolectric's Bluetooth GATT
 * shadows, and a local SyncServer. Setup registers lock 4242 on the server, authorizes the phone
 * with an issued code and starts discovery. It also installs a connection interceptor, so every
 * GATT connection the framework opens reaches the lock's service and callbacks. scan() feeds the
 * lock's current advertisement to the discovery callbacks. authorize, open and call wrap the
 * asynchronous API by polling the main looper through await until their callback stores a value.
 * The TRFramework shared instance and the TRCoreDatabase singleton carry state between calls, so
 * stop() closes the database and the server after each test.
 */
package com.brivono.fs.trframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubs.trframework.StandInLock;
import stubs.trframework.SyncServer;

/** Sessions with the stand-in lock over Robolectric's GATT shadows, from TRFramework's public calls. */
@RunWith(RobolectricTestRunner.class)
public class LockSessionTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The server and the lock share the system code 0x00A1B2C3, and serial 4242 is registered with
     * the server in start().
     */
    private final SyncServer server = new SyncServer(0, 0x00A1B2C3);
    private final StandInLock lock = new StandInLock(4242, 0x00A1B2C3, 0x0101, 0x0B);
    private TRFramework framework;
    private BluetoothAdapter adapter;
    private BluetoothDevice bluetoothDevice;
    /**
     * Each device list reported by discovery is kept in arrival order; scan() reads the first
     * device of the latest list.
     */
    private final List<List<TRDevice>> updates = new ArrayList<>();
    /** For each connection, whether discovery was scanning at the time. */
    private final List<Boolean> scanningAtConnect = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.addLock(4242);
        server.start();
        // The lock checks permissions against this key, so it must be set before any open. One
        // test swaps it for another server's key.
        lock.setEnvironmentKey(server.getEnvironmentPublicKey());
        assertNull(TRFramework.initialize(RuntimeEnvironment.getApplication(), server.getUrl()));
        framework = TRFramework.sharedInstance();
        TRCoreDatabase.getInstance().setBtlePostConnectSleep(0);
        // authorize turns a null error into "ok", so this fails on both an error and a timeout.
        assertEquals("ok", authorize(server.issueCode()));

        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bluetoothDevice = adapter.getRemoteDevice(ADDRESS);
        // The lock's GATT server stands behind each connection the framework opens.
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(lock.getGattService());
            shadow.allowCharacteristicNotification(lock.getNotifyCharacteristic());
            // The callback returned by lock.link is built from the framework's own callback and
            // replaces it on the shadow.
            shadow.setGattCallback(lock.link(shadow.getGattCallback()));
            // A scan callback still registered at connect time means discovery was scanning while
            // the connection was made.
            scanningAtConnect.add(!shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
            // connect is posted to the main looper, so it only runs when the test idles that
            // looper, as await does.
            new Handler(Looper.getMainLooper()).post(gatt::connect);
        });
        assertNull(framework.startDiscovery(new TRDiscoveryRequest(), updates::add));
    }

    @After
    public void stop() {
        // Discovery is stopped before the database is closed, so no late scan result reaches a
        // closed database.
        framework.stopDiscovery();
        TRCoreDatabase.getInstance().close();
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 5 ms, about five seconds in
        // all. Callbacks posted to the looper run only during idle(). If the value never arrives,
        // await returns null and the caller's assertion reports it.
        for (int i = 0; i < 1000 && value.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value.get();
    }

    private Object authorize(String code) throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        framework.authorize(code, error -> done.set(error != null ? error : "ok"));
        return await(done::get);
    }

    /** The device discovery reports for the lock's current advertisement. */
    private TRDevice scan() {
        // One result at -60 dBm goes to every registered scan callback. After idling, the latest
        // update must exist, or get() on the empty list throws.
        ScanResult result = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(lock.advertisement()), -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return updates.get(updates.size() - 1).get(0);
    }

    private TRError open(TRDevice device, String pin) throws InterruptedException {
        AtomicReference<Object> done = new AtomicReference<>();
        // A non-null error is stored as itself and success as "ok", so the stored value is null
        // only until the delegate runs.
        framework.primaryOpen(new DKPrimaryOpenRequest(device, DKOperationAuthentication.userPin(pin), true),
                (d, error) -> done.set(error != null ? error : "ok"));
        Object result = await(done::get);
        assertNotNull("no answer", result);
        // Returns null on success, which is why tests assert null for a good open.
        return result instanceof TRError ? (TRError) result : null;
    }

    @Test
    public void primaryOpenWithRightPinUnlocksAndRecordsTheLocksReport() throws Exception {
        TRDevice device = scan();
        assertFalse(device.isDoorUnLocked());

        assertNull(open(device, "1234"));

        // Exactly one connection, made while no scan callback was registered.
        assertEquals(java.util.Collections.singletonList(false), scanningAtConnect);
        // Both the GATT connection and the device summary record the high-priority connection
        // mode.
        assertEquals(ConnectionMode.HighPriority.value, shadowOf(shadowOf(bluetoothDevice).getBluetoothGatts().get(0)).getConnectionPriority());
        assertEquals(ConnectionMode.HighPriority.value, device.summary.connectionMode);
        assertTrue(lock.getDoorUnlocked());
        assertEquals(1, lock.getAudit().size());
        assertEquals(4242L, device.summary.lockSerialNumber);
        assertEquals(0x00A1B2C3L, device.summary.lockSystemCode);
        assertEquals(7, device.summary.firmwareVersion);
        assertEquals(3.6f, device.summary.getBatteryVoltage(), 0.01f);
        // A fresh scan after the open reports the door unlocked, read from the lock's new
        // advertisement.
        assertTrue(scan().isDoorUnLocked());
        // The session is removed from InternalSessionFactory once the open ends.
        assertNull(InternalSessionFactory.getSession(device.getPeripheral()));
        assertEquals(1, device.summary.trackings.size());

        // With back reads, the lock's latest audit entries come with the open's tracking.
        TRCoreDatabase.getInstance().setNumBackReads(5);
        // With five back reads, the second open adds two tracking entries rather than one, and the
        // last is typed AUDIT_OPEN.
        assertNull(open(scan(), "1234"));
        assertEquals(3, device.summary.trackings.size());
        assertEquals(LockProtocol.AUDIT_OPEN, device.summary.trackings.get(2).getType());
    }

    @Test
    public void aRefusedCodeLeavesTheAuthorizedPhonesIdentity() throws Exception {
        String revoked = server.issueCode();
        server.revoke(revoked);
        // The revoked code fails, yet the identity from setup survives. The credentials sync and
        // the open that follow both succeed with it.
        assertTrue(authorize(revoked) instanceof TRError);
        assertTrue(framework.isAuthorized());
        AtomicReference<Boolean> synced = new AtomicReference<>();
        framework.syncCredentials(TRSyncType.TRSyncTypeCredentials, false, (performed, error) -> synced.set(performed));
        assertEquals(Boolean.TRUE, await(synced::get));

        assertNull(open(scan(), "1234"));
    }

    @Test
    public void wrongPinIsRefusedByTheLock() throws Exception {
        TRError error = open(scan(), "9999");

        // The lock's refusal comes back as IncorrectPinCode, and the door stays locked.
        assertEquals(TRFrameworkError.TRFrameworkErrorIncorrectPinCode, error.getErrorCode());
        assertFalse(lock.getDoorUnlocked());
        // The device is free again for the next open.
        assertNull(open(scan(), "1234"));
    }

    @Test
    public void lockWithoutClockGetsItSetAndTheOpenIsRetried() throws Exception {
        // The lock asks for its clock to be set. The framework sets it to the current time,
        // checked to within a minute, and retries the open. Only one audit entry results, so the
        // refused first attempt records none.
        lock.setRtcResetNeeded(true);

        assertNull(open(scan(), "1234"));

        assertFalse(lock.getRtcResetNeeded());
        assertTrue(Math.abs(lock.getClock() - System.currentTimeMillis()) < 60_000);
        assertEquals(1, lock.getAudit().size());
        assertTrue(lock.getDoorUnlocked());
    }

    @Test
    public void lostConnectionIsTriedAgainWithinTheSessionThenByTheOpen() throws Exception {
        // The counter is held in an array so the lambda can increment it.
        int[] connections = {0};
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattCallback phone = shadow.getGattCallback();
            shadow.addDiscoverableService(lock.getGattService());
            shadow.allowCharacteristicNotification(lock.getNotifyCharacteristic());
            shadow.setGattCallback(lock.link(phone));
            // The first connection of each of the two opens fails (GATT error 133).
            int n = ++connections[0];
            boolean drop = n == 1 || n == 3;
            // A dropped connection reports status 133 and STATE_DISCONNECTED straight to the
            // framework's callback, without connecting.
            new Handler(Looper.getMainLooper()).post(drop ? () -> phone.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED) : gatt::connect);
        });
        assertNull(open(scan(), "1234"));
        // The first open needed two connections: the session retried after connection 1 dropped.
        assertEquals(2, connections[0]);

        // With one connect attempt per session, the open itself tries once more.
        TRCoreDatabase.getInstance().setBrokerConnectAttempts(1);
        // The door is relocked so that the later check proves the second open unlocked it.
        lock.setDoorUnlocked(false);
        assertNull(open(scan(), "1234"));
        assertEquals(4, connections[0]);
        assertTrue(lock.getDoorUnlocked());
    }

    @Test
    public void permissionSignedByAnotherEnvironmentIsRefused() throws Exception {
        // The lock now trusts another SyncServer's key. The permission signed by the setup server
        // is refused and reported as AuthorizationInvalidated.
        lock.setEnvironmentKey(new SyncServer(0, 0x00A1B2C3).getEnvironmentPublicKey());

        TRError error = open(scan(), "1234");

        assertEquals(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, error.getErrorCode());
        assertFalse(lock.getDoorUnlocked());
    }

    /**
     * Passes response::set as the operation's delegate, then polls until the delegate has stored a
     * response.
     */
    private static <T extends DKOperationResponse> T call(java.util.function.Consumer<TRFramework.DKOperationDelegate<T>> operation)
            throws InterruptedException {
        AtomicReference<T> response = new AtomicReference<>();
        operation.accept(response::set);
        return await(response::get);
    }

    @Test
    public void writtenConfigIsReadBackWithTheLocksIdentity() throws Exception {
        TRDevice device = scan();
        TRBrokerConfig config = TRBrokerConfig.createWith(device);
        config.setTxPower(55);
        config.setAccessCode("7654321");

        // writeConfig takes a read-config request and answers with a DKReadConfigResponse.
        DKReadConfigResponse written = call(d -> framework.writeConfig(config, new DKReadConfigRequest(device, DKOperationAuthentication.userPin("1234")), d));
        assertNull(written.getError());
        DKReadConfigResponse read = call(d -> framework.readConfig(new DKReadConfigRequest(scan(), DKOperationAuthentication.userPin("1234")), d));

        assertNull(read.getError());
        assertEquals(55, read.getBrokerConfig().getTxPower());
        assertEquals("7654321", read.getBrokerConfig().getAccessCode());
        // Serial number and firmware version come from the lock, not from the written config.
        assertEquals(4242L, read.getBrokerConfig().getSerialNumber());
        assertEquals(7, read.getBrokerConfig().getFirmwareVersion());
        DKReadConfigResponse refused = call(d -> framework.readConfig(new DKReadConfigRequest(scan(), DKOperationAuthentication.userPin("0000")), d));
        // With the wrong PIN the response carries an IncorrectPinCode error and no config.
        assertEquals(TRFrameworkError.TRFrameworkErrorIncorrectPinCode, refused.getError().getErrorCode());
        assertNull(refused.getBrokerConfig());
    }

    @Test
    public void auditLogListsTheOpensMadeBefore() throws Exception {
        assertNull(open(scan(), "1234"));
        // The secondary open authenticates with a module code rather than a user PIN, and still
        // returns the lock's config.
        DKSecondaryOpenResponse secondary = call(d -> framework.secondaryOpen(
                new DKSecondaryOpenRequest(scan(), DKOperationAuthentication.moduleCode("1234")), d));
        assertNull(secondary.getError());
        assertEquals(4242L, secondary.getBrokerConfig().getSerialNumber());

        DKReadAuditLogRequest request = new DKReadAuditLogRequest(scan(), DKOperationAuthentication.userPin("1234"));
        // With shouldReadConfig set, the log response also carries the lock's config.
        request.shouldReadConfig = true;
        DKReadAuditLogResponse log = call(d -> framework.readAuditLog(request, d));

        assertNull(log.getError());
        assertEquals(4242L, log.getBrokerConfig().getSerialNumber());
        // The two entries come back in the order the opens happened, with non-decreasing
        // timestamps. The latest lies within a minute of now.
        assertEquals(2, log.getResults().size());
        assertEquals(LockProtocol.AUDIT_OPEN, log.getResults().get(0).getEventCode());
        assertEquals(LockProtocol.AUDIT_SECONDARY_OPEN, log.getResults().get(1).getEventCode());
        assertTrue(log.getResults().get(0).getTimestamp() <= log.getResults().get(1).getTimestamp());
        assertTrue(Math.abs(log.getResults().get(1).getTimestamp() - System.currentTimeMillis()) < 60_000);

        // a log that takes more than 128 packets comes whole
        for (int i = 0; i < 3000; i++) lock.getAudit().add(LockProtocol.auditEntry(System.currentTimeMillis(), LockProtocol.AUDIT_OPEN));
        DKReadAuditLogResponse longLog = call(d -> framework.readAuditLog(new DKReadAuditLogRequest(scan(), DKOperationAuthentication.userPin("1234")), d));
        // Every entry, including the two earlier opens, must come back.
        assertEquals(lock.getAudit().size(), longLog.getResults().size());
    }

    @Test
    public void firmwareIsFlashedInChunksAndTheLockRunsTheNewVersion() throws Exception {
        DKReadConfigResponse before = call(d -> framework.readConfig(new DKReadConfigRequest(scan(), DKOperationAuthentication.userPin("1234")), d));
        // The product read from the lock is needed both to import the set and to look it up.
        importFirmware(2, 5, before.getBrokerConfig().getProduct());
        TRFirmwareSet set = framework.getFirmwareSets(before.getBrokerConfig().getProduct()).get(0);
        TRDeviceFlashRequest request = TRDeviceFlashRequest.requestWithFirmwareSet(set, scan(), DKOperationAuthentication.userPin("1234"));
        request.toggleImageSelection(0, true);
        List<Float> transmitted = new ArrayList<>();
        List<TRFlashImageProgress.State> states = new ArrayList<>();
        AtomicReference<Object> done = new AtomicReference<>();

        framework.flashFirmware(request, r -> {
            // Progress reports that carry no image progress are skipped.
            if (r.getImageProgress().isEmpty()) return;
            TRFlashImageProgress image = r.getImageProgress().get(0);
            // A state is recorded only when it changes, so states holds the distinct sequence.
            if (states.isEmpty() || states.get(states.size() - 1) != image.getState()) states.add(image.getState());
            if (image.getState() == TRFlashImageProgress.State.Transmit) transmitted.add(image.getTransmitProgress());
        }, error -> done.set(error != null ? error : "ok"));

        assertEquals("ok", await(done::get));
        // 0x0205 holds major 2 in the high byte and minor 5 in the low byte, matching the imported
        // 2.5.
        assertEquals(0x0205, lock.getFirmwareVersion());
        assertEquals(TRDeviceFlashRequest.State.Complete, request.getState());
        assertEquals(java.util.Arrays.asList(TRFlashImageProgress.State.Transmit, TRFlashImageProgress.State.WaitForReboot,
                TRFlashImageProgress.State.Verify, TRFlashImageProgress.State.Complete), states);
        assertTrue(transmitted.size() > 3);
        for (int i = 1; i < transmitted.size(); i++) assertTrue(transmitted.get(i) >= transmitted.get(i - 1));
        // Transmit progress must be reported more than three times, never go backwards, start
        // below 0.5 and end above 0.7.
        assertTrue(transmitted.toString(), transmitted.get(0) < 0.5f && transmitted.get(transmitted.size() - 1) > 0.7f);
        DKReadConfigResponse after = call(d -> framework.readConfig(new DKReadConfigRequest(scan(), DKOperationAuthentication.userPin("1234")), d));
        assertEquals(0x0205, after.getBrokerConfig().getFirmwareVersion());
    }

    private void importFirmware(int major, int minor, String product) {
        java.nio.ByteBuffer file = java.nio.ByteBuffer.allocate(1200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Format version 1 and "LOCK" at the start of the 32-byte name field. Position 34 skips
        // the rest of the name.
        file.putShort((short) 1).put("LOCK".getBytes()).position(34);
        // Same layout as in FirmwareHeaderTest: after two zero bytes come the major and minor
        // versions. Header fields not written stay zero.
        file.put((byte) 0).put((byte) 0).put((byte) major).put((byte) minor);
        // An absolute put leaves the position unchanged and fills the image bytes from 148 on with
        // a pattern.
        for (int i = 148; i < 1200; i++) file.put(i, (byte) i);
        android.net.Uri uri = android.net.Uri.parse("content://firmware.test/fw-" + major + "." + minor + ".bin");
        // The shadow content resolver serves these bytes when importFirmwareSet opens the URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(file.array()));
        assertTrue(framework.importFirmwareSet(uri, product));
    }

    @Test
    public void eachImportedSetFlashesItsOwnImage() throws Exception {
        DKReadConfigResponse config = call(d -> framework.readConfig(new DKReadConfigRequest(scan(), DKOperationAuthentication.userPin("1234")), d));
        String product = config.getBrokerConfig().getProduct();
        importFirmware(3, 9, product);
        importFirmware(4, 2, product);
        // 4.2 is flashed first, then 3.9, so the second flash proves a set flashes its own image
        // and not the newest one.
        for (String version : new String[]{"4.2", "3.9"}) {
            TRFirmwareSet set = null;
            // The set whose version string matches is chosen; if several match, the last one wins.
            for (TRFirmwareSet s : framework.getFirmwareSets(product)) if (s.getVersion().equals(version)) set = s;
            TRDeviceFlashRequest request = TRDeviceFlashRequest.requestWithFirmwareSet(set, scan(), DKOperationAuthentication.userPin("1234"));
            request.toggleImageSelection(0, true);
            AtomicReference<Object> done = new AtomicReference<>();
            framework.flashFirmware(request, r -> { }, error -> done.set(error != null ? error : "ok"));
            assertEquals("ok", await(done::get));
            // Major and minor are decoded from the high and low bytes of the lock's version.
            assertEquals(version, (lock.getFirmwareVersion() >> 8) + "." + (lock.getFirmwareVersion() & 0xff));
        }
    }

    @Test
    public void installWalksItsStatesAndTheLockIsAssignedOpenedAndRecorded() throws Exception {
        // An installer holds a systemwide permission; the new lock 5151 has no permission of its own yet.
        server.setSystemwidePermission(true);
        AtomicReference<Boolean> synced = new AtomicReference<>();
        framework.syncCredentials(TRSyncType.TRSyncTypeCredentials, false, (performed, error) -> synced.set(performed));
        assertEquals(Boolean.TRUE, await(synced::get));
        StandInLock newLock = new StandInLock(5151, 0x00A1B2C3, 0x0101, 0x0B);
        newLock.setEnvironmentKey(server.getEnvironmentPublicKey());
        lock.setDoorUnlocked(false);
        ScanResult result = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(newLock.advertisement()), -60, 0);
        // From here on, every connection reaches newLock instead of the setup lock.
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(newLock.getGattService());
            shadow.allowCharacteristicNotification(newLock.getNotifyCharacteristic());
            shadow.setGattCallback(newLock.link(shadow.getGattCallback()));
            new Handler(Looper.getMainLooper()).post(gatt::connect);
        });
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) callback.onScanResult(1, result);
        shadowOf(Looper.getMainLooper()).idle();
        TRDevice device = updates.get(updates.size() - 1).get(0);
        // There is no key cookie for 5151 before the install, so any access it gains comes from
        // the install.
        assertNull(TRCoreDatabase.getInstance().getKeyCookieBySerial(5151));
        assertEquals("5151", device.getSerialNumber());
        TROwner owner = new TROwner();
        // The owner's system code matches the one the locks and the server use.
        owner.readFromJson(new org.json.JSONObject().put("id", 3).put("name", "Harbour Hotel").put("systemCode", "00A1B2C3"));
        TRDeviceInstallRequest request = TRDeviceInstallRequest.requestWithOwner(owner, device, DKOperationAuthentication.userPin("1234"));
        List<TRDeviceInstallRequest.State> states = new ArrayList<>();
        AtomicReference<Object> done = new AtomicReference<>();

        framework.installDevice(request, r -> states.add(r.getState()), error -> done.set(error != null ? error : "ok"));

        assertEquals("ok", await(done::get));
        assertEquals(TRDeviceInstallRequest.State.FinalizeInstall, request.getState());
        assertEquals(TRDeviceInstallRequest.State.ProgramBroker, states.get(0));
        // The install starts with ProgramBroker and its states never go back in ordinal order.
        for (int i = 1; i < states.size(); i++) assertTrue(states.get(i).ordinal() >= states.get(i - 1).ordinal());
        assertTrue(request.didRemoteProgram() && request.didTransferInventory() && request.didAttemptOpenLock());
        assertEquals(5151L, request.getConfigAfterProgram().getSerialNumber());
        assertEquals(100, request.getConfigAfterProgram().getTxPower());
        // Two permissions are downloaded during the install.
        assertEquals(2, request.getPermissionsDownloaded());
        // The server records the assignment as confirmed, under the owner's name.
        assertTrue(server.getAssignments().get(5151L).get("Confirmed").getAsBoolean());
        assertEquals("Harbour Hotel", server.getAssignments().get(5151L).get("OwnerName").getAsString());
        assertTrue(device.isKeyDevicePermission());
        assertTrue(newLock.getDoorUnlocked());
        // Exactly one device row exists for serial 5151, so no duplicate is stored.
        assertEquals(1, TRCoreDatabase.getInstance().countRows("tr_device_entity", "serial_number = ?", new String[]{"5151"}));
    }

    @Test
    public void trackingOfOpensAndFailedSessionsIsUploadedWithTheDebugLog() throws Exception {
        TRCoreDatabase db = TRCoreDatabase.getInstance();
        // With debug logging on, there are logs to upload alongside the tracking.
        db.setDebugLoggingEnabled(true);
        assertNotNull(open(scan(), "9999"));
        assertNull(open(scan(), "1234"));
        // Both the refused open and the good one leave a tracking record.
        assertEquals(2, db.getTrackingRecords(100).size());

        AtomicReference<Object> done = new AtomicReference<>();
        framework.uploadLogs(error -> done.set(error != null ? error : "ok"));

        assertEquals("ok", await(done::get));
        assertEquals(2, server.getTracking().size());
        // Records are uploaded in the order of the opens. The refused open's exit code is
        // IncorrectPinCode's code, and the second record carries type 1 and serial 4242.
        assertEquals(TRFrameworkError.TRFrameworkErrorIncorrectPinCode.getCode(), server.getTracking().get(0).get("exit_code").getAsInt());
        assertEquals(1, server.getTracking().get(1).get("type").getAsInt());
        assertEquals(4242, server.getTracking().get(1).get("device_serial_number").getAsLong());
        assertFalse(server.getLogs().isEmpty());
        // After the upload, the local tracking records and debug logs are empty.
        assertTrue(db.getTrackingRecords(100).isEmpty());
        assertTrue(db.getDebugLogsByUploadState(100).isEmpty());
    }

    @Test
    public void ownerSyncBringsTheDeviceNamesAnInstallProgramsFrom() throws Exception {
        // The device name carries tx power 60 and advertising interval 640, which the install
        // config below takes over.
        server.addDeviceName("Room 101", 60, 640);
        AtomicReference<Object> synced = new AtomicReference<>();
        // Storing the error rather than performed makes a failed sync visible in the assertion.
        framework.syncCredentials(TRSyncType.TRSyncTypeOwners, true, (performed, error) -> synced.set(error != null ? error : performed));
        assertEquals(Boolean.TRUE, await(synced::get));

        List<TROwner> owners = framework.getOwners();
        assertEquals(1, owners.size());
        assertEquals("00A1B2C3", owners.get(0).getSystemCode());
        // The single synced owner is also stored as the database's current owner.
        assertEquals(owners.get(0).getId(), TRCoreDatabase.getInstance().getOwner().getId());
        List<TRDeviceName> names = framework.getDeviceNames(owners.get(0));
        assertEquals("Room 101", names.get(0).getDeviceName());
        TRBrokerConfig config = TRDeviceInstallRequest.requestWithDeviceName(names.get(0), scan(), DKOperationAuthentication.userPin("1234")).createBrokerConfig();
        assertEquals(60, config.getTxPower());
        assertEquals(640, config.getAdvertisingInterval());
    }

    @Test
    public void moduleSessionStartsSendsAndEndsAndStartsAgain() throws Exception {
        TRDevice device = scan();
        DKModuleSession session = new DKModuleSession(device);
        List<DKModuleSession> started = new ArrayList<>();
        session.setSessionStartedDelegate(started::add);

        session.start(DKOperationAuthentication.userPin("1234"));
        // The supplier returns null while nothing has started, so await keeps polling.
        assertEquals(Integer.valueOf(1), await(() -> started.isEmpty() ? null : started.size()));
        assertTrue(session.isActive());
        assertEquals(TRDevice.TRDeviceConnectionState.Authenticated, device.getConnectionState());
        AtomicReference<Object> reply = new AtomicReference<>();
        // The delegate receives either an error or the reply data, and the lock answers with the
        // bytes reversed.
        session.sendHostCommand(new byte[]{1, 2, 3}, (error, data) -> reply.set(error != null ? error : data));
        assertArrayEquals(new byte[]{3, 2, 1}, (byte[]) await(reply::get));
        AtomicReference<Object> opened = new AtomicReference<>();
        session.sendOpen(error -> opened.set(error != null ? error : "ok"));
        assertEquals("ok", await(opened::get));
        assertTrue(lock.getDoorUnlocked());

        session.endSession();
        // Idling lets the disconnect callbacks run before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.isActive());
        assertEquals(TRDevice.TRDeviceConnectionState.Disconnected, device.getConnectionState());

        // The same session object can be started again after it ends.
        session.start(DKOperationAuthentication.userPin("1234"));
        assertEquals(Integer.valueOf(2), await(() -> started.size() < 2 ? null : started.size()));
        session.endSession();
        shadowOf(Looper.getMainLooper()).idle();

        DKModuleSession refused = new DKModuleSession(scan());
        List<TRError> ended = new ArrayList<>();
        refused.setSessionEndedDelegate((s, error) -> ended.add(error));
        refused.start(DKOperationAuthentication.userPin("0000"));
        // A wrong PIN ends the session through the ended delegate with IncorrectPinCode. The
        // session never starts, so the started count stays 2.
        assertEquals(TRFrameworkError.TRFrameworkErrorIncorrectPinCode, await(() -> ended.isEmpty() ? null : ended.get(0)).getErrorCode());
        assertFalse(refused.isActive());
        assertEquals(2, started.size());
    }
}
