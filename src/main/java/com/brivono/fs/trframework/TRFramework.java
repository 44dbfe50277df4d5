/*
 * Runs the lock framework as one shared instance. Lock operations, firmware flashing and installs
 * run in broker sessions. Server calls (authorize, sync, install steps, log upload) run one at a
 * time on a single worker thread, and every delegate is posted to the main thread. Each lock
 * operation takes the lock's serial number in deviceMonitor and frees it when its session ends, so
 * a second operation on the same lock is refused with a pending-command error. Discovery fills the
 * discovered map from BLE scan results, the cookies-changed listener empties it, and operations
 * can pause and resume the scan through a counter. syncActive keeps authorize and the syncs from
 * overlapping.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The lock framework: one shared instance over the framework database. It authorizes the phone
 * with the sync server, syncs the credentials, and discovers the locks around that the phone holds
 * permissions for. Results are delivered on the main thread.
 */
public final class TRFramework {
    public interface TRErrorDelegate {
        void onComplete(TRError error);
    }

    public interface TRSyncDelegate {
        void onComplete(boolean didPerformSync, TRError error);
    }

    /** The end of a primary open: error is null when the lock opened; device then holds the lock's report. */
    public interface DKPrimaryOpenDelegate {
        void onComplete(TRDevice device, TRError error);
    }

    /** The end of an operation on a lock: the response carries the error, if any, and what the lock reported. */
    public interface DKOperationDelegate<T extends DKOperationResponse> {
        void onComplete(T response);
    }

    private interface ResponseBuilder<T> {
        /** session is null when the operation was refused before it started. */
        T build(TRError error, TRBrokerSession session);
    }

    /** The devices an operation is running on; a second operation on one of them is refused until it ends. */
    static final class DeviceMonitor {
        /**
         * Holds the serial numbers of locks in use; two TRDevice objects with the same serial
         * share one entry.
         */
        private final java.util.HashSet<String> busy = new java.util.HashSet<>();

        synchronized boolean acquire(TRDevice device) {
            // add returns false when the serial is already present, which is how a busy lock is
            // detected.
            return busy.add(device.getSerialNumber());
        }

        synchronized void release(TRDevice device) {
            // Accepts null, so completion paths can release without checking; releasing a free
            // serial does nothing.
            if (device != null) busy.remove(device.getSerialNumber());
        }
    }

    public interface TRDiscoveryListener {
        /** All locks found so far in this discovery, strongest signal first. */
        void onDevicesUpdated(List<TRDevice> devices);
    }

    private static TRFramework sharedInstance;

    private final Context context;
    private final TRCoreDatabase db;
    /**
     * A single thread, so server work queued here runs in order and never in parallel.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by authorize and syncCredentials, so only one server sync runs at a time.
     */
    private final AtomicBoolean syncActive = new AtomicBoolean();
    /**
     * Keyed by peripheral identifier in insertion order. Every access synchronizes on the map
     * itself, because both the scan callback and the cookies listener change it.
     */
    private final LinkedHashMap<String, TRDevice> discovered = new LinkedHashMap<>();
    private ScanCallback scanCallback;
    final DeviceMonitor deviceMonitor = new DeviceMonitor();
    /**
     * Static, so it survives initialize replacing the shared instance.
     */
    private static FrameworkListener frameworkListener;

    private TRFramework(Context context, TRCoreDatabase db) {
        this.context = context;
        this.db = db;
        // Instance field initializers run before the constructor body, so cookiesChanged is
        // already set here even though it is declared below.
        SharedDatabase.getInstance().addCookiesChangedListener(cookiesChanged);
    }

    /** New credentials may change which cookie each lock has: devices are found afresh. */
    private final Runnable cookiesChanged = () -> {
        synchronized (discovered) {
            // The next scan results rebuild the devices, each with the cookie it now matches.
            discovered.clear();
        }
    };

    /** Opens the framework database and points the framework at its sync server (a base URL). */
    public static synchronized TRError initialize(Context context, String serverUrl) {
        TRError error = TRCoreDatabase.initialize(context);
        // On a database error nothing else changes, and any previous shared instance stays in
        // place.
        if (error != null) return error;
        TRCoreDatabase db = TRCoreDatabase.getInstance();
        db.setDns(serverUrl);
        if (sharedInstance != null) {
            // The old instance's scan and listener are stopped first, so results and cookie
            // changes no longer reach the replaced instance.
            sharedInstance.stopDiscovery();
            SharedDatabase.getInstance().removeCookiesChangedListener(sharedInstance.cookiesChanged);
        }
        // The application context is kept, not the caller's.
        sharedInstance = new TRFramework(context.getApplicationContext(), db);
        return null;
    }

    public static TRFramework sharedInstance() {
        return sharedInstance;
    }

    static FrameworkListener getFrameworkListener() {
        return frameworkListener;
    }

