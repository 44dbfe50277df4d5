/*
 * Singleton AvailabilityTracker for location that turns an availability change into an application
 * event.
 */
package co.ralbevio.mobile.push.sdk.location;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.event.ApplicationEvent;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.util.AvailabilityTracker;

import java.util.Date;
import java.util.List;

/** Reports whether location services are available. */
public class LocationAvailabilityTracker extends AvailabilityTracker {
    /**
     * The only instance; the constructor is private.
     */
    public static final LocationAvailabilityTracker INSTANCE = new LocationAvailabilityTracker();

    private LocationAvailabilityTracker() {
        super("location", false);
    }

    @Override
    protected Event generateEvent(boolean available, List<Attribute> attributes) {
        // Availability picks the event name, locationEnabled or locationDisabled, and the event is
        // stamped with the current time.
        return new ApplicationEvent(available ? "locationEnabled" : "locationDisabled", new Date(), attributes);
    }
}
