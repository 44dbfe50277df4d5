/*
 * Maps one tr_beacon row to fields and back. It builds the column list and the v15 upgrade and
 * downgrade SQL from the versioned COLUMNS table.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/** One logged lock advertisement (table tr_beacon). */
class TRBeaconRecord implements DatabaseRecord {
    /** {column, type, schema version that added it}. */
    private static final String[][] COLUMNS = {{"id", "INTEGER PRIMARY KEY AUTOINCREMENT", "11"},
            {"timestamp", "INTEGER", "11"}, {"serial_number", "INTEGER", "11"}, {"rssi", "INTEGER", "11"},
            {"advertisement", "BLOB", "11"}, {"system_code", "INTEGER", "15"}};

    private Long id;
    Long timestamp;
    Long serialNumber;
    Integer rssi;
    byte[] advertisement;
    Long systemCode;

    static ArrayList<String> upgradeToV15Sql() { return SqlSchemaUtils.addColumnsSql("tr_beacon", COLUMNS, 15); }
    static ArrayList<String> downgradeFromV15Sql() { return SqlSchemaUtils.dropColumnsSql("tr_beacon", COLUMNS, 15); }

    @Override public String getTableName() { return "tr_beacon"; }
    /**
     * Columns are taken at schema version 17, at or above every version listed (11 and 15), so all
     * six columns are named and defined.
     */
    @Override public String[] getColumnNames() { return SqlSchemaUtils.toColumnNames(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    @Override public String[] getColumnDefinitions() { return SqlSchemaUtils.toColumnDefinitions(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    /**
     * No primary key name is given; rows are matched by id through getWhereClause and getWhereArgs
     * instead.
     */
    @Override public String getPrimaryKey() { return null; }
    @Override public String getWhereClause() { return "id = ?"; }
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(id)}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // id is written along with the data fields, so the values carry the row's own key.
        ContentValuesHelper.putLong(cv, "id", id);
        ContentValuesHelper.putLong(cv, "timestamp", timestamp);
        ContentValuesHelper.putLong(cv, "serial_number", serialNumber);
        ContentValuesHelper.putInteger(cv, "rssi", rssi);
        ContentValuesHelper.putBytes(cv, "advertisement", advertisement);
        ContentValuesHelper.putLong(cv, "system_code", systemCode);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        // Every field is read by column name, so the cursor's column order does not matter.
        id = CursorFields.getLong(c, "id");
        timestamp = CursorFields.getLong(c, "timestamp");
        serialNumber = CursorFields.getLong(c, "serial_number");
        rssi = CursorFields.getInteger(c, "rssi");
        advertisement = CursorFields.getBlob(c, "advertisement");
        systemCode = CursorFields.getLong(c, "system_code");
    }

    Long getId() { return id; }
}
