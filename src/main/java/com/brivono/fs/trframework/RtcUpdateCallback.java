/*
 * Continues a primary open after a clock update. On success it clears the request's updateRtc flag
 * and runs the open again through the framework. On failure it finishes the open with the update
 * error and the trackings kept from the first attempt.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

class RtcUpdateCallback implements TRBrokerSession.RtcUpdateListener {
    final DKTracking tracking;
    final ArrayList trackings;
    final PrimaryOpenCallback outer;

    RtcUpdateCallback(PrimaryOpenCallback outer, DKTracking tracking, ArrayList trackings) {
        this.outer = outer;
        this.tracking = tracking;
        this.trackings = trackings;
    }

    @Override
    public void onRtcUpdateComplete(TRDevice device, TRError error) {
        if (error == null) {
            Log2.debug(this.getClass(), "requestOpen", "\n\n\n Attempting Open after RTC Update \n\n\n");
            // PrimaryOpenCallback only starts a clock update while this flag is set, so a retried
            // open that fails the same way goes to finishPrimaryOpen instead of updating again.
            this.outer.request.updateRtc = false;
            this.outer.framework.primaryOpen(this.outer.request, this.outer.delegate);
        } else {
            this.outer.framework.finishPrimaryOpen(this.outer.request, this.outer.sessionManager, this.outer.delegate, error, device, this.tracking, this.trackings, this.outer.retryAllowed);
        }
    }
}
