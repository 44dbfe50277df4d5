/*
 * Names the database table that holds the queued registration calls; RegistrationTasksQueue passes
 * the same name.
 */
package co.ralbevio.mobile.push.sdk.registration;

import co.ralbevio.mobile.push.sdk.queue.TasksTable;

public class RegistrationTasksTable extends TasksTable {
    public static final String TABLE_NAME = "registration_tasks";

    public RegistrationTasksTable() {
        super(TABLE_NAME);
    }
}
