/*
 * Singleton AvailabilityTracker for beacon scanning that turns each availability change into an
 * ApplicationEvent carrying the attributes it is given.
 */
package co.ralbevio.mobile.push.sdk.beacons;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.event.ApplicationEvent;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.util.AvailabilityTracker;

import java.util.Date;
import java.util.List;

/** Reports whether iBeacon scanning is available. */
public class BeaconsAvailabilityTracker extends AvailabilityTracker {
    public static final BeaconsAvailabilityTracker INSTANCE = new BeaconsAvailabilityTracker();

    private BeaconsAvailabilityTracker() {
        super("beacons", false);
    }

    @Override
    protected Event generateEvent(boolean available, List<Attribute> attributes) {
        // The event name records the new state: true gives iBeaconsEnabled and false gives
        // iBeaconsDisabled, each stamped with the current time.
        return new ApplicationEvent(available ? "iBeaconsEnabled" : "iBeaconsDisabled", new Date(), attributes);
    }
}
