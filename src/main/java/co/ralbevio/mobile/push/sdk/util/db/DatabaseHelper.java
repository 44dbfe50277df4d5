/*
 * Builds a database from a template derived from a Java class, creates its tables and indexes, and
 * moves data between rows and plain objects by reading and writing their fields through
 * reflection. A subclass passes its class to the constructor, which gets a cached template and
 * asks the platform database implementation for an open helper, registering this object as the
 * lifecycle listener so onCreate and onUpgrade build the schema. getClassAccess and
 * getResultAccess lazily build one accessor per accessor subclass, reading the row class from that
 * subclass's generic type argument. ClassAccess handles inserts, queries, updates and deletes on
 * one table, and ResultAccess maps rows of raw queries. Templates and type converters sit in
 * static caches shared by every helper, while accessors are cached per helper instance.
 */
package co.ralbevio.mobile.push.sdk.util.db;

import android.content.ContentValues;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseImpl;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseQueryBuilder;
import co.ralbevio.mobile.push.sdk.db.DbAdapter;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Raw Class keys and unchecked casts of reflectively built objects run through the whole class, so
 * both warnings are silenced once here.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DatabaseHelper implements SdkDatabaseOpenHelper.LifeCycleListener, SdkDatabaseOpenHelper {

    // The static nested ClassAccess and ResultAccess log under this tag as well.
    private static final String TAG = "DatabaseHelper";

    // Shared by every helper in the process and keyed by the class given to the constructor;
    // getTemplate guards it by synchronizing on the map itself.
    static final Map<Class, Database.DatabaseTemplate> DATABASE_TEMPLATE_REGISTRY = new HashMap<>();

    // Holds one converter instance per implementation class, reused by every caller that asks for
    // that class; guarded by synchronizing on the map.
    static final Map<Class, TypeTemplate> TYPE_TEMPLATES_REGISTRY = new HashMap<>();

    // add compares a converter's getColumnType() and a NUMBER column's declared type against these
    // strings to choose how a value is stored.
    public static final String COLUMN_TYPE_INTEGER = "INTEGER";
    public static final String COLUMN_TYPE_FLOAT = "FLOAT";
    public static final String COLUMN_TYPE_TEXT = "TEXT";

    // Per-instance accessor caches keyed by accessor subclass, so each accessor is bound to the
    // helper that built it; each map is its own lock.
    final Map<Class, ClassAccess> classAccessRegistry = new HashMap<>();
    final Map<Class, ResultAccess> resultAccessRegistry = new HashMap<>();

    // Set only in the constructor and only when DbAdapter returns an implementation; template is
    // assigned in the same branch, so the two are set or unset together.
    protected SdkDatabaseOpenHelper databaseHelper;
    protected Database.DatabaseTemplate template;

    @Override
    public SdkDatabase getWritableDatabase() {
        // This class implements SdkDatabaseOpenHelper by pure delegation, which lets the accessors
        // be handed this helper and still reach the real open helper.
        return databaseHelper.getWritableDatabase();
    }

    @Override
    public SdkDatabase getReadableDatabase() {
        return databaseHelper.getReadableDatabase();
    }

    @Override
    public void close() {
        databaseHelper.close();
    }

    @Override
    public SdkDatabaseQueryBuilder createQueryBuilder() {
        return databaseHelper.createQueryBuilder();
    }

    // Calls the no-argument delete on the writable database handle, whereas the ClassAccess delete
    // methods only remove rows from one table.
    public void delete() {
        SdkDatabase db = databaseHelper.getWritableDatabase();
        db.delete();
    }

    // The check and the put happen under one lock, so helpers for the same class built on
    // different threads share a single template, built from the class on first request.
    static Database.DatabaseTemplate getTemplate(Class clazz) {
        synchronized (DATABASE_TEMPLATE_REGISTRY) {
            Database.DatabaseTemplate template = DATABASE_TEMPLATE_REGISTRY.get(clazz);
            if (template == null) {
                template = new Database.DatabaseTemplate(clazz);
                DATABASE_TEMPLATE_REGISTRY.put(clazz, template);
            }
            return template;
        }
    }

    // Builds the converter with its no-argument constructor; on failure it logs, caches nothing
    // and returns null, so callers must handle null and the next call tries again.
    static TypeTemplate getTypeTemplate(Class<? extends TypeTemplate> clazz) {
        synchronized (TYPE_TEMPLATES_REGISTRY) {
            TypeTemplate template = TYPE_TEMPLATES_REGISTRY.get(clazz);
            if (template == null) {
                try {
                    template = clazz.newInstance();
                    TYPE_TEMPLATES_REGISTRY.put(clazz, template);
                } catch (InstantiationException e) {
                    Logger.e(TAG, "Failed to create type template " + clazz, e);
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "Failed to create type template " + clazz, e);
                }
            }
            return template;
        }
    }

    // The template's version is handed to the open helper, which drives the lifecycle callbacks
    // below; raising the version from 1 to 2, for example, makes onUpgrade run, and that reruns
    // onCreate.
    public DatabaseHelper(Context context, Class clazz) {
        Database.DatabaseTemplate template = getTemplate(clazz);
        String dbName = template.getName();
        int dbVersion = template.getVersion();
        SdkDatabaseImpl db = DbAdapter.getDatabaseImpl(context);
        if (db != null) {
            this.databaseHelper = db.createOpenHelper(context, dbName, dbVersion, this);
            this.template = template;
        } else {
            Logger.e(TAG, "Could not create sdk database adapter!");
        }
    }

    // The accessor subclass must have a public constructor taking (SdkDatabaseOpenHelper,
    // Database.TableTemplate) and must directly extend a parameterized type whose first argument
    // is the row class, as in UserAccess extends ClassAccess<User>.
    @SuppressWarnings("TryWithIdenticalCatches")
    public ClassAccess getClassAccess(Class<? extends ClassAccess> superClass) {
        synchronized (classAccessRegistry) {
            // template is null only when the constructor found no database implementation; callers
            // then get null and must check for it.
            if (template == null) {
                Logger.e(TAG, "template is null");
                return null;
            }
            ClassAccess classAccess = classAccessRegistry.get(superClass);
            if (classAccess == null) {
                try {
                    Constructor<? extends ClassAccess> constructor =
                            superClass.getConstructor(SdkDatabaseOpenHelper.class, Database.TableTemplate.class);
                    // For UserAccess extends ClassAccess<User> the actual type arguments are
                    // [User]; a raw superclass makes the cast below throw ClassCastException,
                    // which none of these catch blocks handle.
                    Type type = superClass.getGenericSuperclass();
                    ParameterizedType paramType = (ParameterizedType) type;
                    Class templateClass = (Class) paramType.getActualTypeArguments()[0];
                    Logger.d(TAG, "Template class is: " + templateClass);
                    Database.TableTemplate tableTemplate = template.getTableTemplate(templateClass);
                    // Passing this routes every read and write of the accessor through this
                    // helper's delegating methods.
                    classAccess = constructor.newInstance(this, tableTemplate);
                    // Only a successfully built accessor is cached; each reflective failure logs
                    // and returns null, and the next call tries again.
                    classAccessRegistry.put(superClass, classAccess);
                } catch (InstantiationException e) {
                    Logger.e(TAG, "Failed to create class access " + superClass.getName(), e);
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "Failed to create class access " + superClass.getName(), e);
                } catch (NoSuchMethodException e) {
                    Logger.e(TAG, "Failed to create class access " + superClass.getName(), e);
                } catch (InvocationTargetException e) {
                    Logger.e(TAG, "Failed to create class access " + superClass.getName(), e);
                }
            }
            return classAccess;
        }
    }

    // Follows the same reflective pattern as getClassAccess, but the constructor takes a
    // Database.RowTemplate from getResultRowTemplate, which describes the shape of raw-query
    // results rather than a table.
    @SuppressWarnings("TryWithIdenticalCatches")
    public ResultAccess getResultAccess(Class<? extends ResultAccess> superClass) {
        synchronized (resultAccessRegistry) {
            ResultAccess resultAccess = resultAccessRegistry.get(superClass);
            if (resultAccess == null) {
                try {
                    Constructor<? extends ResultAccess> constructor =
                            superClass.getConstructor(SdkDatabaseOpenHelper.class, Database.RowTemplate.class);
                    Type type = superClass.getGenericSuperclass();
                    ParameterizedType paramType = (ParameterizedType) type;
                    Class templateClass = (Class) paramType.getActualTypeArguments()[0];
                    Database.RowTemplate rowTemplate = template.getResultRowTemplate(templateClass);
                    Logger.d(TAG, "Template class is: " + templateClass + ", template is " + rowTemplate);
                    resultAccess = constructor.newInstance(this, rowTemplate);
                    resultAccessRegistry.put(superClass, resultAccess);
                } catch (InstantiationException e) {
                    Logger.e(TAG, "Failed to create result access " + superClass.getName(), e);
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "Failed to create result access " + superClass.getName(), e);
                } catch (NoSuchMethodException e) {
                    Logger.e(TAG, "Failed to create result access " + superClass.getName(), e);
                } catch (InvocationTargetException e) {
                    Logger.e(TAG, "Failed to create result access " + superClass.getName(), e);
                }
            }
            return resultAccess;
        }
    }

    // Creates every table in the template; since each statement uses IF NOT EXISTS, this can run
    // again on a database that already exists, which onUpgrade relies on.
    @Override
    public void onCreate(SdkDatabase db) {
        for (Database.TableTemplate table : template.getTables()) {
            createTable(db, table);
        }
    }

    @Override
    public void onConfigure(SdkDatabase db) { }

    // Upgrading only reruns creation: new tables and indexes appear, while existing tables keep
    // their old columns because CREATE TABLE IF NOT EXISTS skips them, and no data is migrated.
    @Override
    public void onUpgrade(SdkDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    // Does nothing, so opening with a lower template version leaves the schema as it is.
    @Override
    public void onDowngrade(SdkDatabase db, int oldVersion, int newVersion) { }

    // A table "events" with columns id INTEGER primary key and name TEXT not null yields CREATE
    // TABLE IF NOT EXISTS "events" ("id" INTEGER PRIMARY KEY, "name" TEXT NOT NULL); names are
    // double-quoted, but the type string is appended exactly as the column template gives it.
    void createTable(SdkDatabase db, Database.TableTemplate tableTemplate) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append(tableTemplate.getName()).append("\" (");
        List<Database.ColumnTemplate> columnTemplates = tableTemplate.getColumns();

        for (int i = 0; i < columnTemplates.size(); i++) {
            Database.ColumnTemplate columnTemplate = columnTemplates.get(i);
            sql.append("\"").append(columnTemplate.getName()).append("\" ");
            sql.append(columnTemplate.getType());
            if (columnTemplate.isPrimaryKey()) {
                sql.append(" PRIMARY KEY");
            }
            if (columnTemplate.isNotNull()) {
                sql.append(" NOT NULL");
            }
            // Puts a separator only between columns, so none follows the last one.
            if (i < columnTemplates.size() - 1) {
                sql.append(", ");
            }
        }
        sql.append(");");
        Logger.d(TAG, "SQL: create table " + tableTemplate.getName() + ": " + sql);
        db.execSQL(sql.toString());
        // Runs after the table exists. Every column whose index value is not "none" gets its own
        // single-column index named table-column-idx, and a null index value also creates one. An
        // index value of "DESC" on events.ts gives CREATE INDEX IF NOT EXISTS "events-ts-idx" ON
        // "events" ("ts" DESC); any value other than ASC or DESC gives an index with no direction.
        for (Database.ColumnTemplate columnTemplate : columnTemplates) {
            String index = columnTemplate.getIndex();
            if (!"none".equals(index)) {
                sql = new StringBuilder();
                sql.append("CREATE INDEX IF NOT EXISTS \"").append(tableTemplate.getName())
                        .append("-").append(columnTemplate.getName()).append("-idx\" ON \"")
                        .append(tableTemplate.getName()).append("\" (\"")
                        .append(columnTemplate.getName()).append("\"");
                if ("ASC".equals(index) || "DESC".equals(index)) {
                    sql.append(" ").append(index);
                }
                sql.append(");");
                Logger.d(TAG, "SQL: create index for " + tableTemplate.getName()
                        + "." + columnTemplate.getName() + ": " + sql);
                db.execSQL(sql.toString());
            }
        }
    }

    // The result class needs a no-argument constructor. Each template column is found in the
    // cursor by name, so a query lacking one of them throws from getColumnIndexOrThrow. Values are
    // read according to the cell's storage type and then narrowed to the field type. Cells that
    // are neither float, integer nor string, NULL included, leave the value null. An instantiation
    // or access failure returns null, and callers skip null.
    static Object createObjectFromRowData(SdkDatabaseCursor cursor,
                                          Database.RowTemplate templates,
                                          Class resultClass) {
        try {
            Object obj = resultClass.newInstance();
            for (Database.ColumnTemplate columnTemplate : templates.getColumns()) {
                int index = cursor.getColumnIndexOrThrow(columnTemplate.getName());
                int type = cursor.getType(index);
                Database.ColumnTemplate.FieldType fieldType = columnTemplate.getFieldType();
                Object value = null;
                // REAL values are read as float, and as double for a DOUBLE field.
                if (type == cursor.getFieldTypes().getFloatFieldType()) {
                    value = cursor.getFloat(index);
                    if (fieldType == Database.ColumnTemplate.FieldType.DOUBLE) {
                        value = cursor.getDouble(index);
                    }
                } else if (type == cursor.getFieldTypes().getIntegerFieldType()) {
                    // Integers arrive as long and are then narrowed: BOOLEAN is true only for
                    // exactly 1, so 2 reads as false; BYTE, SHORT and INTEGER truncate, so 300
                    // read into a BYTE field becomes 44; every other field type keeps the Long.
                    value = cursor.getLong(index);
                    if (fieldType == Database.ColumnTemplate.FieldType.BOOLEAN) {
                        value = ((Long) value).longValue() == 1;
                    } else if (fieldType == Database.ColumnTemplate.FieldType.BYTE) {
                        value = ((Long) value).byteValue();
                    } else if (fieldType == Database.ColumnTemplate.FieldType.SHORT) {
                        value = ((Long) value).shortValue();
                    } else if (fieldType == Database.ColumnTemplate.FieldType.INTEGER) {
                        value = ((Long) value).intValue();
                    }
                } else if (type == cursor.getFieldTypes().getStringFieldType()) {
                    value = cursor.getString(index);
                }
                // Converters only ever see non-null cell values; a null cell is set as-is, and
                // since Field.set rejects null for primitive fields, such fields need cells that
                // are never null.
                if (value != null && columnTemplate.getTypeTemplate() != null) {
                    value = columnTemplate.getTypeTemplate().fromDbValue(value);
                }
                Logger.d(TAG, "Set field: " + columnTemplate.getName() + ", " + index + ", " + fieldType + ", " + type + ", " + value
                        + (value != null ? ", " + value.getClass() : ""));
                // An IllegalAccessException here drops the whole row, because the method then
                // returns null rather than a partly filled object.
                columnTemplate.getField().set(obj, value);

            }
            return obj;
        } catch (InstantiationException e) {
            Logger.e(TAG, "Failed to generate object from db data", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Failed to generate object from db data", e);
        }
        return null;
    }

    // Call order is beginTransaction, then setTransactionSuccessful once the work is done, then
    // endTransaction. Each of the three fetches the writable database from the delegate again and
    // acts on the handle it returns.
    @Override
    public void beginTransaction() {
        SdkDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        SdkDatabase db = databaseHelper.getWritableDatabase();
        db.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        SdkDatabase db = databaseHelper.getWritableDatabase();
        db.endTransaction();
    }

    // Reads only the first column of the first row. The result is a Double for a REAL cell and a
    // Long for an INTEGER cell, so SELECT COUNT(*) gives a Long. It is an Integer 0 for no rows
    // and for a NULL or text cell, so callers should go through Number's methods. The finally
    // block closes the cursor on every path.
    public Number getNumericResult(String sql, String[] selectionArgs) {
        SdkDatabase db = databaseHelper.getReadableDatabase();
        SdkDatabaseCursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            if (cursor.getCount() == 0) {
                return 0;
            }
            cursor.moveToNext();
            int type = cursor.getType(0);
            if (type == cursor.getFieldTypes().getFloatFieldType()) {
                return cursor.getDouble(0);
            } else if (type == cursor.getFieldTypes().getIntegerFieldType()) {
                return cursor.getLong(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    // Reads and writes one table whose rows map to T. getClassAccess builds it by reflection, so
    // subclasses must keep a public (SdkDatabaseOpenHelper, TableTemplate) constructor.
    public static class ClassAccess<T> {
        protected final SdkDatabaseOpenHelper databaseHelper;
        protected final Database.TableTemplate template;

        public ClassAccess(SdkDatabaseOpenHelper helper, Database.TableTemplate template) {
            this.databaseHelper = helper;
            this.template = template;
        }

        public List<T> getAll(String orderBy) {
            // The casts pick the three-argument String overload; a null selection returns every
            // row of the table.
            return getAll((String) null, (String[]) null, orderBy);
        }

        public List<T> getAll(TableSelectionBuilder selection, String groupBy, String orderBy) {
            return getAll(selection.getSelection(), selection.getSelectionArgs(), groupBy, orderBy);
        }

        public List<T> getAll(TableSelectionBuilder selection, String orderBy) {
            return getAll(selection.getSelection(), selection.getSelectionArgs(), orderBy);
        }

        /**
         * Selects exactly the template's columns, with optional grouping and no HAVING clause, and
         * turns each row into a new T. Rows that fail conversion are skipped without notice, so
         * the list may be shorter than the cursor's count; no match gives an empty list.
         */
        @SuppressWarnings("unchecked")
        public List<T> getAll(String selection, String[] selectionArgs, String groupBy, String orderBy) {
            Logger.d(TAG, "getAll: table: " + template.getName() + ", columns: " + Arrays.asList(template.getColumnNames())
                    + ", selection: " + selection + " args: " + (selectionArgs != null ? Arrays.asList(selectionArgs) : "null)"));
            SdkDatabase db = databaseHelper.getReadableDatabase();
            SdkDatabaseCursor cursor = db.query(template.getName(), template.getColumnNames(), selection, selectionArgs, groupBy, null, orderBy);
            Logger.d(TAG, "getAll returned " + cursor.getCount() + " results");
            List<T> list = new LinkedList<>();
            while (cursor.moveToNext()) {
                Object obj = createObjectFromRowData(cursor, template, template.getClazz());
                if (obj != null) {
                    list.add((T) obj);
                }
            }
            cursor.close();
            return list;
        }

        public List<T> getAll(String selection, String[] selectionArgs, String orderBy) {
            return getAll(selection, selectionArgs, null, orderBy);
        }

        /**
         * Suited only to single-column keys: the map holds just the first id column, so
         * getInstance looks up any other id column with null.
         */
        public T getInstance(Object id) {
            Map<String, Object> selection = new HashMap<>();
            selection.put(template.getIdColumns()[0], id);
            return getInstance(selection);
        }

        /**
         * Runs one query per id and leaves out ids with no matching row, so the result can be
         * shorter than ids and no position marks a miss.
         */
        public List<T> getInstances(List<Object> ids) {
            List<T> result = new LinkedList<>();
            for (Object id : ids) {
                T instance = getInstance(id);
                if (instance != null) {
                    result.add(instance);
                }
            }
            return result;
        }

        /**
         * Keys of the map must be id column names; every id column is matched for equality and
         * joined with AND, and the first matching row or null comes back.
         */
        public T getInstance(Map<String, Object> selection) {
            String[] idColumns = template.getIdColumns();
            TableSelectionBuilder builder = new TableSelectionBuilder();
            for (String column : idColumns) {
                builder.and(column, "=", selection.get(column));
            }
            List<T> list = getAll(builder, null);
            if (list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }

        /**
         * A null selection aggregates over the whole table.
         */
        public Number getNumericResult(String function, String resultColumn, TableSelectionBuilder selection) {
            String queryString = null;
            String[] queryArgs = null;
            if (selection != null) {
                queryString = selection.getSelection();
                queryArgs = selection.getSelectionArgs();
            }
            return getNumericResult(function, resultColumn, queryString, queryArgs);
        }

        public Number getNumericResult(String function, String column, String selection, String[] selectionArgs) {
            SdkDatabase db = databaseHelper.getReadableDatabase();
            // Function and column are joined into one unquoted expression, e.g. "MAX" and "ts"
            // give MAX(ts), as the only selected column. An aggregate over an empty table yields a
            // NULL cell, which comes back as 0; COUNT returns a Long and AVG a Double.
            SdkDatabaseCursor cursor = db.query(template.getName(), new String[]{function + "(" + column + ")"},
                    selection, selectionArgs, null, null, null);
            try {
                if (cursor.getCount() == 0) {
                    return 0;
                }
                cursor.moveToNext();
                int type = cursor.getType(0);
                if (type == cursor.getFieldTypes().getFloatFieldType()) {
                    return cursor.getDouble(0);
                } else if (type == cursor.getFieldTypes().getIntegerFieldType()) {
                    return cursor.getLong(0);
                } else {
                    return 0;
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Builds the row from every template column, converting each value, then inserts it. A
         * column whose field cannot be read throws IllegalAccessException, which the empty catch
         * absorbs, so that column is simply missing from the values and the database's default
         * applies.
         */
        public void add(T obj) {
            Logger.d(TAG, "Adding to db: " + obj);
            ContentValues values = new ContentValues();
            for (Database.ColumnTemplate column : template.getColumns()) {
                Database.ColumnTemplate.FieldType type = column.getFieldType();
                try {
                    Object value = column.getField().get(obj);
                    if (value == null) {
                        values.putNull(column.getName());
                    } else {
                        // With a converter, the converted value is stored according to its
                        // declared column type: INTEGER as long, so an Integer 5 becomes 5L; FLOAT
                        // as float for a Float and double otherwise; TEXT through String.valueOf.
                        // Any other column type string leaves the column out of the row.
                        if (column.getTypeTemplate() != null) {
                            Object typedValue = column.getTypeTemplate().toDbValue(value);
                            if (typedValue == null) {
                                values.putNull(column.getName());
                            } else {
                                String dbType = column.getTypeTemplate().getColumnType();
                                if (COLUMN_TYPE_INTEGER.equals(dbType)) {
                                    values.put(column.getName(), ((Number) typedValue).longValue());
                                } else if (COLUMN_TYPE_FLOAT.equals(dbType)) {
                                    if (typedValue.getClass().equals(Float.class) || typedValue.getClass().equals(float.class)) {
                                        values.put(column.getName(), ((Number) typedValue).floatValue());
                                    } else {
                                        values.put(column.getName(), ((Number) typedValue).doubleValue());
                                    }
                                } else if (COLUMN_TYPE_TEXT.equals(dbType)) {
                                    values.put(column.getName(), String.valueOf(typedValue));
                                }
                            }
                        } else if (type == Database.ColumnTemplate.FieldType.BOOLEAN) {
                            Boolean v = (Boolean) value;
                            values.put(column.getName(), v ? 1 : 0);
                        } else if (type == Database.ColumnTemplate.FieldType.BYTE) {
                            values.put(column.getName(), (Byte) value);
                        } else if (type == Database.ColumnTemplate.FieldType.SHORT) {
                            values.put(column.getName(), (Short) value);
                        } else if (type == Database.ColumnTemplate.FieldType.INTEGER) {
                            values.put(column.getName(), (Integer) value);
                        } else if (type == Database.ColumnTemplate.FieldType.LONG) {
                            values.put(column.getName(), (Long) value);
                        } else if (type == Database.ColumnTemplate.FieldType.FLOAT) {
                            values.put(column.getName(), (Float) value);
                        } else if (type == Database.ColumnTemplate.FieldType.DOUBLE) {
                            values.put(column.getName(), (Double) value);
                        } else if (type == Database.ColumnTemplate.FieldType.STRING) {
                            values.put(column.getName(), (String) value);
                        } else if (type == Database.ColumnTemplate.FieldType.NUMBER) {
                            String dbType = column.getType();
                            if (COLUMN_TYPE_INTEGER.equals(dbType)) {
                                values.put(column.getName(), ((Number) value).longValue());
                            } else if (COLUMN_TYPE_FLOAT.equals(dbType)) {
                                values.put(column.getName(), ((Number) value).floatValue());
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                }
            }
            SdkDatabase db = databaseHelper.getWritableDatabase();
            // The returned row id is only logged; add returns nothing, so callers cannot tell
            // whether the insert succeeded.
            long rowId = db.insert(template.getName(), null, values);
            Logger.d(TAG, "Insert for " + template.getName() + ": " + values + " -> " + rowId);
        }

        public void update(T obj) {
            update(obj, (String[]) null);
        }

        /**
         * A null column list updates every column, and the row to change is found from the
         * object's id column values.
         */
        public int update(T obj, String[] columns) {
            return update(obj, columns, null, null);
        }

        /**
         * The affected-row count from the full overload is discarded here.
         */
        public void update(T obj, String[] columns, TableSelectionBuilder builder) {
            update(obj, columns, builder.getSelection(), builder.getSelectionArgs());
        }

        @SuppressWarnings("unchecked")
        public int update(T obj, String[] columns, String selection, String[] selectionArgs) {
            ContentValues values = new ContentValues();
            List<String> columnList = columns != null ? Arrays.asList(columns) : null;
            for (Database.ColumnTemplate column : template.getColumns()) {
                if (columnList == null || columnList.contains(column.getName())) {
                    Logger.d(TAG, "Update processing: " + column.getName());
                    try {
                        Object value = getTypeValue(column, column.getField().get(obj));
                        if (value != null) {
                            if (value instanceof Boolean) {
                                values.put(column.getName(), (Boolean) value ? 1 : 0);
                            } else if (value instanceof Byte) {
                                values.put(column.getName(), (Byte) value);
                            } else if (value instanceof Short) {
                                values.put(column.getName(), (Short) value);
                            } else if (value instanceof Integer) {
                                values.put(column.getName(), (Integer) value);
                            } else if (value instanceof Long) {
                                values.put(column.getName(), (Long) value);
                            } else if (value instanceof Float) {
                                values.put(column.getName(), (Float) value);
                            } else if (value instanceof Double) {
                                values.put(column.getName(), (Double) value);
                            } else if (value instanceof String) {
                                values.put(column.getName(), (String) value);
                            }
                        } else {
                            values.putNull(column.getName());
                        }
                    } catch (IllegalAccessException e) {
                        Logger.e(TAG, "Failed to process column " + column.getName(), e);
                    }
                }
            }
            TableSelectionBuilder idSelection = null;
            if (selection == null) {
                idSelection = getIdSelection(obj);
                selection = idSelection.getSelection();
                selectionArgs = idSelection.getSelectionArgs();
            }
            Logger.d(TAG, "Update sql for " + template.getName() + ": " + values + ", " + selection + ", " + selectionArgs);
            SdkDatabase db = databaseHelper.getWritableDatabase();
            return db.update(template.getName(), values, selection, selectionArgs);
        }

        public void deleteAll() {
            // A null selection deletes every row of this table; the table itself remains.
            delete((String) null, (String[]) null);
        }

        public int delete(TableSelectionBuilder selection) {
            return delete(selection.getSelection(), selection.getSelectionArgs());
        }

        public int delete(String selection, String[] args) {
            SdkDatabase db = databaseHelper.getWritableDatabase();
            int numRows = db.delete(template.getName(), selection, args);
            Logger.d(TAG, "Deleting class table " + template.getName() + " " + selection + " (" + numRows + ")");
            return numRows;
        }

        /**
         * Matches on all id columns, using values converted by each column's type template so they
         * compare equal to the stored form.
         */
        public int delete(T data) {
            TableSelectionBuilder idSelection = getIdSelection(data);
            return delete(idSelection);
        }

        /**
         * Only single-column keys are handled; for a composite key nothing is deleted and 0 is
         * returned.
         */
        public int deleteById(Object id) {
            TableSelectionBuilder idSelection;
            int result = 0;
            String[] idColumns = template.getIdColumns();
            if (idColumns.length == 1) {
                idSelection = new TableSelectionBuilder();
                idSelection.and(idColumns[0], "=", id);
                result = delete(idSelection);
            }
            return result;
        }

        /**
         * Issues one delete per id and sums the counts, so ids that match no row add 0.
         */
        public int deleteByIds(List<Object> ids) {
            int result = 0;
            for (Object id : ids) {
                result += deleteById(id);
            }
            return result;
        }

        /**
         * Every id column must have a column template. Each value read from data is converted and
         * ANDed as an equality test; a column whose field cannot be read is logged and left out of
         * the selection.
         */
        private TableSelectionBuilder getIdSelection(T data) {
            String[] idColumns = template.getIdColumns();
            TableSelectionBuilder idSelection = new TableSelectionBuilder();
            for (String idColumn : idColumns) {
                Database.ColumnTemplate columnTemplate = template.getColumnTemplate(idColumn);
                try {
                    Object value = columnTemplate.getField().get(data);
                    value = getTypeValue(columnTemplate, value);
                    idSelection.and(idColumn, "=", value);
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "Failed to process column " + idColumn, e);
                }
            }
            return idSelection;
        }

        @SuppressWarnings("unchecked")
        private Object getTypeValue(Database.ColumnTemplate columnTemplate, Object value) {
            if (columnTemplate.getTypeTemplate() != null) {
                value = columnTemplate.getTypeTemplate().toDbValue(value);
                Logger.d(TAG, "Value is transformed to " + value);
            }
            return value;
        }
    }

    // Maps rows of arbitrary raw queries onto T through a RowTemplate; every column named in that
    // template must appear by name in each query's results.
    public static class ResultAccess<T> {
        private final SdkDatabaseOpenHelper databaseHelper;
        private final Database.RowTemplate template;

        public ResultAccess(SdkDatabaseOpenHelper helper, Database.RowTemplate template) {
            this.databaseHelper = helper;
            this.template = template;
        }

        /**
         * The query text runs as given with queryArgs bound; rows that fail conversion are
         * skipped, and no rows give an empty list.
         */
        public List<T> getResults(String query, String[] queryArgs) {
            Logger.d(TAG, "Running raw query: " + query);
            SdkDatabase db = databaseHelper.getReadableDatabase();
            SdkDatabaseCursor cursor = db.rawQuery(query, queryArgs);
            List<T> results = new LinkedList<>();
            while (cursor.moveToNext()) {
                Object result = createObjectFromRowData(cursor, template, template.getClazz());
                if (result != null) {
                    results.add((T) result);
                }
            }
            cursor.close();
            return results;
        }

        /**
         * Materializes every row of the query before returning the first one or null, so a LIMIT
         * in the query keeps large results from being built in full.
         */
        public T getResult(String query, String[] queryArgs) {
            List<T> results = getResults(query, queryArgs);
            if (results.isEmpty()) {
                return null;
            }
            return results.get(0);
        }
    }

    // Converts between a field value T and a database value V. For add to store the converted
    // value, getColumnType must return one of the COLUMN_TYPE_ constants. getTypeTemplate builds
    // instances with a no-argument constructor.
    public interface TypeTemplate<T, V> {

        /**
         * Maps every value to null in both directions and declares no column type. As a column's
         * converter it makes reads set the field to null, and makes add and update write NULL.
         */
        class EmptyTypeTemplate implements TypeTemplate<Object, Object> {
            @Override
            public Object fromDbValue(Object value) {
                return null;
            }

            @Override
            public Object toDbValue(Object value) {
                return null;
            }

            @Override
            public String getColumnType() {
                return null;
            }
        }

        /**
         * Receives only non-null cells, already read as Long, Integer, Short, Byte, Boolean,
         * Float, Double or String depending on the cell and field types.
         */
        T fromDbValue(V dbValue);

        /**
         * add stores the result according to getColumnType, while update stores it according to
         * the result's runtime class.
         */
        V toDbValue(T value);

        String getColumnType();
    }
}
