package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Firmware set stored in tr_firmware_set; schema 2 adds source, guid and an autoincrement id row
 * key.
 */
class FirmwareSetRecord implements DatabaseRecord, JsonModel  {
    private Long rowId;
    private Long firmwareSetId;

    private Long ownerId;
    private String description;
    private String guid;
    private String modifiedBy;
    private String product;
    private String source;
    private String version;
    private Long modifiedDate;

    private final ArrayList<FirmwareImage> images = new ArrayList<>();

    /**
     * Obtains the column definition for the table.
     *
     * @param schemaVersion The table upgrade schema version.
     */
    private static Map<String, String> columnDefinitions(int schemaVersion) {
        LinkedHashMap<String, String> retVal = new LinkedHashMap<>();

        if (schemaVersion >= 1) {
            retVal.put("firmware_set_id", "INTEGER(8)");
            retVal.put("desc", "TEXT");
            retVal.put("modified_date", "INTEGER(8)");
            retVal.put("modified_by", "TEXT");
            retVal.put("product", "TEXT");
            retVal.put("version", "TEXT");
            retVal.put("owner_id", "INTEGER(8)");
        }

        if (schemaVersion >= 2) {
            retVal.put("source", "TEXT");
            retVal.put("guid", "TEXT");
            // The row id becomes the key from schema 2 on, replacing firmware_set_id used by
            // schema 1.
            retVal.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        }

        return retVal;
    }

    /**
     * Obtains the column names for the given schema version.
     *
     * @param schemaVersion The table upgrade schema version.
     */
    private static String[] createTableSql(int schemaVersion) {
        return SqlSchemaUtils.toColumnNames(columnDefinitions(schemaVersion));
    }

    static ArrayList<String> upgradeToV15Sql() {
        ArrayList<String> commands = new ArrayList<>();

        // 1) Rename existing to secondary
        // 2) Create new table
        // 3) Copy data from secondary to new
        // 4) Drop secondary

        commands.add(SqlSchemaUtils.renameTable("tr_firmware_set", "tr_firmware_set_old_v1"));
        // Only schema-1 column names are copied, so source and guid start null and id is assigned
        // by the new table.
        commands.add(SqlSchemaUtils.createTableFromColumnsSql("tr_firmware_set", columnDefinitions(2), null));
        commands.add(SqlSchemaUtils.copyTable("tr_firmware_set_old_v1", "tr_firmware_set", createTableSql(1)));
        commands.add(SqlSchemaUtils.dropTableSql("tr_firmware_set_old_v1"));

        return commands;
    }

    static ArrayList<String> downgradeFromV15Sql() {
        ArrayList<String> commands = new ArrayList<>();

        // 1) Rename existing to secondary
        // 2) Create new table
        // 3) Copy data from secondary to new
        // 4) Drop secondary

        commands.add(SqlSchemaUtils.renameTable("tr_firmware_set", "tr_firmware_set_old_v2"));
        // Rebuilds the table with schema-1 columns only, dropping source, guid and id; copying
        // uses schema-1 names so no copied column is missing.
        commands.add(SqlSchemaUtils.createTableFromColumnsSql("tr_firmware_set", columnDefinitions(1), null));
        commands.add(SqlSchemaUtils.copyTable("tr_firmware_set_old_v2", "tr_firmware_set", createTableSql(1)));
        commands.add(SqlSchemaUtils.dropTableSql("tr_firmware_set_old_v2"));

        return commands;
    }

    /**
     * Obtains the schema version of the table.
     *
     * @return The schema version of the table information.
     */
    @SuppressWarnings("ConstantConditions")
    public final int schemaVersion() {
        return  2;
    }

    /**
     * Obtains the name of the database table that the object represents.
     *
     * @return The table name.
     */
    @Override
    public final String getTableName() {
        return "tr_firmware_set";
    }

    /**
     * Obtains the column names required to create the table.
     *
     * @return The column names.
     */
    @Override
    public String[] getColumnNames() {
        return createTableSql(2);
    }

