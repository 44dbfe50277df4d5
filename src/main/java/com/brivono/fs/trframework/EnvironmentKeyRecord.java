package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One stored environment key blob per version, loadable from the database, a JSON object or a
 * streaming reader.
 */
final class EnvironmentKeyRecord implements DatabaseRecord, JsonModel {

    private Integer environmentKeyVersion;

    private byte[] data;

    // region Methods - Interface Implementations

    /**
     * Describe how to convert this record into content values.
     *
     * @return the content values.
     */
    @Override
    public ContentValues toContentValues() {

        // populate record values ...
        ContentValues values = new ContentValues();
        ContentValuesHelper.put(values, "environment_key_version", getEnvironmentKeyVersion());
        ContentValuesHelper.put(values, "data", getData());
        return values;
    }

    @Override
    public String getTableName() {
        return "dk_environment_key";
    }

    @Override
    public String getPrimaryKey() {
        return "environment_key_version";
    }

    /**
     * Return columnNames (Table Field) array.
     *
     * @return columnNames.
     */
    @Override
    public String[] getColumnNames() {
        return new String[]{"environment_key_version", "data"};
    }

    /**
     * Return columnTypes (Table Field) array.
     *
     * @return columnTypes
     */
    @Override
    public String[] getColumnTypes() {
        // The version is a 4-byte integer that also serves as the primary key.
        return new String[]{"INTEGER(4)", "BLOB"};
    }

    /**
     * Return where clause.
     *
     * @return where clause.
     */
    @Override
    public String getWhereClause() {
        return String.format("%s = ?", "environment_key_version");
    }

    /**
     * Return where args.
     *
     * @return where args.
     */
    @Override
    public String[] getWhereArgs() {
        // An unset version becomes "null", which matches no row.
        return new String[]{String.valueOf(getEnvironmentKeyVersion())};
    }

    // endregion

    // region Methods - Interface Implementations (DatabaseRecord)

    /**
     * Populate this record with database cursor row contents.
     *
     * @param cursor the cursor.
     */
    @Override
    public void fillFromCursor(Cursor cursor) {

        // populate fields ...
        setEnvironmentKeyVersion(cursor.getInt(cursor.getColumnIndex("environment_key_version")));
        // getInt reads a NULL version as 0, so a version read from the database is never null.
        setData(cursor.getBlob(cursor.getColumnIndex("data")));
    }

    // endregion

    /**
     * Initialize a {@link EnvironmentKeyRecord} with no values.
     */
    public EnvironmentKeyRecord() {
    }

    // region Methods - Interface Implementations (JsonModel)

    /**
     * Populate object from JSON object.
     *
     * @param object JSONObject
     */
    @Override
    public void fillFromJson(JSONObject object) {

        // populate fields ...
        setData(JsonUtils.getBytes(object, "Data"));
        // Data is set before Version; the order does not matter because the two are independent.
        setEnvironmentKeyVersion(JsonUtils.getInt(object, "Version"));
    }

    /**
     * Populate object from JSONReader.
     *
     * @param reader The JsonReader used to construct the object.
     */
    @Override
    public void fillFromJsonReader(JsonReader reader) {

        // The reset runs before the null check, so a null reader still leaves both fields cleared.
        try {

            // reset object to an unfilled state ...
            reset();

            // sanity
            if (reader == null) return;

            // begin parsing ...
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {

                    case "Data":
                        String data = reader.nextString();
                        if (data != null)
                            setData(Base64.decode(data, 2));
                        break;

                    case "Version":
                        setEnvironmentKeyVersion(reader.nextInt());
                        break;

                    default:
                        // Unknown keys are skipped so that extra fields don't break parsing.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (Exception ex) {
            // A parse error is only logged, and any fields read before it stay set.
            Log2.error(EnvironmentKeyRecord.class, "fillFromJsonReader", ex);
        }
    }

    // endregion

    // region Methods - Overrides

    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "version=%d, data=%s", environmentKeyVersion, HexUtils2.toHex(data));
        } catch (Exception ex) {
            return super.toString();
        }
    }

    // endregion

    // region Methods

    /**
     * Reset environment key record fields to an unfilled state.
     */
    private void reset() {
        environmentKeyVersion = null;
        data = null;
    }

    // endregion

    // region Properties

    public Integer getEnvironmentKeyVersion() {
        return environmentKeyVersion;
    }

    public void setEnvironmentKeyVersion(Integer environmentKeyVersion) {
        this.environmentKeyVersion = environmentKeyVersion;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    // endregion
}
