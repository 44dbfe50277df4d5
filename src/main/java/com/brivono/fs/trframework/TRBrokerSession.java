/*
 * Drives one lock session as a chain of asynchronous steps. connect arms a connect timeout and
 * hands a listener to the target; discoverServices and finishConnect bring the link up, and
 * finishConnect calls onConnected, which perform wires to authenticate. Every command goes through
 * exchange, which allows one command in flight, arms the message timeout, sends the frame in
 * MTU-sized packets and waits for onPacket or the timeout to call complete. Both failures and
 * requested disconnects end in endSession, which drops the session key, removes the session from
 * InternalSessionFactory, fails any pending command and then calls onFailed and onEnded.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A session with one lock over its GATT link (LockProtocol): connect (with retries), service
 * discovery, authorization in ECC mode with the user's code, then sealed commands. The session's
 * steps run on the main thread. Sessions are found through InternalSessionFactory; deviceSession
 * (the same record as connectionInfo) holds what the lock reported.
 */
class TRBrokerSession {
    interface ConnectionCallback {
        void onComplete();
    }

    /**
     * error is null on success; for sealed commands the response is the already unsealed payload.
     */
    interface DataCallback {
        void onComplete(TRError error, byte[] response);
    }

    interface ResponseCallback {
        void onComplete(TRError error, ConnectionInfo deviceResponse);
    }

    interface SessionHandler {
        void handle(TRBrokerSession session);
    }

    interface FailureHandler {
        void handle(TRBrokerSession session, int errorCode);
    }

    interface PrimaryOpenListener {
        void onPrimaryOpenComplete(TRDevice device, TRError error, DKTracking tracking, ArrayList<DKTracking> trackings);
    }

    interface RtcUpdateListener {
        void onRtcUpdateComplete(TRDevice device, TRError error);
    }

    /** One step run inside an authorized session; it ends by calling finish once. */
    interface Operation {
        void run(TRBrokerSession session, DataCallback finish);
    }

    /**
     * The peripheral that receives every connect, GATT and write call of this session.
     */
    final BeaconPeripheral target;
    private final TRDevice device;
    /**
     * Advanced step by step; its code is compared numerically in isReconnectAllowed and
     * endSession, so the order of SessionState2 codes matters.
     */
    SessionState2 state = SessionState2.None;
    final ConnectionInfo connectionInfo = new ConnectionInfo();
    /** The name TRBrokerConfig reads the session record under. */
    final ConnectionInfo deviceSession = connectionInfo;
    /**
     * Set by perform and cleared only by endSession; a perform on a session that is still in use
     * is refused with SessionInUse.
     */
    volatile boolean inUse;
    /**
     * Set by disconnect to mark an end that was asked for: computeExitCode then returns 0,
     * reconnecting is refused and endSession does not count an early end as a connection failure.
     */
    volatile boolean interrupted;
    /**
     * Cleared by begin and at the start of each exchange.
     */
    volatile boolean commandCompleted;
    SessionHandler onConnected;
    SessionHandler onAuthenticated;
    /**
     * Receives the failure code from endSession once the link is down.
     */
    FailureHandler onFailed;
    /** Runs once when the link is down after the session ended. */
    Runnable onEnded;

    /**
     * Timeouts are posted to the main looper, so they run on the same thread as the session's
     * steps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionStartRequest startRequest;
    /**
     * Collects incoming packets until add returns a complete frame.
     */
    private final LockProtocol.Reader reader = new LockProtocol.Reader();
    /**
     * Callback of the one command in flight, or null. exchange only accepts a new command when
     * this is null, and complete does nothing when it is null, so a late answer or timeout is
     * dropped.
     */
    private DataCallback pending;
    /**
     * Whether the answer to the pending command must be unsealed with the session key.
     */
    private boolean pendingSealed;
    /**
     * The single scheduled timeout; connect and exchange share it, so scheduling a new one cancels
     * the previous one.
     */
    private Runnable timeout;
    /**
     * 0 means no failure. Only the first code is kept; begin clears it and endSession consumes it.
     */
    private int failureCode;
    /**
     * Set only after the lock accepts AUTHORIZE and cleared by endSession; sealed exchanges are
     * refused while it is null.
     */
    private byte[] sessionKey;
    private byte[] nonce;

    TRBrokerSession(BeaconPeripheral target, TRDevice device) {
        this.target = target;
        this.device = device;
    }

    TRDevice getDevice() {
        return device;
    }

