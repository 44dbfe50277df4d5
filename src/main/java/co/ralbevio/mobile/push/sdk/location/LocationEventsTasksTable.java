/*
 * Names the table that holds queued location events; storage comes from TasksTable.
 */
package co.ralbevio.mobile.push.sdk.location;

import co.ralbevio.mobile.push.sdk.queue.TasksTable;

public class LocationEventsTasksTable extends TasksTable {
    public static final String TABLE_NAME = "location_events_tasks";

    public LocationEventsTasksTable() {
        super(TABLE_NAME);
    }
}
