/*
 * Maps a timed-access slot to a dk_timed_access row and back. Each slot carries its device_row_id
 * link, a start and end in minutes, and a day mask.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/** One timed-access slot of a device entity (table dk_timed_access, schema 15). */
class TimedAccessRecord implements DatabaseRecord {
    /**
     * Null for a slot not yet read from the database. The column is AUTOINCREMENT, and
     * getWhereArgs addresses the row by this id.
     */
    private Long id;
    Long deviceRowId;
    Integer timeSlot;
    Integer startMinutes;
    Integer endMinutes;
    /** Days of the week, bit 0 = Monday. */
    Integer days;

    @Override public String getTableName() { return "dk_timed_access"; }
    @Override public String[] getColumnNames() { return new String[]{"id", "device_row_id", "time_slot", "start_minutes", "end_minutes", "days"}; }
    @Override public String[] getColumnTypes() { return new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER"}; }
    /**
     * No key name is reported; rows are addressed through the where clause on id.
     */
    @Override public String getPrimaryKey() { return null; }
    @Override public String getWhereClause() { return "id = ?"; }
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(id)}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putLong(cv, "id", id);
        ContentValuesHelper.putLong(cv, "device_row_id", deviceRowId);
        ContentValuesHelper.putInteger(cv, "time_slot", timeSlot);
        ContentValuesHelper.putInteger(cv, "start_minutes", startMinutes);
        ContentValuesHelper.putInteger(cv, "end_minutes", endMinutes);
        // This is the weekday mask as stored: Monday to Friday is bits 0 to 4, value 31, and
        // Saturday alone is bit 5, value 32.
        ContentValuesHelper.putInteger(cv, "days", days);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        id = CursorFields.getLong(c, "id");
        deviceRowId = CursorFields.getLong(c, "device_row_id");
        timeSlot = CursorFields.getInteger(c, "time_slot");
        startMinutes = CursorFields.getInteger(c, "start_minutes");
        endMinutes = CursorFields.getInteger(c, "end_minutes");
        days = CursorFields.getInteger(c, "days");
    }
}
