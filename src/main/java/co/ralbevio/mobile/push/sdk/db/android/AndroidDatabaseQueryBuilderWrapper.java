/*
 * Wraps a SQLiteQueryBuilder so SDK code can set tables and distinct, then run the query against
 * an SdkDatabase and receive a wrapped cursor.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.database.sqlite.SQLiteQueryBuilder;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseQueryBuilder;

public class AndroidDatabaseQueryBuilderWrapper implements SdkDatabaseQueryBuilder {
    protected final SQLiteQueryBuilder source = new SQLiteQueryBuilder();

    public AndroidDatabaseQueryBuilderWrapper() {
        // Strict mode makes the platform builder check selection clauses before running them,
        // rejecting ones that try to escape the intended WHERE.
        source.setStrict(true);
    }

    @Override
    public void setDistinct(boolean distinct) {
        source.setDistinct(distinct);
    }

    @Override
    public String getTables() {
        return source.getTables();
    }

    @Override
    public void setTables(String tables) {
        source.setTables(tables);
    }

    @Override
    public SdkDatabaseCursor query(SdkDatabase database, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        // The database must be an AndroidDatabaseWrapper, since its raw SQLiteDatabase is taken
        // out with a cast; any other SdkDatabase implementation fails with ClassCastException.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.query(((AndroidDatabaseWrapper) database).getSource(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder));
    }

    @Override
    public SdkDatabaseCursor query(SdkDatabase database, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        // Same as above plus a LIMIT clause, e.g. "10" caps the cursor at ten rows.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.query(((AndroidDatabaseWrapper) database).getSource(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit));
    }
}
