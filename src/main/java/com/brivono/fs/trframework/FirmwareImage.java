/*
 * Holds one firmware image in three forms: a row of tr_firmware_image, an element of a firmware
 * set's Images JSON, and the decoded file bytes. COLUMNS is the one list of columns; the column
 * names and definitions, toContentValues and the schema 15 upgrade and downgrade SQL are all
 * derived from it. fillFromJson sets neither ownerId nor firmwareSetGuid, so those keep whatever
 * the record held before.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** One firmware file of a firmware set: table tr_firmware_image, or an entry of a set's "Images" JSON. */
class FirmwareImage implements DatabaseRecord, JsonModel {
    /**
     * Each entry is name, SQL type and the schema version, as text, at which the column appears;
     * only firmware_set_guid is at 15. toContentValues pairs values with entries by position, so a
     * new column goes here and into its values array at the same index.
     */
    private static final String[][] COLUMNS = {{"firmware_image_id", "INTEGER", "10"}, {"firmware_set_id", "INTEGER", "10"},
            {"component_index", "INTEGER", "10"}, {"owner_id", "INTEGER", "10"}, {"modified_by", "TEXT", "10"},
            {"modified_date", "INTEGER", "10"}, {"product_name", "TEXT", "10"}, {"version", "TEXT", "10"},
            {"version_major", "INTEGER", "10"}, {"version_minor", "INTEGER", "10"}, {"data_type", "TEXT", "10"},
            {"data", "TEXT", "10"}, {"firmware_set_guid", "TEXT", "15"}};

    private Long imageId;
    private Long firmwareSetId;
    /**
     * Package-visible, unlike the other fields, and part of the row's identity in getWhereClause;
     * no JSON key and no setter here assigns it.
     */
    String firmwareSetGuid;
    private Integer componentIndex;
    private Long ownerId;
    private String modifiedBy;
    private Long modifiedDate;
    private String productName;
    private String version;
    private Integer versionMajor;
    private Integer versionMinor;
    private String dataType;
    /** The whole firmware file as Base64 text. */
    private String data;

    /** SQL that adds the set guid column (schema 15). */
    static ArrayList<String> upgradeToV15Sql() {
        // Passes the whole table and 15, so the SQL covers the columns that appear at that
        // version.
        return SqlSchemaUtils.addColumnsSql("tr_firmware_image", COLUMNS, 15);
    }

    /** SQL that rebuilds the table without the set guid column. */
    static ArrayList<String> downgradeFromV15Sql() {
        // Also gets the whole table, so the rebuilt table keeps every column from before 15.
        return SqlSchemaUtils.dropColumnsSql("tr_firmware_image", COLUMNS, 15);
    }

    @Override
    public String getTableName() {
        return "tr_firmware_image";
    }

    @Override
    public String[] getColumnDefinitions() {
        // Names and definitions both come from the same columnsAt pick for schema 17, which keeps
        // the two arrays aligned index by index.
        return SqlSchemaUtils.toColumnDefinitions(SqlSchemaUtils.columnsAt(COLUMNS, 17));
    }

    @Override
    public String[] getColumnNames() {
        return SqlSchemaUtils.toColumnNames(SqlSchemaUtils.columnsAt(COLUMNS, 17));
    }

    @Override
    public String getPrimaryKey() {
        // Null means no single key column: rows are found by image id and set guid together
        // through getWhereClause.
        return null;
    }

    @Override
    public String getWhereClause() {
        // IS in place of = makes a NULL guid argument match a NULL column, which = never does in
        // SQLite.
        return "firmware_image_id = ? AND firmware_set_guid IS ?";
    }

