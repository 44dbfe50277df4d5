/*
 * Persists owners in tr_owner_data and builds them from the server's owner sync. COLUMNS drives
 * both the live column list and the schema steps: each version-numbered helper hands
 * SqlSchemaUtils the table, COLUMNS and one version. Per COLUMNS, version 8 means logo and
 * last_logo_update, and version 12 means description. toContentValues and fillFromCursor map
 * fields by hand, so a new column needs a COLUMNS entry and a line in each of those methods.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/** An owner (site) the account holds keys for (table tr_owner_data); its photos are loaded on demand. */
class TROwnerRecord implements DatabaseRecord {
    /** {column, type, schema version that added it}. */
    private static final String[][] COLUMNS = {{"id", "INTEGER", "5"}, {"name", "TEXT", "5"},
            {"system_code", "TEXT", "5"}, {"logo", "BLOB", "8"}, {"last_logo_update", "INTEGER", "8"},
            {"description", "TEXT", "12"}};

    private Long id;
    private String name;
    /** Eight upper-case hex digits. */
    private String systemCode;
    private byte[] logo;
    private Long lastLogoUpdate;
    private String description;
    /**
     * Neither written by toContentValues nor read by fillFromCursor, so it holds only photos added
     * after loading.
     */
    ArrayList<TROwnerPhoto> photos = new ArrayList<>();

    static ArrayList<String> upgradeToV8Sql() { return SqlSchemaUtils.addColumnsSql("tr_owner_data", COLUMNS, 8); }
    static ArrayList<String> downgradeFromV8Sql() { return SqlSchemaUtils.dropColumnsSql("tr_owner_data", COLUMNS, 8); }
    static ArrayList<String> upgradeToV12Sql() { return SqlSchemaUtils.addColumnsSql("tr_owner_data", COLUMNS, 12); }
    static ArrayList<String> downgradeFromV12Sql() { return SqlSchemaUtils.dropColumnsSql("tr_owner_data", COLUMNS, 12); }

    /** An owner as the server's owner sync sends it: Id, Name, SystemCode (8 hex digits), Description. */
    static TROwnerRecord fromServerJson(org.json.JSONObject json) {
        // Logo, lastLogoUpdate and photos are absent from the server JSON and stay at their
        // defaults.
        TROwnerRecord r = new TROwnerRecord();
        r.id = JsonUtils.getLong(json, "Id", (Long) null);
        r.name = JsonUtils.getString(json, "Name");
        r.systemCode = JsonUtils.getString(json, "SystemCode");
        // Only description passes an explicit null default, so an owner sent without one gets
        // null.
        r.description = JsonUtils.getString(json, "Description", (String) null);
        return r;
    }

    @Override public String getTableName() { return "tr_owner_data"; }
    /**
     * Version 17 is passed for both the names and the definitions, so the two lists stay in step.
     */
    @Override public String[] getColumnNames() { return SqlSchemaUtils.toColumnNames(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    @Override public String[] getColumnDefinitions() { return SqlSchemaUtils.toColumnDefinitions(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    /**
     * The id is the server's Id rather than one generated locally, and getWhereArgs addresses the
     * row by it.
     */
    @Override public String getPrimaryKey() { return "id"; }
    @Override public String getWhereClause() { return "id = ?"; }
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(id)}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putLong(cv, "id", id);
        ContentValuesHelper.putString(cv, "name", name);
        ContentValuesHelper.putString(cv, "system_code", systemCode);
        ContentValuesHelper.putBytes(cv, "logo", logo);
        ContentValuesHelper.putLong(cv, "last_logo_update", lastLogoUpdate);
        ContentValuesHelper.putString(cv, "description", description);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        id = CursorFields.getLong(c, "id");
        name = CursorFields.getString(c, "name");
        systemCode = CursorFields.getString(c, "system_code");
        logo = CursorFields.getBlob(c, "logo");
        lastLogoUpdate = CursorFields.getLong(c, "last_logo_update");
        description = CursorFields.getString(c, "description");
    }

    Long getId() { return id; }
    void setId(Long id) { this.id = id; }
    String getName() { return name; }
    void setName(String name) { this.name = name; }
    String getSystemCode() { return systemCode; }
    void setSystemCode(String systemCode) { this.systemCode = systemCode; }
    byte[] getLogo() { return logo; }
    String getDescription() { return description; }
}
