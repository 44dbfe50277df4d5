/*
 * Callbacks for a session starting, or failing with an error code.
 */
package com.brivono.fs.trframework;

/** Hears module sessions start and fail (see TRFramework.setFrameworkListener). */
interface FrameworkListener {
    void onSessionStarted(TRBrokerSession session);

    void onSessionFailed(TRBrokerSession session, int errorCode);
}