    /**
     * With no arguments the format is logged as it stands, so a message containing % needs no
     * escaping; with arguments it is formatted in Locale.US.
     */
    static void log(String method, String format, Object... args) {
        Log2.debug(TRBrokerSession.class, method, args.length == 0 ? format : String.format(Locale.US, format, args));
    }

    /** Prepares the session record for a new run; a session already connected keeps its state. */
    void begin() {
        interrupted = false;
        failureCode = 0;
        commandCompleted = false;
        // Metrics are created only once, so connect retries and packet counts accumulate over
        // reconnects of the same session.
        if (connectionInfo.metrics == null) connectionInfo.startMetrics();
        // Fills in a manager only when none is set; perform assigns its own manager before calling
        // begin, so that one is kept.
        if (connectionInfo.sessionManager == null) connectionInfo.sessionManager = new SessionManager2(device, null);
    }

    void connect(SessionStartRequest request) {
        startRequest = request;
        // reconnect calls this again with the same request, so every attempt gets a fresh timer
        // and timeout.
        state = SessionState2.Connecting;
        connectionInfo.metrics.connectTimer.reset(true);
        // If the timeout fires, fail records a connection failure and disconnects. A
        // connectTimeout of 0 or less arms nothing.
        schedule(request.connectTimeout, () -> fail(TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure.code));
        target.connect(request.context, new PeripheralConnectionListener(this, request.postConnectDelay, request.connectTimeout));
    }

    /** Service discovery, then notifications and the MTU the request asks for; then the callback. */
    static void discoverServices(TRBrokerSession session, boolean enableNotifications, ConnectionCallback callback) {
        session.state = SessionState2.ServiceDiscovery;
        session.target.discoverServices(error -> {
            if (error != null) {
                // The error is stored in the session record before failing, so it stays available
                // after the session ends.
                session.connectionInfo.serviceDiscoveryError = error;
                session.fail(TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure.code);
                return;
            }
            // Without notifications no MTU is requested, and the callback runs at once.
            if (!enableNotifications) {
                callback.onComplete();
                return;
            }
            session.state = SessionState2.CharNotificationSetup;
            // Every notification is passed to onPacket, which is the only way command answers
            // arrive.
            session.target.enableNotifications(session::onPacket, notifyError -> {
                if (notifyError != null) {
                    session.connectionInfo.characteristicNotifyError = notifyError;
                    session.fail(TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure.code);
                    return;
                }
                // The request's desiredMtuSize is used when present; without a request or a size,
                // the framework default is asked for.
                Integer mtu = session.startRequest.request != null ? session.startRequest.request.desiredMtuSize : null;
                // The MTU result is ignored: an MTU error still completes the callback, and the
                // MTU actually in use is read later in finishConnect.
                session.target.requestMtu(mtu != null ? mtu : DKFrameworkConfig.defaultMtuSize(), mtuError -> callback.onComplete());
            });
        });
    }

    /** The link is ready, unless setting it up took longer than the connect timeout. */
    static void finishConnect(TRBrokerSession session, long connectTimeout) {
        // The connect timeout is cancelled first, so it cannot fire after the link is ready.
        session.cancelTimeout();
        // A link that came up late still fails. For example, with a 10000 ms timeout and a
        // measured 10500 ms it ends as a connection failure; a timeout of 0 turns the check off.
        if (connectTimeout > 0 && session.connectionInfo.metrics.connectTimer.getDuration() > connectTimeout) {
            session.fail(TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure.code);
            return;
        }
        session.state = SessionState2.Connected;
        // The negotiated MTU is read here, after requestMtu has completed.
        session.connectionInfo.mtu = session.target.getMtu();
        session.connectionInfo.metrics.connectTimer.endTime = System.currentTimeMillis();
        DKOperationRequest request = session.startRequest.request;
        // The connection mode is recorded only when requestConnectionPriority returns true.
        if (request != null && request.desiredConnectionMode != null && session.target.requestConnectionPriority(request.desiredConnectionMode.value)) {
            session.connectionInfo.connectionMode = request.desiredConnectionMode.value;
        }
        if (session.onConnected != null) session.onConnected.handle(session);
    }

