/*
 * Handles connection events for one broker session's peripheral. A successful connect is abandoned
 * if the shared session.interrupted flag is set, either at once or after the optional post-connect
 * pause. Otherwise it starts service discovery with a ResumeAfterConnectCallback, which later
 * finishes the connect using connectTimeout. A disconnect stores the reason, exit code and metrics
 * on session.connectionInfo, then either reconnects or ends the session.
 */
package com.brivono.fs.trframework;

///////////////////////////////////////////////////////////////////////////////////////////////////////
///
/// The connection listener
///
///////////////////////////////////////////////////////////////////////////////////////////////////
class PeripheralConnectionListener implements PeripheralListener {

    /**
     * The session whose interrupted flag, state and connectionInfo this listener reads and
     * updates; ResumeAfterConnectCallback reaches it through this field.
     */
    final TRBrokerSession session;
    /**
     * Length of the pause after a connect; zero or a negative value skips the pause and its second
     * interruption check.
     */
    final long postConnectDelay;
    /**
     * Not used while connecting here; the callback passes it to TRBrokerSession.finishConnect once
     * discovery completes.
     */
    final long connectTimeout;

    PeripheralConnectionListener(TRBrokerSession session, long postConnectDelay, long connectTimeout) {
        this.session = session;
        this.postConnectDelay = postConnectDelay;
        this.connectTimeout = connectTimeout;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    ///
    /// Peripheral Event Listeners
    ///
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onConnected(UUPeripheral peripheral) {
        // Checked before any pause or discovery, so an interrupted session goes no further than
        // abortConnection.
        if (session.interrupted) {
            TRBrokerSession.log("onConnected", "Session has been interrupted, aborting connection");
            session.abortConnection();
            return;
        }

        if (postConnectDelay > 0) {
            TRBrokerSession.log("onConnected", "Sleeping for " + postConnectDelay + " after a successful connect.");
            // The sleep blocks the calling thread, so the interruption flag can change meanwhile
            // and is checked again below.
            ThreadUtils.sleep("onServicesDiscovered", postConnectDelay);

            // After sleeping, make sure we are not interrupted
            if (session.interrupted) {
                TRBrokerSession.log("onConnected", "Session has been interrupted after post connect sleep, aborting connection");
                session.abortConnection();
                return;
            }
        }

        // Passing this listener lets the callback reach both the session and connectTimeout when
        // discovery completes.
        TRBrokerSession.discoverServices(session, true, new ResumeAfterConnectCallback(this));
    }

    @Override
    public void onDisconnected(UUPeripheral peripheral, ConnectionError reason) {
        TRBrokerSession.log("doStartSession.onDisconnected",
                "Peripheral %s was disconnected, error: %s, currentState: %s",
                peripheral.getIdentifier(), TRUtil.describeError(reason), session.state);

        // The reason is stored before the exit code is computed from the same connectionInfo, and
        // the disconnect is counted in the metrics before any reconnect is chosen.
        session.connectionInfo.disconnectError = reason;
        session.connectionInfo.exitCode = TRBrokerSession.computeExitCode(session, session.connectionInfo);
        session.connectionInfo.metrics.recordDisconnect();

        // A reconnect is tried only when the session allows it; in every other case the session is
        // ended.
        if (TRBrokerSession.isReconnectAllowed(session, "doStartSession.onDisconnected")) {
            TRBrokerSession.reconnect(session, "doStartSession.onDisconnected");
        } else {
            TRBrokerSession.endSession(session, "doStartSession.onDisconnected");
        }
    }
}
