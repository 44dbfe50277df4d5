/*
 * Persists an installed lock as a tr_device_entity row holding its serial number, system code,
 * owner, device name, and the timed access flag added in schema 15. installDevice fills the
 * package-visible fields and stores the record. The timedAccessRecords list is not part of the
 * row: toContentValues and fillFromCursor leave it untouched.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/** A lock installed for an owner (table tr_device_entity), with its timed-access slots. */
class TRDeviceRecord implements DatabaseRecord {
    /** {column, type, schema version that added it}. */
    private static final String[][] COLUMNS = {{"row_id", "INTEGER PRIMARY KEY AUTOINCREMENT", "10"},
            {"serial_number", "INTEGER", "10"}, {"system_code", "INTEGER", "10"}, {"owner_id", "INTEGER", "10"},
            {"device_name", "TEXT", "10"}, {"timed_access_enabled", "INTEGER", "15"}};

    private Long rowId;
    Long serialNumber;
    Long systemCode;
    Long ownerId;
    String deviceName;
    Boolean timedAccessEnabled;
    /**
     * Kept in memory only; the row's methods neither write nor read it.
     */
    final ArrayList<TimedAccessRecord> timedAccessRecords = new ArrayList<>();

    /** Schema 15 adds timed access: the slot table and the device's flag. */
    static ArrayList<String> upgradeToV15Sql() {
        // Returns one list of statements: the version-15 columns of COLUMNS first, then the
        // creation of TimedAccessRecord's table.
        ArrayList<String> lines = SqlSchemaUtils.addColumnsSql("tr_device_entity", COLUMNS, 15);
        lines.add(SqlSchemaUtils.createTableSql(new TimedAccessRecord()));
        return lines;
    }

    static ArrayList<String> downgradeFromV15Sql() {
        ArrayList<String> lines = SqlSchemaUtils.dropColumnsSql("tr_device_entity", COLUMNS, 15);
        // Drops the table by its literal name, dk_timed_access. This name must match the table the
        // upgrade creates for the downgrade to undo it.
        lines.add(SqlSchemaUtils.dropTableSql("dk_timed_access"));
        return lines;
    }

    @Override public String getTableName() { return "tr_device_entity"; }
    /**
     * 17 is higher than the highest version in COLUMNS (15).
     */
    @Override public String[] getColumnNames() { return SqlSchemaUtils.toColumnNames(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    @Override public String[] getColumnDefinitions() { return SqlSchemaUtils.toColumnDefinitions(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    @Override public String getPrimaryKey() { return null; }
    @Override public String getWhereClause() { return "row_id = ?"; }
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(rowId)}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putLong(cv, "row_id", rowId);
        ContentValuesHelper.putLong(cv, "serial_number", serialNumber);
        ContentValuesHelper.putLong(cv, "system_code", systemCode);
        ContentValuesHelper.putLong(cv, "owner_id", ownerId);
        ContentValuesHelper.putString(cv, "device_name", deviceName);
        ContentValuesHelper.put(cv, "timed_access_enabled", timedAccessEnabled);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        rowId = CursorFields.getLong(c, "row_id");
        serialNumber = CursorFields.getLong(c, "serial_number");
        systemCode = CursorFields.getLong(c, "system_code");
        ownerId = CursorFields.getLong(c, "owner_id");
        deviceName = CursorFields.getString(c, "device_name");
        Integer enabled = CursorFields.getInteger(c, "timed_access_enabled");
        // A null column stays null; any non-zero value is true.
        timedAccessEnabled = enabled != null ? enabled != 0 : null;
    }

    Long getRowId() { return rowId; }
}