    @Override
    public String[] getWhereArgs() {
        // Both arguments are built from the current fields, so imageId and firmwareSetGuid must be
        // set before the record is used to find its row.
        return new String[]{String.valueOf(imageId), firmwareSetGuid};
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Values follow COLUMNS order: index 0 is imageId, 11 is data, 12 is firmwareSetGuid; all
        // 13 are written every time, null ones as NULL through ContentValuesHelper.put.
        Object[] values = {imageId, firmwareSetId, componentIndex, ownerId, modifiedBy, modifiedDate, productName,
                version, versionMajor, versionMinor, dataType, data, firmwareSetGuid};
        for (int i = 0; i < COLUMNS.length; i++) ContentValuesHelper.put(cv, COLUMNS[i][0], values[i]);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor cursor) {
        imageId = CursorFields.getLong(cursor, "firmware_image_id");
        firmwareSetId = CursorFields.getLong(cursor, "firmware_set_id");
        // A column missing from the cursor, such as the guid in a table from before schema 15,
        // reads as null.
        firmwareSetGuid = CursorFields.getString(cursor, "firmware_set_guid");
        componentIndex = CursorFields.getInteger(cursor, "component_index");
        ownerId = CursorFields.getLong(cursor, "owner_id");
        modifiedBy = CursorFields.getString(cursor, "modified_by");
        modifiedDate = CursorFields.getLong(cursor, "modified_date");
        productName = CursorFields.getString(cursor, "product_name");
        version = CursorFields.getString(cursor, "version");
        versionMajor = CursorFields.getInteger(cursor, "version_major");
        versionMinor = CursorFields.getInteger(cursor, "version_minor");
        dataType = CursorFields.getString(cursor, "data_type");
        data = CursorFields.getString(cursor, "data");
    }

    @Override
    public void fillFromJson(JSONObject jo) {
        // The (Long) cast picks which getLong overload the null default binds to.
        imageId = JsonUtils.getLong(jo, "FirmwareImage_ID", (Long) null);
        firmwareSetId = JsonUtils.getLong(jo, "FirmwareSet_ID", (Long) null);
        componentIndex = JsonUtils.getInteger(jo, "ComponentIndex");
        modifiedBy = JsonUtils.getString(jo, "ModifiedBy");
        modifiedDate = JsonUtils.safeGetDate(jo, "ModifiedDate");
        productName = JsonUtils.getString(jo, "ProductName");
        version = JsonUtils.getString(jo, "Version");
        versionMajor = JsonUtils.getInteger(jo, "VersionMajor");
        versionMinor = JsonUtils.getInteger(jo, "VersionMinor");
        dataType = JsonUtils.getString(jo, "DataType");
        data = JsonUtils.getString(jo, "Data");
    }

    /** The decoded firmware file (one element), or nothing when no data is held. */
    Collection<byte[]> getData() {
        // Decodes on every call, so each call gets new bytes; Base64.DEFAULT accepts line breaks
        // in the text, and text that is not Base64 makes decode throw IllegalArgumentException,
        // which is not caught here.
        return data != null ? Collections.singletonList(Base64.decode(data, Base64.DEFAULT)) : Collections.emptyList();
    }

    Long getImageId() { return imageId; }
    /**
     * A null index reads as 0, which ComponentType.fromIndex maps to MainFirmware.
     */
    int getComponentIndex() { return componentIndex != null ? componentIndex : 0; }
    /**
     * A missing version number reads as 0, so an image with neither part set reports 0.0.
     */
    int getMajor() { return versionMajor != null ? versionMajor : 0; }
    int getMinor() { return versionMinor != null ? versionMinor : 0; }
    String getVersion() { return version; }
    String getProductName() { return productName; }

    void setImageId(Long imageId) { this.imageId = imageId; }
    void setFirmwareSetId(Long firmwareSetId) { this.firmwareSetId = firmwareSetId; }
    void setComponentIndex(Integer componentIndex) { this.componentIndex = componentIndex; }
    void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
    void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }
    void setModifiedDate(Long modifiedDate) { this.modifiedDate = modifiedDate; }
    void setProductName(String productName) { this.productName = productName; }
    void setVersion(String version) { this.version = version; }
    void setVersionMajor(Integer versionMajor) { this.versionMajor = versionMajor; }
    void setVersionMinor(Integer versionMinor) { this.versionMinor = versionMinor; }
    void setDataType(String dataType) { this.dataType = dataType; }
    void setData(String data) { this.data = data; }
}
