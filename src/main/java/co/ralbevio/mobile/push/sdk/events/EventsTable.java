/*
 * Names the table behind the events queue; the queue behavior itself comes from TasksTable under
 * that name.
 */
package co.ralbevio.mobile.push.sdk.events;

import co.ralbevio.mobile.push.sdk.queue.TasksTable;

/** The queue of events waiting to be sent, one event JSON per row. */
public class EventsTable extends TasksTable {
    public static final String TABLE_NAME = "events";

    public EventsTable() {
        super(TABLE_NAME);
    }
}