    /**
     * HELLO gives the lock's public key and nonce; AUTHORIZE sends the stored identity, configuration
     * and the device's signed permission with the code encrypted under the session key.
     */
    void authenticate(DKOperationRequest request) {
        // Both exchanges go unsealed because the session key does not exist yet; a sealed exchange
        // would be refused.
        state = SessionState2.Authenticating;
        exchange(LockProtocol.CMD_HELLO, null, false, (error, hello) -> {
            // Bytes 0 to 63 are the lock's public key and the next NONCE_LENGTH bytes are its
            // nonce; a shorter or missing reply fails as a communication failure.
            if (error != null || hello == null || hello.length < 64 + LockProtocol.NONCE_LENGTH) {
                fail(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure.code);
                return;
            }
            TRCoreDatabase db = TRCoreDatabase.getInstance();
            byte[] lockKey = ByteUtils2.subArray(hello, 0, 64);
            byte[] lockNonce = ByteUtils2.subArray(hello, 64, LockProtocol.NONCE_LENGTH);
            // A null key, or an authorization that cannot be built, fails as
            // AuthorizationInvalidated.
            byte[] key = LockProtocol.sessionKey(db.getPhonePrivateKey(), lockKey, lockNonce);
            byte[] command = key != null ? buildAuthorization(db, request, key, lockNonce) : null;
            if (command == null) {
                fail(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated.code);
                return;
            }
            exchange(LockProtocol.CMD_AUTHORIZE, command, false, (authError, reply) -> {
                if (authError != null) {
                    // A rejected AUTHORIZE ends the session with the lock's own error code.
                    fail(authError.getCode());
                    return;
                }
                // Key and nonce are kept only after the lock accepts the authorization; from here
                // sealed commands are allowed.
                sessionKey = key;
                nonce = lockNonce;
                state = SessionState2.Authenticated;
                if (onAuthenticated != null) onAuthenticated.handle(this);
            });
        });
    }

    /**
     * Returns null when the device has no cookie, the cookie is not a signed key authorization, a
     * stored credential does not parse, or the access code is not a number; authenticate treats
     * null as an invalidated authorization.
     */
    private byte[] buildAuthorization(TRCoreDatabase db, DKOperationRequest request, byte[] key, byte[] lockNonce) {
        TRCookie cookie = device.getCookie();
        Object permission = cookie != null ? CredentialFactory.parse(cookie) : null;
        if (!(permission instanceof NextGenCredential.KeyAuthorizationCredentialWithSignature)) return null;
        try {
            // The clock adjustment is the default zone's current offset in seconds, for example
            // UTC+2 gives 7200000 / 1000 = 7200. The user's code is encrypted with the session key
            // and the lock's nonce.
            NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.Builder command = NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.newBuilder()
                    .setAuthorization((NextGenCredential.KeyAuthorizationCredentialWithSignature) permission)
                    .setClockAjustment(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000)
                    .setEncryptedPINByKUserDeviceSecretKeyMethodECB(ByteString.copyFrom(
                            CryptoUtils.encrypt(key, lockNonce, request.authentication.getCode().getBytes("UTF-8"))));
            // Identity and configuration are optional; a missing one is simply left out of the
            // command.
            byte[] identity = db.getCookieDataByCredentialType(NextGenCredential.CredentialType.KeyIdentity);
            if (identity != null) command.setIdentity(NextGenCredential.KeyIdentityCredential.parseFrom(identity));
            byte[] configuration = db.getCookieDataByCredentialType(NextGenCredential.CredentialType.KeyConfiguration);
            if (configuration != null) command.setConfiguration(NextGenCredential.KeyConfigurationCredential.parseFrom(configuration));
            // The access code is sent as an integer, so "0042" becomes 42, and a non-numeric code
            // makes the whole authorization null.
            if (request.authentication.hasAccessCode()) command.setAccessCode(Integer.parseInt(request.authentication.getAccessCode()));
            return command.build().toByteArray();
        } catch (InvalidProtocolBufferException | java.io.UnsupportedEncodingException | NumberFormatException e) {
            return null;
        }
    }

    /** The session is ready for commands. */
    void activate() {
        // Restarts the communication timer; perform calls this just before running the operation.
        connectionInfo.metrics.commTimer.reset(true);
    }

    void sendCommand(byte[] data, DataCallback callback) {
        // Sealed with the session key, so it needs an authenticated session.
        exchange(LockProtocol.CMD_HOST, data, true, callback);
    }

    void sendRawCommand(byte[] data, DataCallback callback) {
        // Unsealed, so it does not depend on authorization.
        exchange(LockProtocol.CMD_RAW, data, false, callback);
    }