    /**
     * Fills the fields for the object with values from the cursor.
     *
     * @param cursor The cursor.
     */
    @Override
    public void fillFromCursor(Cursor cursor) {
        final int schemaVersion = schemaVersion();

        if (schemaVersion >= 1) {
            firmwareSetId = cursor.getLong(cursor.getColumnIndex("firmware_set_id"));
            description = cursor.getString(cursor.getColumnIndex("desc"));
            modifiedDate = cursor.getLong(cursor.getColumnIndex("modified_date"));
            modifiedBy = cursor.getString(cursor.getColumnIndex("modified_by"));
            // Stored product values carry a leading underscore added in toContentValues; it is
            // stripped here, so a null column would throw.
            product = cursor.getString(cursor.getColumnIndex("product")).substring(1);
            version = cursor.getString(cursor.getColumnIndex("version"));
            ownerId = cursor.getLong(cursor.getColumnIndex("owner_id"));
        }

        if (schemaVersion >= 2) {
            source = cursor.getString(cursor.getColumnIndex("source"));
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            rowId = cursor.getLong(cursor.getColumnIndex("id"));
        }
    }

    /**
     * Obtains field values as ContentValues for the object.
     *
     * @return The values.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        final int schemaVersion = schemaVersion();

        if (schemaVersion >= 1) {
            ContentValuesHelper.putLong(cv, "firmware_set_id", firmwareSetId);
            ContentValuesHelper.putString(cv, "desc", description);
            ContentValuesHelper.putLong(cv, "modified_date", modifiedDate);
            ContentValuesHelper.putString(cv, "modified_by", modifiedBy);
            // The underscore prefix is removed again by fillFromCursor; both sides must change
            // together.
            ContentValuesHelper.putString(cv, "product", "_" + product);
            ContentValuesHelper.putString(cv, "version", version);
            ContentValuesHelper.putLong(cv, "owner_id", ownerId);
        }

        if (schemaVersion >= 2) {
            ContentValuesHelper.putString(cv, "source", source);
            ContentValuesHelper.putString(cv, "guid", guid);
            // rowId stays null for records not yet read from the table.
            ContentValuesHelper.putLong(cv, "id", rowId);
        }

        return cv;
    }

    /**
     * Obtains the column names that represent the unique key for the object.
     *
     * @return The column names.
     */
    @Override
    public final String getPrimaryKey() {
        // With schema 2 there is no single key column; rows are matched through getWhereClause on
        // id instead.
        if (schemaVersion() == 1) {
            return "firmware_set_id";
        }

        return null;
    }

    /**
     * Obtains the values that represent the unique key for the object.
     *
     * @return The values.
     */
    @Override
    public final String[] getWhereArgs() {
        if (schemaVersion() == 1) {
            return new String[]{String.valueOf(firmwareSetId)};
        }

        return new String[]{String.valueOf(rowId)};
    }

    @Override
    public final String getWhereClause() {
        if (schemaVersion() == 1) {
            return String.format("%s = ?", "firmware_set_id");
        }
        return String.format("%s = ?", "id");
    }

    /**
     * Obtains the column definitions.
     *
     * @return The column definitions.
     */
    @Override
    public String[] getColumnDefinitions() {
        return columnNamesFor(2);
    }

