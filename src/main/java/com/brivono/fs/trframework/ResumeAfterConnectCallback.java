/*
 * Completion step for service discovery started by PeripheralConnectionListener.onConnected. It
 * aborts the connection if the session was interrupted during discovery, and otherwise finishes
 * the connect using the listener's connectTimeout.
 */
package com.brivono.fs.trframework;

class ResumeAfterConnectCallback implements TRBrokerSession.ConnectionCallback {

    final PeripheralConnectionListener listener;

    ResumeAfterConnectCallback(PeripheralConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        // The third interruption check in the connect path, covering the time spent in service
        // discovery.
        if (listener.session.interrupted) {
            TRBrokerSession.log("onConnected", "Session has been interrupted after setting up connection, aborting connection");
            listener.session.abortConnection();
            return;
        }

        TRBrokerSession.finishConnect(listener.session, listener.connectTimeout);
    }
}