    /** Opens the lock; the reply's summary goes into the session record and the device. */
    void sendOpen(ResponseCallback callback) {
        // The start time is taken before sending, so the tracked duration covers the whole round
        // trip.
        long start = System.currentTimeMillis();
        exchange(LockProtocol.CMD_OPEN, null, true, (error, summary) -> {
            // lastCommand and the tracking are recorded even when the open failed.
            connectionInfo.lastCommand = LockProtocol.CMD_OPEN;
            DKTracking tracking = track(LockProtocol.CMD_OPEN, start, error);
            if (error == null) {
                // On success the summary updates the session record first, and the device is then
                // updated from that record; the time event uses the tracked duration.
                LockProtocol.applySummary(summary, connectionInfo);
                device.applySummary(connectionInfo);
                TRCoreDatabase db = TRCoreDatabase.getInstance();
                if (db != null) db.trackTimeEvent(connectionInfo, tracking.duration);
            }
            callback.onComplete(error, connectionInfo);
        });
    }

    /** Records an operation's tracking in the session record. */
    private DKTracking track(int command, long start, TRError error) {
        // exitCode is 0 on success and the error's code otherwise. The tracking becomes the
        // record's latest and is also added to its list.
        DKTracking tracking = new DKTracking();
        tracking.type = command;
        tracking.serialNumber = target.getSourceId();
        tracking.timestamp = start;
        tracking.duration = System.currentTimeMillis() - start;
        tracking.exitCode = error != null ? error.getCode() : 0;
        connectionInfo.tracking = tracking;
        connectionInfo.addTracking(tracking);
        return tracking;
    }

    /** A secondary open: like sendOpen, recorded by the lock as such. */
    void sendSecondaryOpen(ResponseCallback callback) {
        long start = System.currentTimeMillis();
        // Unlike sendOpen, no time event is written to the database.
        exchange(LockProtocol.CMD_SECONDARY_OPEN, null, true, (error, summary) -> {
            connectionInfo.lastCommand = LockProtocol.CMD_SECONDARY_OPEN;
            track(LockProtocol.CMD_SECONDARY_OPEN, start, error);
            if (error == null) {
                LockProtocol.applySummary(summary, connectionInfo);
                device.applySummary(connectionInfo);
            }
            callback.onComplete(error, connectionInfo);
        });
    }

    /** The lock's configuration: its summary (identity, battery, firmware) and the settings it was last written. */
    void readConfig(ConfigCallback callback) {
        // configFrom runs only on success; on error the callback gets a null config.
        exchange(LockProtocol.CMD_READ_CONFIG, null, true, (error, reply) -> callback.onComplete(error, error == null ? configFrom(reply) : null));
    }

    /** Writes the settings of the config; the lock answers with its configuration after the write. */
    void writeConfig(TRBrokerConfig config, ConfigCallback callback) {
        // The settings are sent as the UTF-8 JSON text of the config.
        byte[] settings = config.toJsonObject().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        exchange(LockProtocol.CMD_WRITE_CONFIG, settings, true, (error, reply) -> callback.onComplete(error, error == null ? configFrom(reply) : null));
    }

    interface ConfigCallback {
        void onComplete(TRError error, TRBrokerConfig config);
    }

    /**
     * The reply also goes to applySummary. Bytes after the first 24 are read as UTF-8 settings
     * JSON, so a null reply or one of 24 bytes or fewer gives a config filled only from the
     * session record, device and session.
     */
    private TRBrokerConfig configFrom(byte[] reply) {
        LockProtocol.applySummary(reply, connectionInfo);
        TRBrokerConfig config = new TRBrokerConfig();
        if (reply != null && reply.length > 24) {
            org.json.JSONObject settings = JsonUtils.parseObject(new String(reply, 24, reply.length - 24, java.nio.charset.StandardCharsets.UTF_8));
            if (settings != null) config.fillFromJson(settings);
        }
        // These are applied after the JSON, so where they set the same field, their value is the
        // one that remains.
        config.setFromSessionResponse(connectionInfo);
        config.setFromDevice(device);
        config.setFromSession(this);
        return config;
    }

    interface ChunkProgress {
        void onChunkSent(int sent, int total);
    }

    /** Sends firmware chunks one after the other; the lock's answer to the last is handed on. */
    void sendFirmware(java.util.List<byte[]> chunks, ChunkProgress progress, DataCallback callback) {
        sendChunk(chunks, 0, progress, callback);
    }

