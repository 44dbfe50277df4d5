/*
 * Plain immutable-reference value that EventsClient and QueueEventsClient send and that
 * EventBroadcastHandler.onEventsSend hands back to the app.
 */
package co.ralbevio.mobile.push.sdk.api.event;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;

import java.util.Date;
import java.util.List;

/**
 * An event reported to the server: type, name, time and attributes.
 */
public class Event {
    private final String type;
    private final String name;
    /**
     * The Date and the attribute list are kept by reference, so later changes by the caller show
     * up in the event.
     */
    private final Date timestamp;
    private final List<Attribute> attributes;
    /**
     * Null when the event is not tied to a message, as in ApplicationEvent.
     */
    private final String attribution;
    private final String mailingId;

    public Event(String type, String name, Date timestamp, List<Attribute> attributes, String attribution, String mailingId) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.attributes = attributes;
        this.attribution = attribution;
        this.mailingId = mailingId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public String getAttribution() {
        return attribution;
    }

    public String getMailingId() {
        return mailingId;
    }

    @Override
    public String toString() {
        // Leaves out attribution and mailing id.
        return "Event{" + type + "/" + name + " at " + timestamp + ", " + attributes + "}";
    }
}
