/*
 * Keeps geofences and iBeacons in one SQLite table, one row per location id, holding the center
 * point, a bounding box, radius, dwell time and the beacon fields uuid, major and minor. Geofence
 * rows store an empty uuid and -1 for major and minor, and LocationCursor uses the empty uuid to
 * decide which type to rebuild when reading. The open helper is built lazily on first use, and its
 * onCreate creates the table plus one index per bounding-box edge. The add methods delete any row
 * with the same id before inserting, so re-adding replaces it, while the update methods only
 * change an existing row. The query methods return a LocationCursor already moved to its first
 * row, and nothing here closes it, so the caller owns it.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseImpl;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.beacons.IBeacon;
import co.ralbevio.mobile.push.sdk.db.DbAdapter;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Set;

/**
 * The static accessor caches one shared instance, but the constructor is public, so other
 * instances with their own lazily built open helper can also exist.
 */
public class LocationsDatabaseHelper implements SdkTags {

    private static final String TAG = "@Location.@Geofence.@DatabaseHelper";
    /**
     * Shared instance, null until geGeofencesDatabaseHelper is first called.
     */
    private static LocationsDatabaseHelper locationsDatabaseHelper;

    /**
     * Creates the instance with the context of the first call only; later calls return the cached
     * object and ignore their context argument.
     */
    public static LocationsDatabaseHelper geGeofencesDatabaseHelper(Context context) {
        if (locationsDatabaseHelper == null) {
            locationsDatabaseHelper = new LocationsDatabaseHelper(context);
        }
        return locationsDatabaseHelper;
    }

    /**
     * Schema version handed to the open helper; onUpgrade and onDowngrade below are empty, so
     * raising this alone does not change the columns or indexes of an existing table.
     */
    private static final int VERSION = 1;
    public static final String DB_NAME = "locations.sqlite";
    private static final String TABLE_NAME = "locations";
    /**
     * Primary key shared by geofences and iBeacons, so an id must be unique across both kinds:
     * adding one kind deletes a row of the other kind with the same id.
     */
    private static final String COLUMN_LOCATION_ID = "locationId";
    private static final String COLUMN_CENTER_LATITUDE = "centerLatitude";
    private static final String COLUMN_CENTER_LONGITUDE = "centerLongitude";
    /**
     * The four bounding-box columns come from LocationBounds, are each indexed in onCreate, and
     * are what findLocations compares against.
     */
    private static final String COLUMN_MAX_LATITUDE = "maxLatitude";
    private static final String COLUMN_MIN_LATITUDE = "minLatitude";
    private static final String COLUMN_MAX_LONGITUDE = "maxLongitude";
    private static final String COLUMN_MIN_LONGITUDE = "minLongitude";
    private static final String COLUMN_RADIUS = "radius";
    private static final String COLUMN_DWELL_TIME = "dwellTime";


    /**
     * Beacon-only columns; geofence rows get an empty uuid and -1 for major and minor because the
     * schema makes every column NOT NULL.
     */
    private static final String COLUMN_UUID = "uuid";
    private static final String COLUMN_MINOR = "minor";
    private static final String COLUMN_MAJOR = "major";


    /**
     * Null until databaseHelper() first succeeds; read it through that method rather than
     * directly.
     */
    protected SdkDatabaseOpenHelper _databaseHelper;

