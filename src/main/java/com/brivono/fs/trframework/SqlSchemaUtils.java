/*
 * Builds SQL strings for schema work without executing them, pasting table and column names in as
 * given. Migrations describe a table as rows of name, type and the schema version that added the
 * column, and from these rows columnsAt, addColumnsSql and dropColumnsSql derive the columns
 * present at any version and produce the lines that add or remove one version's columns.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** SQL text for creating, changing and rebuilding the framework's tables. */
final class SqlSchemaUtils {
    private SqlSchemaUtils() { }

    static String createTableSql(DatabaseRecord record) {
        return createTableSql(record.getTableName(), record.getColumnDefinitions(), record.getPrimaryKey());
    }

    /** CREATE TABLE from column names mapped to their types, in map order. */
    static String createTableFromColumnsSql(String table, Map<String, String> columns, String primaryKey) {
        return createTableSql(table, toColumnDefinitions(columns), primaryKey);
    }

    /**
     * Example: table t, definitions {"id INTEGER", "name TEXT"} and key id give CREATE TABLE IF
     * NOT EXISTS t (id INTEGER, name TEXT, PRIMARY KEY (id)); a null key leaves the clause out.
     */
    private static String createTableSql(String table, String[] definitions, String primaryKey) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        sb.append(String.join(", ", definitions));
        if (primaryKey != null) sb.append(", PRIMARY KEY (").append(primaryKey).append(')');
        return sb.append(");").toString();
    }

    static String dropTableSql(String table) {
        return "DROP TABLE IF EXISTS " + table + ";";
    }

    static String renameTable(String from, String to) {
        return String.format(Locale.US, "ALTER TABLE %s RENAME TO %s;", from, to);
    }

    static String addColumnSql(String table, String column, String type) {
        return String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s %s;", table, column, type);
    }

    static String createIndexSql(String table, String index, String column) {
        // The index name comes before the table in the output, although the parameters take the
        // table first.
        return String.format(Locale.US, "CREATE INDEX IF NOT EXISTS %s ON %s (%s);", index, table, column);
    }

    static String dropIndexSql(String index) {
        return "DROP INDEX IF EXISTS " + index + ";";
    }

    /** Copies the named columns of every row of one table into another. */
    static String copyTable(String from, String to, String[] columns) {
        String names = String.join(", ", columns);
        return String.format(Locale.US, "INSERT INTO %s (%s) SELECT %s FROM %s;", to, names, names, from);
    }

    /** Adds the lines that rebuild the record's table in the record's own columns, keeping its rows. */
    static void addRebuildTableSql(ArrayList<String> lines, DatabaseRecord record) {
        // Renaming comes first so the create builds a fresh table under the real name; the copy
        // then needs every column of getColumnNames to exist in the old table as well.
        String table = record.getTableName(), old = table + "_old";
        lines.add(renameTable(table, old));
        lines.add(createTableSql(record));
        lines.add(copyTable(old, table, record.getColumnNames()));
        lines.add(dropTableSql(old));
    }

    static String[] toColumnNames(Map<String, String> columns) {
        return columns.keySet().toArray(new String[0]);
    }

    static String[] toColumnDefinitions(Map<String, String> columns) {
        ArrayList<String> definitions = new ArrayList<>();
        for (Map.Entry<String, String> e : columns.entrySet()) definitions.add(e.getKey() + " " + e.getValue());
        return definitions.toArray(new String[0]);
    }

    // A record's columns as rows of {name, type, schema version that added it}.

    /** The columns of a versioned column table present at the schema version, in order. */
    static LinkedHashMap<String, String> columnsAt(String[][] columns, int version) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The third element is parsed as an int, so a non-numeric version throws
        // NumberFormatException. Example: rows {a, TEXT, 1} and {b, INTEGER, 3} at version 2 give
        // only a TEXT.
        for (String[] c : columns) if (Integer.parseInt(c[2]) <= version) map.put(c[0], c[1]);
        return map;
    }

    /** ALTER TABLE lines adding the columns that the given schema version added. */
    static ArrayList<String> addColumnsSql(String table, String[][] columns, int version) {
        ArrayList<String> lines = new ArrayList<>();
        // Only columns added at exactly this version are emitted: the rows above at version 3 give
        // ALTER TABLE t ADD COLUMN b INTEGER;.
        for (String[] c : columns) if (Integer.parseInt(c[2]) == version) lines.add(addColumnSql(table, c[0], c[1]));
        return lines;
    }

    /** Lines rebuilding the table with the columns it had before the given schema version, keeping its rows. */
    static ArrayList<String> dropColumnsSql(String table, String[][] columns, int version) {
        // With the rows above and version 3, t is renamed to t_old_v3, recreated with column a
        // alone and no primary key clause, its a values copied back, and t_old_v3 dropped.
        LinkedHashMap<String, String> before = columnsAt(columns, version - 1);
        String old = table + "_old_v" + version;
        ArrayList<String> lines = new ArrayList<>();
        lines.add(renameTable(table, old));
        lines.add(createTableFromColumnsSql(table, before, null));
        lines.add(copyTable(old, table, toColumnNames(before)));
        lines.add(dropTableSql(old));
        return lines;
    }
}
