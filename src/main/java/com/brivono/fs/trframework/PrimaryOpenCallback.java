/*
 * Handles the result of a primary open on a broker session. It first releases the device from the
 * framework's device monitor. It then either starts a clock update, whose callback retries the
 * open, or hands the result straight to the framework's finish step.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

class PrimaryOpenCallback implements TRBrokerSession.PrimaryOpenListener {
    final TRFramework framework;
    final DKPrimaryOpenRequest request;
    final TRFramework.DKPrimaryOpenDelegate delegate;
    final SessionManager2 sessionManager;
    final boolean retryAllowed;

    PrimaryOpenCallback(TRFramework framework, DKPrimaryOpenRequest request, SessionManager2 sessionManager, TRFramework.DKPrimaryOpenDelegate delegate, boolean retryAllowed) {
        this.framework = framework;
        this.request = request;
        this.sessionManager = sessionManager;
        this.delegate = delegate;
        this.retryAllowed = retryAllowed;
    }

    @Override
    public void onPrimaryOpenComplete(TRDevice device, TRError error, DKTracking tracking, ArrayList<DKTracking> trackings) {

        framework.deviceMonitor.release(device);

        // Update the clock first and retry the open when the error calls for it
        if (this.request.updateRtc && this.framework.isRtcUpdateNeeded(error)) {
            TRBrokerSession.updateRtc(this.sessionManager, new RtcUpdateCallback(this, tracking, trackings));
        } else {
            // Passes the session manager's device, not the device this callback received, together
            // with the trackings from this attempt.
            this.framework.finishPrimaryOpen(this.request, this.sessionManager, this.delegate, error, this.sessionManager.device, tracking, trackings, this.retryAllowed);
        }
    }
}
