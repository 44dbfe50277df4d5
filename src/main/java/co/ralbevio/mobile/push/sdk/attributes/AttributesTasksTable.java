/*
 * Declares the table that stores queued attribute tasks; TABLE_NAME is also what
 * AttributesQueueManager opens.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import co.ralbevio.mobile.push.sdk.queue.TasksTable;

public class AttributesTasksTable extends TasksTable {
    public static final String TABLE_NAME = "attributes_tasks";

    public AttributesTasksTable() {
        super(TABLE_NAME);
    }
}