    /** Hears module sessions start and fail. */
    static void setFrameworkListener(FrameworkListener listener) {
        frameworkListener = listener;
    }

    /** How sessions connect, from the database's BLE settings. */
    SessionStartRequest createSessionStartRequest() {
        SessionStartRequest request = new SessionStartRequest();
        request.context = context;
        // Read on every call, so a changed database setting applies to the next session.
        request.postConnectDelay = db.getBtlePostConnectSleep();
        request.connectTimeout = db.getBrokerConnectTimeout();
        request.connectAttempts = db.getBrokerConnectAttempts();
        request.messageTimeout = db.getBtleMessageTimeout();
        return request;
    }

    /**
     * Opens a lock found by discovery with the user's PIN. The lock must be in range and the phone
     * must hold its permission. If the lock's clock is not set and the request allows it, the clock
     * is set and the open tried once more. The delegate hears the end on the main thread.
     */
    public void primaryOpen(DKPrimaryOpenRequest request, DKPrimaryOpenDelegate delegate) {
        TRError error = request.validateInputs();
        // The device is taken only once the request's inputs are valid, so a refused request never
        // holds it.
        if (error == null && !deviceMonitor.acquire(request.device)) {
            error = new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommandPending, "An operation is running on this device");
        }
        if (error != null) {
            TRError refused = error;
            // Refusals are posted too, so the delegate never runs inside this call.
            if (delegate != null) mainHandler.post(() -> delegate.onComplete(request.device, refused));
            return;
        }
        SessionManager2 manager = new SessionManager2(request.device, null);
        manager.request = request;
        // Passing true lets finishPrimaryOpen retry once after a connection failure. The device
        // stays taken after this method returns.
        TRBrokerSession.primaryOpen(manager, request, new PrimaryOpenCallback(this, request, manager, delegate, true));
    }

    /** Reads the lock's configuration. */
    public void readConfig(DKReadConfigRequest request, DKOperationDelegate<DKReadConfigResponse> delegate) {
        // A one-element array carries the config out of the lambda. The session callback stores it
        // before calling finish, and the response builder reads it afterwards.
        TRBrokerConfig[] read = new TRBrokerConfig[1];
        operate(request, (session, finish) -> session.readConfig((error, config) -> {
            read[0] = config;
            finish.onComplete(error, null);
        }), (error, session) -> new DKReadConfigResponse(request, null, error, read[0]), delegate);
    }

    /** Writes the config's settings to the lock; the response holds the configuration the lock reports after it. */
    public void writeConfig(TRBrokerConfig config, DKReadConfigRequest request, DKOperationDelegate<DKReadConfigResponse> delegate) {
        TRBrokerConfig[] read = new TRBrokerConfig[1];
        operate(request, (session, finish) -> session.writeConfig(config, (error, after) -> {
            read[0] = after;
            finish.onComplete(error, null);
        }), (error, session) -> new DKReadConfigResponse(request, null, error, read[0]), delegate);
    }

    /** Reads the lock's audit log, oldest entry first (and its configuration when the request asks for it). */
    public void readAuditLog(DKReadAuditLogRequest request, DKOperationDelegate<DKReadAuditLogResponse> delegate) {
        TRBrokerConfig[] read = new TRBrokerConfig[1];
        // session is null when the request was refused, so the builder reports an empty record
        // list instead of reading connectionInfo.
        operate(request, (session, finish) -> session.readAuditLog(thenReadConfig(request, session, read, finish)), (error, session) -> {
            ConnectionInfo info = session != null ? session.connectionInfo : null;
            return new DKReadAuditLogResponse(request, null, error, read[0], null, null,
                    info != null && info.auditLogRecords != null ? info.auditLogRecords : new ArrayList<>());
        }, delegate);
    }

    /**
     * Opens the lock with the request's code; the response's config holds the lock's configuration
     * when the request asks for it, else what the lock reported with the open.
     */
    public void secondaryOpen(DKSecondaryOpenRequest request, DKOperationDelegate<DKSecondaryOpenResponse> delegate) {
        TRBrokerConfig[] read = new TRBrokerConfig[1];
        operate(request, (session, finish) -> session.sendSecondaryOpen((error, info) -> thenReadConfig(request, session, read, finish).onComplete(error, null)),
                (error, session) -> {
                    TRBrokerConfig config = read[0];
                    // When no config was read and the open succeeded, the config is taken from
                    // what the lock sent in the open's response.
                    if (config == null && error == null && session != null) {
                        config = new TRBrokerConfig();
                        config.setFromSessionResponse(session.connectionInfo);
                    }
                    return new DKSecondaryOpenResponse(request, null, error, config, tracking(session), trackings(session));
                }, delegate);
    }

    /** After a step that went well, reads the configuration into read[0] when the request asks for it (shouldReadConfig). */
    private static TRBrokerSession.DataCallback thenReadConfig(DKOperationRequest request, TRBrokerSession session, TRBrokerConfig[] read,
                                                               TRBrokerSession.DataCallback finish) {
        return (error, data) -> {
            // After an error, or when no config is wanted, finish runs at once with the first
            // step's result.
            if (error != null || !request.shouldReadConfig) {
                finish.onComplete(error, data);
                return;
            }
            session.readConfig((readError, config) -> {
                read[0] = config;
                // A read error replaces the first step's success, while the first step's data is
                // still passed on.
                finish.onComplete(readError, data);
            });
        };
    }

    private static DKTracking tracking(TRBrokerSession session) {
        return session != null ? session.connectionInfo.tracking : null;
    }

    private static ArrayList<DKTracking> trackings(TRBrokerSession session) {
        return session != null ? session.connectionInfo.trackings : null;
    }

    /** Runs one operation in a session of its own, after the request's checks; the delegate hears the response on the main thread. */
    private <T extends DKOperationResponse> void operate(DKOperationRequest request, TRBrokerSession.Operation operation,
                                                        ResponseBuilder<T> builder, DKOperationDelegate<T> delegate) {
        TRError refused = request.validateInputs();
        // Same refusal order as primaryOpen: invalid input first, then a lock already in use.
        if (refused == null && !deviceMonitor.acquire(request.device)) {
            refused = new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommandPending, "An operation is running on this device");
        }
        if (refused != null) {
            // The builder gets a null session on refusal, so every builder must handle that.
            T response = builder.build(refused, null);
            mainHandler.post(() -> delegate.onComplete(response));
            return;
        }
        SessionManager2 manager = new SessionManager2(request.device, null);
        manager.request = request;
        // Holds the session the operation ran in, for the builder at completion; it stays null if
        // the operation never started.
        TRBrokerSession[] used = new TRBrokerSession[1];
        TRBrokerSession.perform(request, manager, (session, finish) -> {
            used[0] = session;
            operation.run(session, finish);
        }, (error, data) -> {
            // The device is released before the response is built and delivered, so the delegate
            // may start another operation on the same lock.
            deviceMonitor.release(request.device);
            T response = builder.build(error, used[0]);
            mainHandler.post(() -> delegate.onComplete(response));
        });
    }

    /** Hears a flash request move on: its state and each image's progress. */
    public interface TRFlashProgressDelegate {
        void onProgress(TRDeviceFlashRequest request);
    }

    /**
     * Flashes the request's selected firmware images onto its lock, in one session: the lock's
     * configuration is read and the set checked against it, then each image is sent in chunks,
     * the lock runs it and its reported version is checked. progress hears each step; delegate
     * hears the end (also kept in the request's completion error).
     */
    public void flashFirmware(TRDeviceFlashRequest request, TRFlashProgressDelegate progress, TRErrorDelegate delegate) {
        // Set before the checks, so even a refused request carries its delegate.
        request.errorDelegate = delegate;
        // A running request is refused before its inputs are checked, and without taking the
        // device.
        TRError refused = request.isRunning() ? TRError.invalidOperation("flashFirmware", "The request is running.") : request.validateInputs();
        if (refused == null && !deviceMonitor.acquire(request.device)) {
            refused = new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommandPending, "An operation is running on this device");
        }
        if (refused != null) {
            deliver(delegate, refused);
            return;
        }
        request.setRunning(true);
        request.startTime = System.currentTimeMillis();
        request.state = TRDeviceFlashRequest.State.Prepare;
        notifyFlash(request, progress);
        SessionManager2 manager = new SessionManager2(request.device, null);
        manager.request = request;
        TRBrokerSession.perform(request, manager, (session, finish) -> session.readConfig((error, config) -> {
            // The set is checked against the configuration the lock reports at the start of the
            // session. A read error or a mismatch ends the session before any image is sent.
            TRError invalid = error != null ? error : request.validateForBroker(config);
            if (invalid != null) {
                finish.onComplete(invalid, null);
                return;
            }
            request.imageProgress.clear();
            // Progress entries are rebuilt on every run, one per selected image, in selection
            // order.
            for (TRFirmwareImage image : request.getSelectedImages()) request.imageProgress.add(new TRFlashImageProgress(image));
            request.state = TRDeviceFlashRequest.State.FlashImages;
            notifyFlash(request, progress);
            flashImage(session, request, 0, progress, finish);
        }), (error, data) -> {
            deviceMonitor.release(request.device);
            // Every end passes through here, whether a refusal by the lock, an error or success.
            // The device is freed, the state becomes Finish, the error is stored and running is
            // cleared, all before the final progress notice and the delegate.
            request.state = TRDeviceFlashRequest.State.Finish;
            request.complete(error);
            request.setRunning(false);
            notifyFlash(request, progress);
            deliver(delegate, error);
        });
    }

    private void flashImage(TRBrokerSession session, TRDeviceFlashRequest request, int index, TRFlashProgressDelegate progress,
                            TRBrokerSession.DataCallback finish) {
        // The recursion ends here: once index reaches the image count, the session finishes
        // without error, and an empty list finishes at once.
        if (index >= request.imageProgress.size()) {
            finish.onComplete(null, null);
            return;
        }
        request.currentImageIndex = index;
        TRFlashImageProgress image = request.imageProgress.get(index);
        byte[] data = new byte[0];
        // The stored parts are joined in order into one array before the version is read and the
        // chunks are built.
        for (byte[] part : db.getFirmwareImageData(image.image)) data = ByteUtils2.concat(data, part);
        // Taken from the image bytes themselves, for comparison with what the lock reports after
        // restarting.
        int expectedVersion = LockProtocol.firmwareVersionOf(data);
        image.state = TRFlashImageProgress.State.Transmit;
        image.totalTimeMetric.reset(true);
        image.transmitTimeMetric.reset(true);
        notifyFlash(request, progress);
        // Chunks are sized from the session's MTU.
        session.sendFirmware(FirmwareHeader.buildChunks(data, session.connectionInfo.mtu), (sent, total) -> {
            // For example, with total 10, sent 4 gives 0.4, and sent 9 gives 0.9 and moves the
            // image to WaitForReboot.
            image.transmitProgress = sent / (float) total;
            if (sent == total - 1) {
                // The end message is answered once the lock has restarted with the image.
                image.transmitTimeMetric.endTime = System.currentTimeMillis();
                image.state = TRFlashImageProgress.State.WaitForReboot;
                image.rebootTimeMetric.reset(true);
            }
            notifyFlash(request, progress);
        }, (error, reply) -> {
            // An error while sending or at the reboot ends the whole flash; later images are not
            // tried.
            if (error != null) {
                finish.onComplete(error, null);
                return;
            }
            image.rebootTimeMetric.endTime = System.currentTimeMillis();
            image.state = TRFlashImageProgress.State.Verify;
            image.verifyTimeMetric.reset(true);
            notifyFlash(request, progress);
            session.readConfig((readError, config) -> {
                image.verifyTimeMetric.endTime = System.currentTimeMillis();
                // A version mismatch is reported as a communication failure. %04X prints both
                // versions as four hex digits, so 0x0304 prints as 0304.
                if (readError == null && config.getFirmwareVersion() != expectedVersion) {
                    readError = new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure, String.format(java.util.Locale.US,
                            "The lock reports firmware %04X after flashing %04X", config.getFirmwareVersion(), expectedVersion));
                }
                if (readError != null) {
                    finish.onComplete(readError, null);
                    return;
                }
                image.state = TRFlashImageProgress.State.Complete;
                image.totalTimeMetric.endTime = System.currentTimeMillis();
                notifyFlash(request, progress);
                // Each image starts only after the previous one is verified, inside the same
                // session.
                flashImage(session, request, index + 1, progress, finish);
            });
        });
    }

    private void notifyFlash(TRDeviceFlashRequest request, TRFlashProgressDelegate progress) {
        // Posts the request itself, not a copy, so the listener sees its state as it is when the
        // post runs.
        if (progress != null) mainHandler.post(() -> progress.onProgress(request));
    }

    /** Hears an install move to its next state. */
    public interface TRInstallProgressDelegate {
        void onStateChanged(TRDeviceInstallRequest request);
    }

    /**
     * Installs a lock for an owner: programs its configuration (ProgramBroker), reports it to the
     * server (TransferInventory), assigns it there to the owner and device name (AssignRoomOnServer),
     * downloads the permissions that follow (AssignModuleToProperty), confirms the assignment
     * (ConfirmAssignmentOnServer), opens it with the new permission (OpenLock) and records it as
     * installed (FinalizeInstall). The delegate hears the end; on an error the request keeps the
     * state it stopped in.
     */
    public void installDevice(TRDeviceInstallRequest request, TRInstallProgressDelegate progress, TRErrorDelegate delegate) {
        // The synchronized flag marks an install in progress, so a second call on the same request
        // is refused before validation.
        TRError refused = request.getSynchronizedFlag() ? TRError.invalidOperation("installDevice", "The install is running.") : request.validateInputs();
        if (refused == null && !deviceMonitor.acquire(request.device)) {
            refused = new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommandPending, "An operation is running on this device");
        }
        if (refused != null) {
            deliver(delegate, refused);
            return;
        }
        request.setSynchronizedFlag(true);
        // Every exit after the device is taken goes through end, which frees the device and clears
        // the flag before the delegate hears the result.
        TRErrorDelegate end = error -> {
            deviceMonitor.release(request.device);
            request.setSynchronizedFlag(false);
            deliver(delegate, error);
        };
        installState(request, TRDeviceInstallRequest.State.ProgramBroker, progress);
        SessionManager2 manager = new SessionManager2(request.device, null);
        manager.request = request;
        TRBrokerSession.perform(request, manager, (session, finish) -> session.writeConfig(request.createBrokerConfig(), (error, config) -> {
            request.configAfterProgram = config;
            // True only when the lock accepted the write.
            request.remoteProgrammed = error == null;
            finish.onComplete(error, null);
        }), (error, data) -> {
            if (error != null) {
                end.onComplete(error);
                return;
            }
            // The server steps wait on each post, so they run on the worker; the open then returns
            // to the main thread.
            worker.execute(() -> {
                TRError serverError = installOnServer(request, progress);
                mainHandler.post(() -> {
                    if (serverError != null) {
                        end.onComplete(serverError);
                        return;
                    }
                    installState(request, TRDeviceInstallRequest.State.OpenLock, progress);
                    request.openLockAttempted = true;
                    // A second session on the same manager opens the lock after the server steps
                    // have attached the new cookie to the device.
                    TRBrokerSession.perform(request, manager, (session, finish) -> session.sendOpen((openError, info) -> finish.onComplete(openError, null)),
                            (openError, nothing) -> {
                                if (openError == null) {
                                    installState(request, TRDeviceInstallRequest.State.FinalizeInstall, progress);
                                    TRDeviceRecord record = new TRDeviceRecord();
                                    // The stored record takes its serial and system code from the
                                    // config the lock reported after programming, not from the
                                    // request.
                                    record.serialNumber = request.configAfterProgram.getSerialNumber();
                                    record.systemCode = request.configAfterProgram.getSystemCode();
                                    record.ownerId = request.owner != null ? request.owner.getId() : null;
                                    record.deviceName = request.deviceName != null ? request.deviceName.getDeviceName() : null;
                                    record.timedAccessEnabled = request.configAfterProgram.isTimedAccessEnabled();
                                    // Nothing is stored when the open fails, and the request then
                                    // stays in OpenLock.
                                    db.addDeviceRecord(record);
                                }
                                end.onComplete(openError);
                            });
                });
            });
        });
    }

    /** The install's server steps, on the worker thread; the new permission is attached to the device. */
    private TRError installOnServer(TRDeviceInstallRequest request, TRInstallProgressDelegate progress) {
        TRServerClient client = new TRServerClient(db);
        // Set by the first session, which must have succeeded for this method to run.
        TRBrokerConfig config = request.configAfterProgram;
        JSONObject lock = new JSONObject();
        JsonUtils.put(lock, "SerialNumber", config.getSerialNumber());
        JsonUtils.put(lock, "SystemCode", config.getSystemCode());
        JsonUtils.put(lock, "Product", config.getProduct());
        JsonUtils.put(lock, "FirmwareVersion", config.getFirmwareVersion());
        installState(request, TRDeviceInstallRequest.State.TransferInventory, progress);
        TRError error = client.post("/inventory", lock);
        if (error != null) return error;
        request.inventoryTransferred = true;
        installState(request, TRDeviceInstallRequest.State.AssignRoomOnServer, progress);
        // Copied through text, so the owner and device name fields added below stay out of lock,
        // which is posted again unchanged for the confirmation.
        JSONObject assignment = JsonUtils.parseObject(lock.toString());
        if (request.owner != null) {
            JsonUtils.put(assignment, "OwnerSystemCode", request.owner.getSystemCode());
            JsonUtils.put(assignment, "OwnerName", request.owner.getName());
        }
        if (request.deviceName != null) JsonUtils.put(assignment, "DeviceName", request.deviceName.getDeviceName());
        JsonUtils.put(assignment, "ReplacementReason", request.replacementReason);
        error = client.post("/assignments", assignment);
        if (error != null) return error;
        installState(request, TRDeviceInstallRequest.State.AssignModuleToProperty, progress);
        error = client.syncCredentials();
        if (error != null) return error;
        request.permissionsDownloaded = db.getKeyCookieCount();
        TRCookie cookie = db.getKeyCookieBySerial(config.getSerialNumber());
        // A sync that brings no cookie for this serial stops the install before the confirmation.
        if (cookie == null) return new TRError(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, "No permission came for the lock");
        // applySession runs on the main thread, so the install's device is updated there rather
        // than on the worker.
        mainHandler.post(() -> request.device.applySession(request.device.getPeripheral(), cookie, null));
        installState(request, TRDeviceInstallRequest.State.ConfirmAssignmentOnServer, progress);
        return client.post("/assignments/confirm", lock);
    }

    private void installState(TRDeviceInstallRequest request, TRDeviceInstallRequest.State state, TRInstallProgressDelegate progress) {
        request.state = state;
        // The state is set at once on the calling thread; only the notice is posted.
        if (progress != null) mainHandler.post(() -> progress.onStateChanged(request));
    }

    /**
     * Sends the stored tracking records and pending debug logs to the server, a hundred at a time,
     * and deletes what the server took. The delegate hears the end.
     */
    public void uploadLogs(TRErrorDelegate delegate) {
        // Checked on the calling thread, so an unauthorized call never reaches the worker.
        if (!db.isAuthorized()) {
            deliver(delegate, new TRError(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, "Not authorized"));
            return;
        }
        worker.execute(() -> {
            TRServerClient client = new TRServerClient(db);
            TRError error = null;
            // Each pass fetches up to 100 records again after the last batch was deleted. For
            // example, 250 records are posted as 100, 100 and 50, and then an empty fetch ends the
            // loop. A failed post stops both loops and keeps that batch for the next upload.
            for (ArrayList<TRTrackingRecord> tracking = db.getTrackingRecords(100); error == null && !tracking.isEmpty(); tracking = db.getTrackingRecords(100)) {
                org.json.JSONArray records = new org.json.JSONArray();
                for (TRTrackingRecord record : tracking) records.put(record.toJson(false));
                // Each batch is sent as an object with one key, Records, holding the array.
                error = client.post("/tracking", new JSONObject(java.util.Collections.singletonMap("Records", records)));
                if (error == null) db.deleteTrackingRecordsInBatches(tracking);
            }
            // Debug logs are sent only after every tracking batch went through; an earlier error
            // skips this loop.
            for (ArrayList<TRDebugLogRecord> logs = db.getDebugLogsByUploadState(100); error == null && !logs.isEmpty(); logs = db.getDebugLogsByUploadState(100)) {
                org.json.JSONArray records = new org.json.JSONArray();
                for (TRDebugLogRecord record : logs) records.put(record.toJsonObject());
                error = client.post("/logs", new JSONObject(java.util.Collections.singletonMap("Records", records)));
                if (error == null) db.deleteDebugLogRecordsInBatches(logs);
            }
            deliver(delegate, error);
        });
    }

    /** A lock whose clock is not set refuses to open with this error. */
    boolean isRtcUpdateNeeded(TRError error) {
        // Only a time validation failure counts; a null error gives false.
        return error != null && error.getErrorCode() == TRFrameworkError.TRFrameworkErrorTimeValidationFailed;
    }

    /**
     * Reports a primary open: a lock that could not be reached is tried once more while retryAllowed;
     * otherwise the open is logged with its tracking and the delegate hears the result.
     */
    void finishPrimaryOpen(DKPrimaryOpenRequest request, SessionManager2 manager, DKPrimaryOpenDelegate delegate, TRError error,
                           TRDevice device, DKTracking tracking, ArrayList<DKTracking> trackings, boolean retryAllowed) {
        // A retry needs the device to be free again. If another operation holds it, the failure is
        // reported instead.
        if (retryAllowed && error != null && error.getErrorCode() == TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure
                && deviceMonitor.acquire(request.device)) {
            manager.reset();
            // The retry's callback gets retryAllowed false, so an open is tried at most twice.
            TRBrokerSession.primaryOpen(manager, request, new PrimaryOpenCallback(this, request, manager, delegate, false));
            return;
        }
        if (tracking != null) {
            // Logged only when the session produced tracking; the last argument is the number of
            // trackings as text, or null.
            db.logTrackingEvent("Open", error == null ? "Success" : "Failure", error == null ? TRDebugLogV1.Level.Info : TRDebugLogV1.Level.Error,
                    tracking.duration, tracking.serialNumber, error != null ? error.toString() : null,
                    trackings != null ? String.valueOf(trackings.size()) : null);
        }
        if (delegate != null) mainHandler.post(() -> delegate.onComplete(device, error));
    }

    /**
     * Imports a firmware file (a content or file Uri) as a firmware set for the product it is built
     * for (a lock's TRBrokerConfig.getProduct()); false when the file cannot be read or is shorter
     * than a firmware header.
     */
    public boolean importFirmwareSet(android.net.Uri uri, String product) {
        FirmwareSetRecord record = FirmwareSetRecord.importFromUri(context, uri);
        if (record == null) return false;
        // The product is the caller's value; the file's content is not checked against it here.
        record.setProduct(product);
        db.saveFirmwareSet(record);
        return true;
    }

    /** The stored firmware sets of a product (every set for null), to pick one for TRDeviceFlashRequest. */
    public ArrayList<TRFirmwareSet> getFirmwareSets(String product) {
        return db.getFirmwareSets(product);
    }

    /** The owners (sites) the last owner sync brought. */
    public ArrayList<TROwner> getOwners() {
        ArrayList<TROwner> owners = new ArrayList<>();
        // Builds fresh TROwner objects on every call.
        for (TROwnerRecord record : db.getOwnerRecords()) owners.add(new TROwner(record));
        return owners;
    }

    /** The names the owner gives its locks (TRBrokerConfig.setFromDeviceName, TRDeviceInstallRequest.requestWithDeviceName). */
    public ArrayList<TRDeviceName> getDeviceNames(TROwner owner) {
        return db.getDeviceNamesForOwner(owner);
    }

    /** Whether the phone holds a complete authorization from the server. */
    public boolean isAuthorized() {
        return db.isAuthorized();
    }

    /** Forgets the authorization, the phone keys and every credential; the server setting stays. */
    public void reset() {
        stopDiscovery();
        // Only these configuration keys are deleted, and only the three tables below are cleared.
        // Firmware sets and device records stay.
        for (String key : new String[]{"authorization_id", "encryption_key", "kpin_token", "kpin_token_iv", "phone_private_key",
                "phone_private_iv_key", "phone_public_key", "phone_public_iv_key", "sync_token", "sync_token_iv",
                "last_credential_sync_time"}) {
            db.deleteConfig(key);
        }
        db.clearTable("tr_cookie");
        db.clearTable("tr_cookie_meta_data");
        db.clearTable("dk_environment_key");
    }

    /** Authorizes the phone with the auth code (a new key pair, kept once the server accepts the code), then syncs its credentials. */
    public void authorize(final String authCode, final TRErrorDelegate delegate) {
        // syncActive is shared with syncCredentials, so authorize is refused while a sync runs,
        // and a sync is refused while authorize runs.
        if (!syncActive.compareAndSet(false, true)) {
            deliver(delegate, new TRError(TRFrameworkError.TRFrameworkErrorSyncActive, "A sync is already running"));
            return;
        }
        worker.execute(() -> {
            TRError error;
            try {
                // keys[0] is the private scalar and keys[1] the public point; only the public one
                // goes to the server.
                byte[][] keys = generatePhoneKeys();
                TRServerClient client = new TRServerClient(db);
                error = client.authorize(authCode, keys[1]);
                if (error == null) {
                    // The keys are stored only after the server accepts the code, so a rejected
                    // code leaves the old keys in place.
                    db.setPhonePrivateKey(keys[0]);
                    db.setPhonePublicKey(keys[1]);
                    error = client.syncCredentials();
                }
            } catch (Exception e) {
                // Any exception, whether from key generation or the server client, becomes an
                // Undefined error; a null message reads "null".
                error = new TRError(TRFrameworkError.TRFrameworkErrorUndefined, String.valueOf(e.getMessage()));
            } finally {
                // Cleared in finally, before the delegate is posted, so the delegate can start
                // another sync.
                syncActive.set(false);
            }
            deliver(delegate, error);
        });
    }

    /**
     * Syncs what the type names: the credentials (an automatic sync runs only when the last one is
     * older than the credential sync frequency; otherwise the delegate hears didPerformSync false),
     * or the owners and their device names.
     */
    public void syncCredentials(TRSyncType type, boolean autoSync, final TRSyncDelegate delegate) {
        if (!db.isAuthorized()) {
            deliverSync(delegate, false, new TRError(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated, "Not authorized"));
            return;
        }
        // The frequency is in minutes. A last sync at 1,000,000 ms and a frequency of 15 give
        // dueAt 1,900,000, so an automatic sync at 1,500,000 reports didPerformSync false with no
        // error.
        long dueAt = db.getLastCredentialSyncTime() + db.getCredentialSyncFrequency() * 60_000L;
        // Owner syncs and manual syncs skip the time check.
        if (autoSync && type != TRSyncType.TRSyncTypeOwners && System.currentTimeMillis() < dueAt) {
            deliverSync(delegate, false, null);
            return;
        }
        if (!syncActive.compareAndSet(false, true)) {
            deliverSync(delegate, false, new TRError(TRFrameworkError.TRFrameworkErrorSyncActive, "A sync is already running"));
            return;
        }
        worker.execute(() -> {
            TRError error;
            try {
                TRServerClient client = new TRServerClient(db);
                error = type == TRSyncType.TRSyncTypeOwners ? client.syncOwners() : client.syncCredentials();
            } finally {
                syncActive.set(false);
            }
            // didPerformSync is true exactly when the sync returned no error.
            deliverSync(delegate, error == null, error);
        });
    }

    /**
     * Scans for locks (peripherals advertising the A7FE service with an identity) and reports
     * them with the cookie the phone holds for each: by lock serial, else systemwide by system
     * code. Unless the database says otherwise, locks without a permission are left out.
     */
    public TRError startDiscovery(final TRDiscoveryRequest request, final TRDiscoveryListener listener) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // Returned directly, unlike the other outcomes in this class, which are delivered through
        // delegates.
        if (scanner == null) return new TRError(TRFrameworkError.TRFrameworkErrorBluetoothUnavailable, "Bluetooth is off");
        // A running scan is stopped first, so only one scan callback is registered at a time.
        stopDiscovery();
        // Both settings are read once per discovery; a change takes effect at the next start.
        final boolean filterByPermission = db.isDefaultFilterByPermission();
        final boolean logBeacons = db.getBeaconLoggingMode() == TRBeaconLoggingMode.On;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result.getScanRecord() == null) return;
                BeaconPeripheral peripheral = new BeaconPeripheral(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                // Results without a scan record or without an identity in the advertisement are
                // ignored.
                if (!peripheral.hasIdentity()) return;
                if (logBeacons) {
                    TRBeaconRecord beacon = new TRBeaconRecord();
                    beacon.timestamp = System.currentTimeMillis();
                    beacon.serialNumber = peripheral.getSourceId();
                    beacon.systemCode = peripheral.getSystemCode();
                    beacon.rssi = peripheral.getRssi();
                    beacon.advertisement = peripheral.getAdvertisementBytes();
                    db.addBeaconRecord(beacon);
                }
                // A systemwide cookie is looked up only when none exists for the serial. When
                // getCookiesBySystemCode54 returns several, the first is taken.
                TRCookie cookie = db.getKeyCookieBySerial(peripheral.getSourceId());
                if (cookie == null) {
                    ArrayList<TRCookie> systemwide = db.getCookiesBySystemCode54(peripheral.getSystemCode());
                    cookie = systemwide.isEmpty() ? null : systemwide.get(0);
                }
                // Without filtering, a lock with no cookie is listed with a null cookie.
                if (cookie == null && filterByPermission) return;
                ArrayList<TRDevice> devices;
                synchronized (discovered) {
                    TRDevice device = discovered.get(peripheral.getIdentifier());
                    // An existing device is updated in place, keeping the object the app already
                    // holds.
                    if (device == null) device = new TRDevice();
                    device.applySession(peripheral, cookie, request);
                    discovered.put(peripheral.getIdentifier(), device);
                    // The copy is made under the lock and sorted outside it, so the listener gets
                    // a list of its own.
                    devices = new ArrayList<>(discovered.values());
                }
                Collections.sort(devices, TRDevice.getRssiComparator(false));
                // Every scan result posts the whole sorted list, not only the lock that changed.
                mainHandler.post(() -> listener.onDevicesUpdated(devices));
            }
        };
        synchronized (discovered) {
            // Cleared before the new scan, so devices from an earlier discovery are not reported.
            discovered.clear();
        }
        // No filters are set, so every advertisement reaches the callback, which picks out locks
        // itself.
        scanner.startScan(null, new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        return null;
    }

    public synchronized void stopDiscovery() {
        if (scanCallback == null) return;
        BluetoothLeScanner scanner = scanner();
        // While paused, the scan is already stopped, so stopScan is called only when no pause is
        // active; the pause count is then reset.
        if (scanner != null && discoveryPauses == 0) scanner.stopScan(scanCallback);
        scanCallback = null;
        discoveryPauses = 0;
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    private int discoveryPauses;

    /** Stops the running discovery's scan while an operation asks for it (DKOperationRequest.pauseDiscovery); false when none runs. */
    synchronized boolean pauseDiscovery() {
        if (scanCallback == null) return false;
        BluetoothLeScanner scanner = scanner();
        // Only the first pause stops the scan, and later pauses just count; two operations pausing
        // leave the count at 2.
        if (discoveryPauses++ == 0 && scanner != null) scanner.stopScan(scanCallback);
        return true;
    }

    /** Scans again once the last operation that paused discovery has ended. */
    synchronized void resumeDiscovery() {
        // Only the resume that brings the count to 0 restarts the scan, and only if discovery was
        // not stopped meanwhile. A resume with no pause does nothing.
        if (discoveryPauses == 0 || --discoveryPauses > 0 || scanCallback == null) return;
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) scanner.startScan(null, new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
    }

    private void deliver(TRErrorDelegate delegate, TRError error) {
        // Delegates always run on the main thread, and a null delegate is skipped.
        if (delegate != null) mainHandler.post(() -> delegate.onComplete(error));
    }

    private void deliverSync(TRSyncDelegate delegate, boolean didPerformSync, TRError error) {
        if (delegate != null) mainHandler.post(() -> delegate.onComplete(didPerformSync, error));
    }

    /** A new secp256r1 key pair: the raw private scalar (32 bytes) and the public point X||Y (64 bytes). */
    private static byte[][] generatePhoneKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        ECPublicKey pub = (ECPublicKey) pair.getPublic();
        // The scalar and both coordinates are padded to 32 bytes each, giving arrays of 32 and 64
        // bytes.
        return new byte[][]{fixed32(((ECPrivateKey) pair.getPrivate()).getS()),
                ByteUtils2.concat(fixed32(pub.getW().getAffineX()), fixed32(pub.getW().getAffineY()))};
    }

    private static byte[] fixed32(BigInteger n) {
        // toByteArray is two's complement: a value with its top bit set gets a leading zero sign
        // byte (33 bytes), and a small value has fewer than 32 bytes.
        byte[] b = n.toByteArray(), out = new byte[32];
        int length = Math.min(b.length, 32);
        // Copies the last 32 bytes or fewer, right-aligned: a 33-byte array loses its leading sign
        // byte, and a 31-byte one gets one zero byte in front.
        System.arraycopy(b, b.length - length, out, 32 - length, length);
        return out;
    }
}