    /**
     * Each chunk is sent only after the lock answered the previous one, because exchange allows
     * one command at a time. The first error stops the upload and is passed on. With 3 chunks,
     * progress reports 1/3, 2/3 and 3/3, and the third answer goes to callback. chunks must not be
     * empty, since index 0 is read unconditionally.
     */
    private void sendChunk(java.util.List<byte[]> chunks, int index, ChunkProgress progress, DataCallback callback) {
        exchange(LockProtocol.CMD_FLASH, chunks.get(index), true, (error, reply) -> {
            if (error == null) progress.onChunkSent(index + 1, chunks.size());
            if (error != null || index + 1 == chunks.size()) {
                callback.onComplete(error, reply);
            } else {
                sendChunk(chunks, index + 1, progress, callback);
            }
        });
    }

    void readAuditLog(DataCallback callback) {
        exchange(LockProtocol.CMD_READ_AUDIT, null, true, (error, reply) -> {
            // On success each audit record from the reply is appended to the session record, which
            // is where primaryOpen reads them.
            if (error == null) for (DKAuditLogRecord record : LockProtocol.auditRecords(reply)) connectionInfo.addAuditLogRecord(record);
            callback.onComplete(error, reply);
        });
    }

    void writeRtc(Long rtcValue, ResponseCallback callback) {
        // A null value writes the phone's current time in milliseconds, encoded as a 64-bit value.
        long time = rtcValue != null ? rtcValue : System.currentTimeMillis();
        exchange(LockProtocol.CMD_WRITE_RTC, LockProtocol.uint64(time), true, (error, reply) -> {
            connectionInfo.lastCommand = LockProtocol.CMD_WRITE_RTC;
            callback.onComplete(error, connectionInfo);
        });
    }

