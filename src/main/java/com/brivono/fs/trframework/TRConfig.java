/*
 * Holds one typed key/value setting that maps to a row of table tr_config with columns id, type
 * and val. The type tag decides which of the five boxed value fields holds the value, and each
 * setter changes the tag and the matching field together. toContentValues writes the type's enum
 * name and the value. fillFromCursor reads the name back with FieldType.valueOf and then parses
 * the value. Booleans have no type of their own and are stored as Integer 1 or 0.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

final class TRConfig implements DatabaseRecord {

    private String key;
    private FieldType type;

    /**
     * Only the field matching type is meant to be read; the setters do not clear the other fields,
     * but fillFromCursor does.
     */
    private Integer intValue;
    private Long longValue;
    private String stringValue;
    private byte[] blobValue;
    private Double doubleValue;

    /**
     * Picks the field to print from type; a Blob becomes hex text. Switching on a null type
     * throws, which toString catches.
     */
    private String valueToString() {
        switch(type) {
            case Integer:
                    return String.valueOf(getIntValue());
            case Long:
                    return String.valueOf(getLongValue());
            case String:
                    return getStringValue();
            case Blob:
                    return HexUtils2.toHex(getBlobValue());
            case Double:
                    return String.valueOf(getDoubleValue());
            default:
                return "null";
        }
    }

    public enum FieldType {
        Integer,
        Long,
        String,
        Blob,
        Double
    }

    public TRConfig() {}

    public TRConfig(String key, int val ) {
        setKey(key);
        setIntValue(val);
    }

    public TRConfig(String key, long val ) {
        setKey(key);
        setLongValue(val);
    }

    public TRConfig(String key, boolean val ) {
        setKey(key);
        setBooleanValue(val);
    }

    public TRConfig(String key, String val ) {
        setKey(key);
        setStringValue(val);
    }

    public TRConfig(String key, byte[] val ) {
        setKey(key);
        setBlobValue(val);
    }

    public TRConfig(String key, double val ) {
        setKey(key);
        setDoubleValue(val);
    }

    /**
     * Stored as Integer, so getType reports Integer and getBooleanValue reads it back; for example
     * true is stored as 1.
     */
    public final void setBooleanValue(boolean val) {
        setIntValue(val ? 1 : 0);
    }

    public final void setIntValue(int val) {
        this.setType(FieldType.Integer);
        intValue = val;
    }

    public final void setLongValue(long val) {
        this.setType(FieldType.Long);
        longValue = val;
    }

    public final void setStringValue(String val) {
        this.setType(FieldType.String);
        stringValue = val;
    }

    public final void setBlobValue(byte[] val) {
        this.setType(FieldType.Blob);
        blobValue = val;
    }

    public final void setDoubleValue(double val) {
        this.setType(FieldType.Double);
        doubleValue = val;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setType(FieldType type) {
        this.type = type;
    }

    /**
     * Returns null when no integer is held, true for exactly 1, and false for any other number,
     * for example 0 or 2.
     */
    public final Boolean getBooleanValue() {
        if (intValue == null) return null;
        return intValue == 1;
    }

    /**
     * Requires an integer value; with intValue null, the unboxing for the comparison throws.
     */
    public final boolean isTrue() {
        return  intValue == 1;
    }

    /**
     * These primitive getters unbox, so each needs its type to have been set first.
     */
    public final double getDoubleValue() {
        return doubleValue;
    }

    /**
     * Unlike the other getters, this one returns 0 when no double is held, and it narrows the
     * value to float.
     */
    public final float getFloatValue() {
        return doubleValue != null ? (float) doubleValue.doubleValue() : 0;
    }

    public final int getIntValue() {
        return intValue;
    }

    public final long getLongValue() {
        return longValue;
    }

    public final byte[] getBlobValue() {
        return blobValue;
    }

    public final String getKey() {
        return key;
    }

    public final String getStringValue() {
        return stringValue;
    }

    public final FieldType getType() {
        return type;
    }

    @Override
    public final void fillFromCursor(Cursor cursor) {
        // The key comes from the "id" column named by getPrimaryKey, and the type from the enum
        // name written by toContentValues; an unknown name makes valueOf throw.
        setKey(cursor.getString(cursor.getColumnIndex(getPrimaryKey())) );
        setType(FieldType.valueOf(cursor.getString(cursor.getColumnIndex("type")) ) );

        // Reset other values
        intValue = null;
        // Clearing every value field means that a reused instance keeps no value left over from an
        // earlier row of another type.
        longValue = null;
        stringValue = null;
        blobValue = null;
        doubleValue = null;

        int valIndex = cursor.getColumnIndex("val");
        switch(type) {
            case Integer:
                // Numeric values are read back as text and parsed, for example "42" into Integer
                // 42; text that does not parse throws NumberFormatException.
                setIntValue(Integer.parseInt(cursor.getString(valIndex)));
                break;
            case Long:
                setLongValue(Long.parseLong(cursor.getString(valIndex)));
                break;
            case String:
                setStringValue(cursor.getString(valIndex));
                break;
            case Blob:
                setBlobValue(cursor.getBlob(valIndex));
                break;
            case Double:
                setDoubleValue(Double.parseDouble(cursor.getString(valIndex)));
                break;
        }
    }

    //Adding an override of the toString method so that it is easy to log values
    @Override
    public String toString() {
        // Any exception while formatting, such as an unset type, falls back to the default Object
        // description.
        try {
            return String.format( "field=%s, type=%s, value=%s", getKey(), getType(), valueToString() );
        } catch(Exception e) {
            return super.toString();
        }
    }

    @Override
    public final String getTableName() {
        return "tr_config";
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putString(cv, "id", getKey());
        // The type is written as the enum's name, which is the form fillFromCursor expects to
        // parse.
        ContentValuesHelper.putString(cv, "type", getType().name());
        switch( getType()) {
            case Integer:
                ContentValuesHelper.putInteger(cv, "val", getIntValue());
                break;
            case Long:
                ContentValuesHelper.putLong(cv, "val", getLongValue());
                break;
            case String:
                ContentValuesHelper.putString(cv, "val", getStringValue());
                break;
            case Blob:
                ContentValuesHelper.putBytes(cv, "val", getBlobValue());
                break;
            case Double:
                ContentValuesHelper.putDouble(cv, "val", getDoubleValue());
                break;
        }
        return cv;
    }

    ;

    @Override
    public final String[] getColumnTypes() {
        // Matched by index with getColumnNames: id TEXT, type INTEGER(4), val TEXT.
        return new String[] { "TEXT", "INTEGER(4)", "TEXT" };
    }

    @Override
    public final String[] getColumnNames() {
        return new String[] { "id", "type", "val" };
    }

    @Override
    public final String getPrimaryKey() {
        return "id";
    }

    @Override
    public final String getWhereClause() {
        // Produces "id = ?", with getWhereArgs supplying the key as the bound argument.
        return String.format("%s = ?", getPrimaryKey());
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[] { getKey() };
    }
}
