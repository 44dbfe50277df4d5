/*
 * Job form of the registration queue: QueueJob sends every queue call to the one
 * RegistrationIntentService that this job instance holds.
 */
package co.ralbevio.mobile.push.sdk.registration;

import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;
import co.ralbevio.mobile.push.sdk.wi.QueueJob;

/** Runs the head of the registration queue through RegistrationIntentService. */
public class RegistrationJob extends QueueJob {
    private final RegistrationIntentService listener = new RegistrationIntentService();

    @Override
    protected QueueAlarmListener getListener() {
        return listener;
    }
}