    /** Sends one command and hands on the lock's answer (its payload, unsealed), or an error. */
    void exchange(int command, byte[] payload, boolean sealed, DataCallback callback) {
        // Only one command may be in flight; a second one gets CommandPending at once and the
        // first is left untouched.
        if (pending != null) {
            callback.onComplete(new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommandPending, "A command is pending"), null);
            return;
        }
        // Sealed commands need the session key that authenticate sets.
        if (sealed && sessionKey == null) {
            callback.onComplete(TRError.invalidOperation("sendCommand", "Session is not authenticated."), null);
            return;
        }
        // pending is set before writing, so an answer that arrives during the write is matched to
        // this callback.
        pending = callback;
        pendingSealed = sealed;
        commandCompleted = false;
        byte[] body = sealed ? LockProtocol.seal(sessionKey, nonce, payload) : payload;
        // Replaces any earlier timeout; when it fires, complete gives the pending callback a
        // communication failure and any later answer is dropped.
        schedule(startRequest.messageTimeout, () -> complete(new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure, "The lock did not answer"), null));
        // Counts one per exchange, even though the frame may be split into several packets.
        connectionInfo.metrics.txTotalPackets++;
        // The frame is cut into packets sized by the current MTU. Only write errors act here;
        // success waits for onPacket.
        target.write(LockProtocol.packets(LockProtocol.frame(command, 0, body), target.getMtu()), error -> {
            if (error != null) complete(new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure, error.toString()), null);
        });
    }

    private void onPacket(byte[] packet) {
        // Every packet is counted, including ones that do not finish a frame or arrive with
        // nothing pending.
        connectionInfo.metrics.rxTotalPackets++;
        byte[] frame = reader.add(packet);
        if (frame == null || pending == null) return;
        // The frame's status becomes the error. The payload is unsealed only for a successful
        // sealed command, and a payload that cannot be unsealed becomes a communication failure.
        TRError error = LockProtocol.error(LockProtocol.status(frame));
        byte[] payload = LockProtocol.payload(frame);
        if (error == null && pendingSealed) {
            payload = LockProtocol.unseal(sessionKey, nonce, payload);
            if (payload == null) error = new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure, "Unreadable answer");
        }
        complete(error, payload);
    }

    private void complete(TRError error, byte[] payload) {
        // pending is cleared before the callback runs, so the callback can start the next
        // exchange, and a timeout, a late answer and endSession complete a command at most once.
        DataCallback callback = pending;
        if (callback == null) return;
        pending = null;
        cancelTimeout();
        callback.onComplete(error, payload);
    }

    /** Ends the session with an error code: onFailed hears it once the link is down. */
    void fail(int code) {
        // Only the first code is kept, so a timeout that follows an error does not replace it.
        if (failureCode == 0) failureCode = code;
        cancelTimeout();
        disconnect();
    }

    void disconnect() {
        interrupted = true;
        // If the link is already down or was never up, the session ends here; otherwise it waits
        // in Disconnecting for the target to drop the link.
        if (state == SessionState2.Disconnected || state == SessionState2.None) {
            endSession(this, "disconnect");
            return;
        }
        state = SessionState2.Disconnecting;
        target.disconnect();
    }

    void abortConnection() {
        // Records UserCancelled unless a failure is already set; unlike disconnect it leaves
        // interrupted false, so the end still counts as a failure.
        if (failureCode == 0) failureCode = TRFrameworkError.TRFrameworkErrorUserCancelled.code;
        state = SessionState2.ClosingConnection;
        target.disconnect();
    }

    /** 0 for a session that ended as asked; else the failure code, or the state the link was lost in. */
    static int computeExitCode(TRBrokerSession session, ConnectionInfo info) {
        // Checked in order: the failure code, then 0 for an end that was asked for, then the
        // link's disconnect status, else the code of the state it stopped in. A link lost during
        // ServiceDiscovery with no disconnect error gives ServiceDiscovery's code.
        if (session.failureCode != 0) return session.failureCode;
        if (session.interrupted) return 0;
        return info.disconnectError != null ? info.disconnectError.status : session.state.code;
    }

    /** A link lost while connecting is tried again, up to the connect attempts. */
    static boolean isReconnectAllowed(TRBrokerSession session, String caller) {
        // Retries count from 0. With connectAttempts 3, reconnects happen at connectRetries 0 and
        // 1 but not at 2 (2 + 1 < 3 is false), giving three attempts in all.
        boolean allowed = !session.interrupted && session.startRequest != null && session.state.code < SessionState2.Connected.code
                && session.connectionInfo.metrics.connectRetries + 1 < session.startRequest.connectAttempts;
        log(caller, "reconnect allowed: %s", allowed);
        return allowed;
    }

    static void reconnect(TRBrokerSession session, String caller) {
        log(caller, "reconnecting");
        // The retry is counted and earlier errors archived before connecting again, so the attempt
        // limit holds across retries.
        session.connectionInfo.metrics.connectRetries++;
        session.connectionInfo.archiveErrors();
        session.connect(session.startRequest);
    }

    /** The link is down: the session is released and its waiters hear how it ended. */
    static void endSession(TRBrokerSession session, String caller) {
        log(caller, "session ended in %s", session.state);
        session.cancelTimeout();
        // Computed before state is overwritten: a link lost unasked before authorization counts as
        // a connection failure even without a failure code.
        boolean lostEarly = !session.interrupted && session.state.code < SessionState2.Authenticated.code;
        session.state = SessionState2.Disconnected;
        session.inUse = false;
        // Clearing the key makes later sealed exchanges on this object fail until it authorizes
        // again.
        session.sessionKey = null;
        InternalSessionFactory.remove(session);
        TRCoreDatabase db = TRCoreDatabase.getInstance();
        // A session that ended with an exit code leaves a tracking record.
        if (db != null) db.createTrackingRecord(session.connectionInfo);
        // A command still pending gets a lost-link error; with nothing pending this does nothing.
        session.complete(new TRError(TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure, "The link to the lock was lost"), null);
        int code = session.failureCode != 0 ? session.failureCode : lostEarly ? TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure.code : 0;
        // failureCode and onEnded are cleared before the callbacks run, so onEnded runs only once
        // and a session reused from a callback starts clean.
        session.failureCode = 0;
        Runnable ended = session.onEnded;
        session.onEnded = null;
        // onFailed runs before onEnded; in perform both reach the same once-only callback, so a
        // failure reported here takes precedence over the operation's result.
        if (code != 0 && session.onFailed != null) session.onFailed.handle(session, code);
        if (ended != null) ended.run();
    }

    /**
     * Connects to the request's device, authorizes, runs the operation and disconnects; done hears
     * the operation's result (or the session's failure) once, after the link is down.
     */
    static void perform(DKOperationRequest request, SessionManager2 manager, Operation operation, DataCallback done) {
        TRFramework framework = TRFramework.sharedInstance();
        TRBrokerSession session = InternalSessionFactory.create(request.device.getPeripheral(), request);
        // A session that is still in use is refused without touching it.
        if (session.inUse) {
            done.onComplete(TRError.fromCode(TRFrameworkError.TRFrameworkErrorSessionInUse.code), null);
            return;
        }
        session.inUse = true;
        session.connectionInfo.sessionManager = manager;
        manager.sessionState = session.state.code;
        // Discovery is resumed later only if this call actually paused it.
        boolean paused = request.shouldPauseDiscovery() && framework.pauseDiscovery();
        final boolean[] reported = {false};
        // Guards done: onFailed and onEnded can both fire, but done hears only the first, and
        // discovery resumes only once.
        DataCallback once = (error, data) -> {
            if (reported[0]) return;
            reported[0] = true;
            manager.sessionState = session.state.code;
            if (paused) framework.resumeDiscovery();
            done.onComplete(error, data);
        };
        // Chain: connected leads to authenticate, authenticated leads to activate and the
        // operation; the operation's result is held in onEnded and delivered only after the
        // disconnect finishes.
        session.onConnected = s -> s.authenticate(request);
        session.onFailed = (s, code) -> once.onComplete(TRError.forSessionFailure(code), null);
        session.onAuthenticated = s -> {
            s.activate();
            operation.run(s, (error, data) -> {
                s.onEnded = () -> once.onComplete(error, data);
                s.disconnect();
            });
        };
        // begin runs after the hooks and manager are in place, and the start request takes the
        // state code as it is at that moment.
        session.begin();
        SessionStartRequest start = framework.createSessionStartRequest();
        start.device = request.device;
        start.request = request;
        start.stateCode = session.state.code;
        session.connect(start);
    }

    /** Opens the lock in a session of its own. */
    static void primaryOpen(SessionManager2 manager, DKPrimaryOpenRequest request, PrimaryOpenListener listener) {
        // Holds the session so the final listener can read its trackings after the session has
        // ended; it stays empty if the operation never ran.
        TRBrokerSession[] used = new TRBrokerSession[1];
        perform(request, manager, (session, finish) -> {
            used[0] = session;
            session.sendOpen((error, info) -> {
                TRCoreDatabase db = TRCoreDatabase.getInstance();
                int backReads = db != null ? db.getNumBackReads() : 0;
                // Back reads happen only for a successful open with shouldDoBackreads set and a
                // positive configured count.
                if (error != null || !request.shouldDoBackreads || backReads <= 0) {
                    finish.onComplete(error, null);
                    return;
                }
                // Back reads: the lock's latest audit entries join the open's trackings.
                session.readAuditLog((readError, log) -> {
                    // The read error is ignored and the open still succeeds. Only the last
                    // backReads records become trackings; with 10 records and backReads 3, records
                    // 7, 8 and 9 (counting from 0) are added.
                    ArrayList<DKAuditLogRecord> records = info.auditLogRecords != null ? info.auditLogRecords : new ArrayList<>();
                    for (DKAuditLogRecord record : records.subList(Math.max(0, records.size() - backReads), records.size())) {
                        DKTracking tracking = new DKTracking();
                        tracking.type = record.eventCode;
                        tracking.serialNumber = session.target.getSourceId();
                        tracking.timestamp = record.timestamp;
                        info.addTracking(tracking);
                    }
                    finish.onComplete(null, null);
                });
            });
        }, (error, data) -> {
            ConnectionInfo info = used[0] != null ? used[0].connectionInfo : null;
            // If the operation never ran, the listener gets null for both the tracking and the
            // trackings.
            listener.onPrimaryOpenComplete(manager.device, error, info != null ? info.tracking : null, info != null ? info.trackings : null);
        });
    }

    /** Sets the lock's clock to the phone's time in a session of its own. */
    static void updateRtc(SessionManager2 manager, RtcUpdateListener listener) {
        // Uses the manager's stored request and passes the phone's current time explicitly.
        perform(manager.request, manager, (session, finish) -> session.writeRtc(System.currentTimeMillis(), (error, info) -> finish.onComplete(error, null)),
                (error, data) -> listener.onRtcUpdateComplete(manager.device, error));
    }

    private void schedule(long delay, Runnable action) {
        // The previous timeout is always cancelled first, so at most one is armed; a delay of 0 or
        // less only clears it.
        cancelTimeout();
        if (delay <= 0) return;
        timeout = action;
        handler.postDelayed(action, delay);
    }

    private void cancelTimeout() {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
    }
}
