/*
 * Database type mapping for Date columns, stored as epoch milliseconds in an integer column. Null
 * maps to null both ways, and 1000 ms reads back as one second after the epoch.
 */
package co.ralbevio.mobile.push.sdk.util.db;

import java.util.Date;

/** Stores a Date column as epoch milliseconds. */
public class DateTypeTemplate implements DatabaseHelper.TypeTemplate<Date, Long> {
    @Override
    public Date fromDbValue(Long dbValue) {
        return dbValue == null ? null : new Date(dbValue);
    }

    @Override
    public Long toDbValue(Date value) {
        return value == null ? null : value.getTime();
    }

    @Override
    public String getColumnType() {
        return DatabaseHelper.COLUMN_TYPE_INTEGER;
    }
}