    /**
     * Builds the open helper on first call from the database implementation DbAdapter returns; if
     * that is null nothing is cached, null is returned and the next call tries again.
     */
    protected SdkDatabaseOpenHelper databaseHelper() {
        if (_databaseHelper == null) {
            SdkDatabaseImpl db = DbAdapter.getDatabaseImpl(context);
            if (db != null) {
                // The listener's onCreate is where the schema is built; the other callbacks are
                // empty.
                _databaseHelper = db.createOpenHelper(context, DB_NAME, VERSION, new SdkDatabaseOpenHelper.LifeCycleListener() {
                    @Override
                    public void onConfigure(SdkDatabase db) {
                    }

                    @Override
                    public void onCreate(SdkDatabase db) {
                        // The exact statement executed just below is logged first, so the two
                        // strings must be kept identical when the schema changes.
                        Logger.v(TAG, "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"" +
                                        "(" +
                                        "\"" + COLUMN_LOCATION_ID + "\" Text PRIMARY KEY, " +
                                        "\"" + COLUMN_CENTER_LATITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_CENTER_LONGITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MAX_LATITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MAX_LONGITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MIN_LATITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MIN_LONGITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_RADIUS + "\" INTEGER NOT NULL," +
                                        "\"" + COLUMN_DWELL_TIME + "\" INTEGER NOT NULL," +
                                        "\"" + COLUMN_UUID + "\" Text NOT NULL, " +
                                        "\"" + COLUMN_MAJOR + "\" INTEGER NOT NULL," +
                                        "\"" + COLUMN_MINOR + "\" INTEGER NOT NULL" +
                                        ");"
                                , "Loc", "DB");

                        // Every column is NOT NULL, so each insert must supply all twelve values;
                        // this is why the geofence methods put placeholder beacon values.
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"" +
                                        "(" +
                                        "\"" + COLUMN_LOCATION_ID + "\" Text PRIMARY KEY, " +
                                        "\"" + COLUMN_CENTER_LATITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_CENTER_LONGITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MAX_LATITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MAX_LONGITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MIN_LATITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_MIN_LONGITUDE + "\" FLOAT NOT NULL, " +
                                        "\"" + COLUMN_RADIUS + "\" INTEGER NOT NULL," +
                                        "\"" + COLUMN_DWELL_TIME + "\" INTEGER NOT NULL," +
                                        "\"" + COLUMN_UUID + "\" Text NOT NULL, " +
                                        "\"" + COLUMN_MAJOR + "\" INTEGER NOT NULL," +
                                        "\"" + COLUMN_MINOR + "\" INTEGER NOT NULL" +
                                        ");"
                        );
                        Logger.v(TAG,
                                "CREATE INDEX" +
                                        " \"minLatitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MIN_LATITUDE + "\" ASC" +
                                        ");", "Loc", "DB");

                        // Four single-column ascending indexes, one per box edge, back the four
                        // range comparisons in the findLocations where clause.
                        db.execSQL("CREATE INDEX" +
                                " \"minLatitudeIdx\" ON" +
                                " \"" + TABLE_NAME + "\"(" +
                                " \"" + COLUMN_MIN_LATITUDE + "\" ASC" +
                                ");"
                        );
                        Logger.v(TAG,
                                "CREATE INDEX" +
                                        " \"maxLatitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MAX_LATITUDE + "\" ASC" +
                                        ");", "Loc", "DB");

                        db.execSQL("CREATE INDEX" +
                                        " \"maxLatitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MAX_LATITUDE + "\" ASC" +
                                        ");"
                        );
                        Logger.v(TAG,
                                "CREATE INDEX" +
                                        " \"minLongitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MIN_LONGITUDE + "\" ASC" +
                                        ");", "Loc", "DB");

                        db.execSQL("CREATE INDEX" +
                                        " \"minLongitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MIN_LONGITUDE + "\" ASC" +
                                        ");"
                        );
                        Logger.v(TAG,
                                "CREATE INDEX" +
                                        " \"maxLongitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MAX_LONGITUDE + "\" ASC" +
                                        ");", "Loc", "DB");

                        db.execSQL("CREATE INDEX" +
                                        " \"maxLongitudeIdx\" ON" +
                                        " \"" + TABLE_NAME + "\"(" +
                                        " \"" + COLUMN_MAX_LONGITUDE + "\" ASC" +
                                        ");"
                        );
                    }

                    @Override
                    public void onUpgrade(SdkDatabase db, int oldVersion, int newVersion) {

                    }

                    @Override
                    public void onDowngrade(SdkDatabase db, int oldVersion, int newVersion) {

                    }
                });
            }
        }
        return _databaseHelper;
    }
    /**
     * Used only when the open helper is first built in databaseHelper().
     */
    final Context context;

    public LocationsDatabaseHelper(Context context) {

        this.context = context;
    }

    /**
     * With no where clause every row is removed; the count the wrapper's delete reports is
     * returned.
     */
    public int clear() {
        SdkDatabase wrapper = databaseHelper().getWritableDatabase();
        return wrapper.delete(TABLE_NAME, null, null);
    }

    /**
     * The id is bound as a selection argument rather than concatenated into the where clause; the
     * number of deleted rows is returned, 0 if no row had that id.
     */
    public int deleteLocationById(String locationId) {
        SdkDatabase wrapper = databaseHelper().getWritableDatabase();
        String where = COLUMN_LOCATION_ID + "=?";
        String[] selectionArgs = {locationId};

        return wrapper.delete(TABLE_NAME, where, selectionArgs);
    }

    /**
     * Delete-then-insert gives replace semantics for an id. A failed insert is only logged: the
     * method returns nothing, so callers cannot tell it failed.
     */
    public void addGeofence(MceGeofence geofence, LocationUtil.LocationBounds bounds) {
        deleteLocationById(geofence.getId());
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION_ID, geofence.getId());
        values.put(COLUMN_CENTER_LATITUDE, geofence.getLatitude());
        values.put(COLUMN_CENTER_LONGITUDE, geofence.getLongitude());
        values.put(COLUMN_MIN_LATITUDE, bounds.getMinLatitude());
        values.put(COLUMN_MIN_LONGITUDE, bounds.getMinLongitude());
        values.put(COLUMN_MAX_LATITUDE, bounds.getMaxLatitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_RADIUS, geofence.getRadius());
        values.put(COLUMN_DWELL_TIME, geofence.getDwellTime());
        values.put(COLUMN_UUID, "");
        values.put(COLUMN_MAJOR, -1);
        values.put(COLUMN_MINOR, -1);



        // An insert result of -1 marks failure; success is used only in the log line below.
        boolean success = databaseHelper().getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
        Logger.v(TAG, "Adding geofence " + geofence.getId() + ", " + geofence.getLatitude() + ", " + geofence.getLongitude() + ", " + geofence.getRadius() + " [" +
                bounds.getMinLatitude() + ", " + bounds.getMinLongitude() + " - " + bounds.getMaxLatitude() + ", " + bounds.getMaxLongitude() + "] -> " + success, "Loc", "Geo", "DB");
    }

    /**
     * The id column is left out of the values and used only in the where clause, so the key never
     * changes; if no row has this id, nothing is inserted and 0 is returned.
     */
    public int updateGeofence(MceGeofence geofence, LocationUtil.LocationBounds bounds) {
        String where = COLUMN_LOCATION_ID + "=?";
        String[] selectionArgs = {geofence.getId()};
        ContentValues values = new ContentValues();
        values.put(COLUMN_CENTER_LATITUDE, geofence.getLatitude());
        values.put(COLUMN_CENTER_LONGITUDE, geofence.getLongitude());
        values.put(COLUMN_MIN_LATITUDE, bounds.getMinLatitude());
        values.put(COLUMN_MIN_LONGITUDE, bounds.getMinLongitude());
        values.put(COLUMN_MAX_LATITUDE, bounds.getMaxLatitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_RADIUS, geofence.getRadius());
        values.put(COLUMN_DWELL_TIME, geofence.getDwellTime());
        // Writing the placeholders again turns a row that was stored as an iBeacon under this id
        // back into a geofence.
        values.put(COLUMN_UUID, "");
        values.put(COLUMN_MAJOR, -1);
        values.put(COLUMN_MINOR, -1);

        SdkDatabase wrapper = databaseHelper().getWritableDatabase();
        int rows = wrapper.update(TABLE_NAME, values, where, selectionArgs);
        Logger.v(TAG, "Updating geofence " + geofence.getId() + ", " + geofence.getLatitude() + ", " + geofence.getLongitude() + ", " + geofence.getRadius() + " [" +
                bounds.getMinLatitude() + ", " + bounds.getMinLongitude() + " - " + bounds.getMaxLatitude() + ", " + bounds.getMaxLongitude() + "] -> " + rows, "Loc", "Geo", "DB");

        return rows;
    }

    /**
     * Same replace pattern as addGeofence, but the beacon's uuid, major and minor are stored
     * instead of placeholders.
     */
    public void addIBeacon(IBeacon beacon, LocationUtil.LocationBounds bounds) {
        deleteLocationById(beacon.getId());
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION_ID, beacon.getId());
        values.put(COLUMN_CENTER_LATITUDE, beacon.getLatitude());
        values.put(COLUMN_CENTER_LONGITUDE, beacon.getLongitude());
        values.put(COLUMN_MIN_LATITUDE, bounds.getMinLatitude());
        values.put(COLUMN_MIN_LONGITUDE, bounds.getMinLongitude());
        values.put(COLUMN_MAX_LATITUDE, bounds.getMaxLatitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_RADIUS, beacon.getRadius());
        values.put(COLUMN_DWELL_TIME, beacon.getDwellTime());

        // A beacon read back through LocationCursor becomes an IBeacon only if this uuid is
        // non-empty; an empty uuid makes the row come back as an MceGeofence.
        values.put(COLUMN_UUID, beacon.getProximityUUID());
        values.put(COLUMN_MAJOR, beacon.getMajor());
        values.put(COLUMN_MINOR, beacon.getMinor());


        boolean success = databaseHelper().getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
        Logger.v(TAG, "Adding iBeacon " + beacon + " [" +
                bounds.getMinLatitude() + ", " + bounds.getMinLongitude() + " - " + bounds.getMaxLatitude() + ", " + bounds.getMaxLongitude() + "] -> " + success, "Loc", "Bcn", "DB");
    }


    /**
     * Rewrites every non-key column of the row matching the beacon's id and returns the number of
     * rows changed, 0 when the id is not stored.
     */
    public int updateIBeacon(IBeacon beacon, LocationUtil.LocationBounds bounds) {
        String where = COLUMN_LOCATION_ID + "=?";
        String[] selectionArgs = {beacon.getId()};
        ContentValues values = new ContentValues();
        values.put(COLUMN_CENTER_LATITUDE, beacon.getLatitude());
        values.put(COLUMN_CENTER_LONGITUDE, beacon.getLongitude());
        values.put(COLUMN_MIN_LATITUDE, bounds.getMinLatitude());
        values.put(COLUMN_MIN_LONGITUDE, bounds.getMinLongitude());
        values.put(COLUMN_MAX_LATITUDE, bounds.getMaxLatitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_MAX_LONGITUDE, bounds.getMaxLongitude());
        values.put(COLUMN_RADIUS, beacon.getRadius());
        values.put(COLUMN_DWELL_TIME, beacon.getDwellTime());
        values.put(COLUMN_UUID, beacon.getProximityUUID());
        values.put(COLUMN_MAJOR, beacon.getMajor());
        values.put(COLUMN_MINOR, beacon.getMinor());

        SdkDatabase wrapper = databaseHelper().getWritableDatabase();
        int rows = wrapper.update(TABLE_NAME, values, where, selectionArgs);

        Logger.v(TAG, "Updating iBeacon " + beacon + " [" +
                bounds.getMinLatitude() + ", " + bounds.getMinLongitude() + " - " + bounds.getMaxLatitude() + ", " + bounds.getMaxLongitude() + "] -> " + rows, "Loc", "Bcn", "DB");

        return rows;
    }


    /**
     * Returns rows whose stored box overlaps the query box on both axes, using strict comparisons.
     * Example with latitude only: stored 10..12 and query 11..13 give 12 > 11 and 10 < 13, a
     * match; query 12..14 gives 12 > 12, false, so boxes that only touch are excluded.
     */
    public LocationCursor findLocations(LocationUtil.LocationBounds bounds) {
        String[] columns = {COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS,
                COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR};
        // Argument order must match the placeholders: min latitude, max latitude, min longitude,
        // max longitude.
        String[] selectionArgs = {String.valueOf(bounds.getMinLatitude()), String.valueOf(bounds.getMaxLatitude()),
                String.valueOf(bounds.getMinLongitude()), String.valueOf(bounds.getMaxLongitude())};

        SdkDatabase wrapper = databaseHelper().getReadableDatabase();
        SdkDatabaseCursor cursor = wrapper.query(TABLE_NAME, columns, COLUMN_MAX_LATITUDE + " > ? AND " + COLUMN_MIN_LATITUDE + " < ? AND " +
                COLUMN_MAX_LONGITUDE + " > ? AND " + COLUMN_MIN_LONGITUDE + " < ?", selectionArgs, null, null, null);
        // Positions on the first row so getLocation can be called at once; on an empty result the
        // return value is ignored, so callers must check getCount or isAfterLast before reading.
        cursor.moveToFirst();
        LocationCursor locationCursor = new LocationCursor(cursor);
        return locationCursor;
    }

    /**
     * Builds one placeholder per id: for three ids the clause becomes locationId IN (?,?,?), and
     * the same array is passed as the arguments, so their counts match for any non-empty set.
     */
    public LocationCursor getLocations(Set<String> locationIds) {
        String[] locationIdArray = locationIds.toArray(new String[locationIds.size()]);
        StringBuilder where = new StringBuilder(COLUMN_LOCATION_ID + " IN (?");
        for (int i = 1; i < locationIdArray.length; i++) {
            where.append(",?");
        }
        where.append(")");

        String[] columns = {COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS,
                COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR};
        SdkDatabase wrapper = databaseHelper().getReadableDatabase();
        Cursor cursor = wrapper.query(TABLE_NAME, columns, where.toString(), locationIdArray, null, null, null);
        cursor.moveToFirst();
        return new LocationCursor(cursor);
    }

    /**
     * The id is the primary key, so the cursor holds zero or one row.
     */
    public LocationCursor getLocation(String locationId) {
        String[] columns = {COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS,
                COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR};
        SdkDatabase wrapper = databaseHelper().getReadableDatabase();
        Cursor cursor = wrapper.query(TABLE_NAME, columns, COLUMN_LOCATION_ID + " = ?", new String[]{locationId}, null, null, null);
        cursor.moveToFirst();
        return new LocationCursor(cursor);
    }

    /**
     * Reads every stored location with no filter or ordering.
     */
    public LocationCursor getAllLocations() {
        String[] columns = {COLUMN_LOCATION_ID, COLUMN_CENTER_LATITUDE, COLUMN_CENTER_LONGITUDE, COLUMN_RADIUS,
                COLUMN_DWELL_TIME, COLUMN_UUID, COLUMN_MAJOR, COLUMN_MINOR};
        SdkDatabase wrapper = databaseHelper().getReadableDatabase();
        Cursor cursor = wrapper.query(TABLE_NAME, columns, null, null, null, null, null);
        cursor.moveToFirst();
        return new LocationCursor(cursor);
    }

    /**
     * Inner class that decodes the current row; it looks columns up by name, so any query feeding
     * it must select the same eight columns the methods above use.
     */
    public class LocationCursor extends CursorWrapper {
        public LocationCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Reads the row the cursor currently points at; the caller moves the cursor, so it must be
         * on a valid row before each call.
         */
        public MceLocation getLocation() {
            String locationId = getString(getColumnIndex(COLUMN_LOCATION_ID));
            float latitude = getFloat(getColumnIndex(COLUMN_CENTER_LATITUDE));
            float longitude = getFloat(getColumnIndex(COLUMN_CENTER_LONGITUDE));
            int radius = getInt(getColumnIndex(COLUMN_RADIUS));
            int dwellTime = getInt(getColumnIndex(COLUMN_DWELL_TIME));

            String uuid = getString(getColumnIndex(COLUMN_UUID));
            // uuid is declared NOT NULL, so getString here returns a string and isEmpty cannot be
            // called on null for rows written by this class.
            if (!uuid.isEmpty()) {
                // Rows with a uuid are iBeacons, geofences are stored with an empty uuid
                int major = getInt(getColumnIndex(COLUMN_MAJOR));
                int minor = getInt(getColumnIndex(COLUMN_MINOR));
                return new IBeacon(locationId, uuid, major, minor, latitude, longitude, dwellTime);
            } else {
                // Geofence rows keep the stored radius; their placeholder major and minor are not
                // read.
                return new MceGeofence(locationId, latitude, longitude, radius, dwellTime);
            }
        }
    }
}
