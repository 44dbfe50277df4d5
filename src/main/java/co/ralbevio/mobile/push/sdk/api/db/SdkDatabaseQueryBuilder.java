/*
 * Builds queries over the table expression given to setTables and runs them against the
 * SdkDatabase the caller passes, returning the implementation's cursor.
 */
package co.ralbevio.mobile.push.sdk.api.db;

public interface SdkDatabaseQueryBuilder {
    void setDistinct(boolean distinct);

    String getTables();

    void setTables(String tables);

    SdkDatabaseCursor query(SdkDatabase database, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder);

    /**
     * Same as the overload above plus a LIMIT clause given as text, such as "10".
     */
    SdkDatabaseCursor query(SdkDatabase database, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit);
}