    /**
     * Fills the JsonModel from a JSONObject.
     *
     * @param jo The JSONObject.
     */
    @Override
    public final void fillFromJson(JSONObject jo) {
        firmwareSetId = JsonUtils.getLong(jo, "FirmwareSet_ID", (Long) null);
        description = JsonUtils.getString(jo, "Description");
        version = JsonUtils.getString(jo, "Version");
        modifiedBy = JsonUtils.getString(jo, "ModifiedBy");
        // The key is read as "ModifedDate", spelled as the JSON source sends it; correcting the
        // spelling here alone would stop the date being read.
        modifiedDate = JsonUtils.safeGetDate(jo, "ModifedDate");
        product = JsonUtils.getString(jo, "Product");
        version = JsonUtils.getString(jo, "Version");
        source = JsonUtils.getString(jo, "Source");

        // Records without a source are treated as coming from the server.
        if (source == null) {
            source = "Server";
        }

        // Cleared first so a refill replaces images rather than appending to them.
        images.clear();
        ArrayList<FirmwareImage> imgs = JsonUtils.parseModelList(FirmwareImage.class, JsonUtils.getJsonArray(jo, "Images"));
        if (imgs != null) {
            images.addAll(imgs);
        }
    }

    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "id: %d, version: %s", firmwareSetId, version);
        } catch(Exception ex) {
            return super.toString();
        }
    }

    /**
     * Obtains the column definitions for the given schema version.
     *
     * @return The column definitions.
     */
    private static String[]  columnNamesFor(int schemaVersion) {
        return SqlSchemaUtils.toColumnDefinitions(columnDefinitions(schemaVersion));
    }

    void setImages(ArrayList<FirmwareImage> imgs) {
        images.clear();
        images.addAll(imgs);
    }

    /**
     * Imports the firmware set from a supplied Uri.
     *
     * @param s The Context.
     * @param uri The Uri for the resource.
     *
     * @return The FirmwareSet.
     */
    static FirmwareSetRecord importFromUri(Context s, Uri uri) {
        byte[] firmwareData = UriUtils.readBytes(s, uri);
        if (firmwareData == null) {
            return null;
        }

        FirmwareHeader header = FirmwareHeader.parse(firmwareData);
        if (header == null) {
            return null;
        }

        FirmwareSetRecord newFirmwareSet = new FirmwareSetRecord();
        newFirmwareSet.description = UriUtils.getDisplayName(s, uri);
        // Imported sets use id 0, and the image is linked through firmwareSetGuid since the id is
        // not distinct.
        newFirmwareSet.firmwareSetId = (long) 0;
        newFirmwareSet.version = String.format(Locale.US, "%d.%d", header.versionMajor, header.versionMinor);
        newFirmwareSet.product = "";
        newFirmwareSet.modifiedDate = System.currentTimeMillis();
        newFirmwareSet.modifiedBy = "DKFramework Import";
        newFirmwareSet.source = "SideLoad";
        newFirmwareSet.guid = HexUtils2.newGuid();

        FirmwareImage newFirmwareImage = new FirmwareImage();
        newFirmwareImage.setComponentIndex(Integer.valueOf(header.componentVersion.getComponentIndex()));
        newFirmwareImage.setImageId(Long.valueOf(0));

        newFirmwareImage.setFirmwareSetId(newFirmwareSet.firmwareSetId);

        newFirmwareImage.setModifiedBy(newFirmwareSet.modifiedBy);
        newFirmwareImage.setModifiedDate(newFirmwareSet.modifiedDate);
        newFirmwareImage.setProductName(header.productName);
        newFirmwareImage.setVersion(newFirmwareSet.version);
        newFirmwareImage.setVersionMajor(header.versionMajor);
        newFirmwareImage.setVersionMinor(header.versionMinor);
        newFirmwareImage.setDataType("Binary");
        // The whole file, header included, is stored as Base64 text.
        newFirmwareImage.setData(Base64.encodeToString(firmwareData, Base64.DEFAULT));

        newFirmwareImage.firmwareSetGuid = newFirmwareSet.guid;

        newFirmwareSet.images.add(newFirmwareImage);

        return newFirmwareSet;
    }

    String getDescription() { return description; }
    Long getFirmwareSetId() {
        return firmwareSetId;
    }
    String getVersion() {
        return version;
    }
    public String getSource() {
        return source;
    }
    public String getGuid() {
        return guid;
    }

    String getProduct() {
        return product;
    }
    ArrayList<FirmwareImage> getImages() { return images; }

    void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    void setProduct(String product) {
        this.product = product;
    }
}
