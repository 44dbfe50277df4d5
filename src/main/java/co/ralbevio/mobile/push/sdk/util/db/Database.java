/*
 * Describes a database schema through annotations and reads it back by reflection. A class marked
 * @Database gives the database name, its version, the table classes and the result-row classes.
 * DatabaseTemplate builds one TableTemplate for each table class and one RowTemplate for each row
 * class. RowTemplate turns each @Column field into a ColumnTemplate, keyed by column name.
 * TableTemplate adds the table name and the id columns. ColumnTemplate works out each column's
 * FieldType from the Java field type and its SQL type, and a type template from DatabaseHelper can
 * take the place of that SQL type.
 */
package co.ralbevio.mobile.push.sdk.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Runtime retention is needed because DatabaseTemplate reads these annotations with getAnnotation
 * while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database
{
	/*
	 * Database name
	 */
	String name();
	
	/*
	 * Database table classes
	 */
	Class[] tables();
	
	/*
	 * Classes for result rows
	 */
	Class[] resultRows() default {};
	
	/*
	 * Database version
	 */
	int version() default 1;
	
	/**
	 * Marks database table
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface Table
	{
		/**
		 * An empty name makes TableTemplate fall back to the class's fully qualified name, for
		 * example a.b.Item.
		 */
		String name() default "";
	}
	
	/**
	 * Marks table column
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface Column
	{
		final static String NO_INDEX = "none";
		final static String ASC_INDEX = "ASC";
		final static String DESC_INDEX = "DESC";
		
		String name() default "";
		/**
		 * The default "none" matches NO_INDEX.
		 */
		String index() default "none";
		String type() default "";
		boolean primaryKey() default false;
		boolean notNull() default false;
		boolean id() default false;
		/**
		 * EmptyTypeTemplate is a sentinel meaning no type template, and ColumnTemplate compares
		 * against it before resolving one.
		 */
		Class typeTemplate() default DatabaseHelper.TypeTemplate.EmptyTypeTemplate.class;
	}
	
	/**
	 * Database template
	 */
	class DatabaseTemplate
	{
		private final Class clazz;
		private final String name;
		private final int version;
		private final Map<Class, TableTemplate> tables;
		private final Map<Class, RowTemplate> resultRows;
		
		public DatabaseTemplate(Class clazz)
		{
			this.clazz = clazz;
			
			// The class must carry @Database, because without it getAnnotation returns null and
			// db.name() throws NullPointerException.
			Database db = (Database)clazz.getAnnotation(Database.class);
			name = db.name();
			version = db.version();
			
			Class[] tableClasses = db.tables();
			tables = new HashMap<Class, TableTemplate>();
			// The map is keyed by class, so a class listed twice in tables() leaves one template.
			for (Class tableClass: tableClasses)
			{
				TableTemplate table = new TableTemplate(tableClass);
				tables.put(tableClass, table);
			}
			
			Class[] rowClasses = db.resultRows();
			resultRows = new HashMap<Class, RowTemplate>();
			for (Class rowClass: rowClasses)
			{
				RowTemplate row = new RowTemplate(rowClass);
				resultRows.put(rowClass, row);
			}
		}
		
		public List<TableTemplate> getTables()
		{
			// The list is a fresh copy in HashMap order, which is not the declaration order in
			// tables().
			return new ArrayList<TableTemplate>(tables.values());
		}
		
		public TableTemplate getTableTemplate(Class clazz)
		{
			return tables.get(clazz);
		}
		
		public List<RowTemplate> getResultRows()
		{
			return new ArrayList<RowTemplate>(resultRows.values());
		}
		
		public RowTemplate getResultRowTemplate(Class clazz)
		{
			return resultRows.get(clazz);
		}
		
		public Class getClazz()
		{
			return clazz;
		}
		
		public String getName()
		{
			return name;
		}
		
		public int getVersion()
		{
			return version;
		}
	}
	
	/**
	 * Result row template
	 */
	class RowTemplate
	{
		protected final Class clazz;
		protected final Map<String, ColumnTemplate> columns;
		protected final String[] columnNames;
		
		public RowTemplate(Class clazz)
		{
			this.clazz = clazz;
			
			columns = new HashMap<String, ColumnTemplate>();
			
			// getDeclaredFields covers only this class and not its superclasses, and fields
			// without @Column are skipped.
			Field[] fields = clazz.getDeclaredFields();
			if (fields != null) {
				for (Field field: fields) {
					Column column = field.getAnnotation(Column.class);
					if (column == null) {
						continue;
					}
					
					ColumnTemplate columnTemplate = new ColumnTemplate(field);
					// Two fields that resolve to the same column name share one key, so one
					// template replaces the other.
					columns.put(columnTemplate.getName(), columnTemplate);
				}
			}
			
			// columnNames is filled from columns.values(), so its order follows the HashMap and
			// not the field order.
			columnNames = new String[columns.size()];
			
			int i = 0;
			for (ColumnTemplate columnTemplate: columns.values()) {
				columnNames[i++] = columnTemplate.getName();
			}
		}
		
		public List<ColumnTemplate> getColumns()
		{
			return new ArrayList<ColumnTemplate>(columns.values());
		}
		
		public ColumnTemplate getColumnTemplate(String column) {
			return columns.get(column);
		}
		
		public Class getClazz() {
			return clazz;
		}

		public String[] getColumnNames() {
			return columnNames;
		}
	}
	
	/**
	 * Table template
	 */
	class TableTemplate extends RowTemplate
	{
		private final String name;
		private final String[] idColumns;
		
		public TableTemplate(Class clazz)
		{
			super(clazz);
			
			// The table class must carry @Table, or table is null and table.name() throws.
			Table table = (Table)(this.clazz.getAnnotation(Table.class));
			if (!table.name().isEmpty()) {
				this.name = table.name();
			} else {
				name = clazz.getName();
			}
			
			List<String> idColumnList = new LinkedList<String>();
			// This runs after super(clazz), so columnNames is already filled, and idColumns keeps
			// its order.
			for (String columnName: columnNames) {
				ColumnTemplate columnTemplate = getColumnTemplate(columnName);
				if (columnTemplate.isId()) {
					idColumnList.add(columnName);
				}
			}
			
			idColumns = idColumnList.toArray(new String[idColumnList.size()]);
		}

		public String[] getIdColumns() {
			return idColumns;
		}
		
		public String getName() {
			return name;
		}

	}
	
	/**
	 * Column template
	 */
	class ColumnTemplate
	{
		private final Field field;
		private final String name;
		private final String index;
		private String type;
		private final boolean primaryKey;
		private final boolean notNull;
		private final boolean id;
		private DatabaseHelper.TypeTemplate typeTemplate;
		private final FieldType fieldType;
		
		public ColumnTemplate (Field field)
		{
			this.field = field;
			
			// Boxed and primitive types map to the same FieldType. Number maps to NUMBER, and any
			// other class maps to OBJECT.
			Class<?> fieldClass = field.getType();
			if (fieldClass.equals(Boolean.class) || fieldClass.equals(boolean.class)) {
				fieldType = FieldType.BOOLEAN;
			} else if (fieldClass.equals(Byte.class) || fieldClass.equals(byte.class)) {
				fieldType = FieldType.BYTE;
			} else if (fieldClass.equals(Short.class) || fieldClass.equals(short.class)) {
				fieldType = FieldType.SHORT;
			} else if (fieldClass.equals(Integer.class) || fieldClass.equals(int.class)) {
				fieldType = FieldType.INTEGER;
			} else if (fieldClass.equals(Long.class) || fieldClass.equals(long.class)) {
				fieldType = FieldType.LONG;
			} else if (fieldClass.equals(Float.class) || fieldClass.equals(float.class)) {
				fieldType = FieldType.FLOAT;
			} else if (fieldClass.equals(Double.class) || fieldClass.equals(double.class)) {
				fieldType = FieldType.DOUBLE;
			} else if (fieldClass.equals(String.class)) {
				fieldType = FieldType.STRING;
			} else if (fieldClass.equals(Number.class)) {
				fieldType = FieldType.NUMBER;
			} else {
				fieldType = FieldType.OBJECT;
			}
			
			// This lets reflective reads and writes through getField() reach private fields.
			this.field.setAccessible(true);
			
			// This is never null, because RowTemplate builds ColumnTemplates only for fields that
			// carry @Column.
			Column column = this.field.getAnnotation(Column.class);
			
			if (!column.name().isEmpty())
			{
				this.name = column.name();
			}
			else
			{
				this.name = this.field.getName();
			}
			
			index = column.index();
			primaryKey = column.primaryKey();
			notNull = column.notNull();
			id = column.id();
			
			// A type template is looked up only when typeTemplate names a class other than the
			// sentinel.
			if (!column.typeTemplate().equals(DatabaseHelper.TypeTemplate.EmptyTypeTemplate.class) ) {
				typeTemplate = DatabaseHelper.getTypeTemplate(column.typeTemplate());
			}
			
			// The SQL type comes first from a type template, then from an explicit type, then from
			// the field type. A long field gives INTEGER and a Double gives FLOAT. NUMBER and
			// OBJECT fields with no type leave type null.
			if (typeTemplate != null) {
				// Nothing, column type will be loaded through typeTemplate.getColumnType()
			} else if (!column.type().isEmpty()) {
				type = column.type();
			} else {
				if (fieldType.equals(FieldType.BOOLEAN) || fieldType.equals(FieldType.BYTE) ||
					fieldType.equals(FieldType.SHORT) || fieldType.equals(FieldType.INTEGER) ||
					fieldType.equals(FieldType.LONG)) {
					type = "INTEGER"; 
				} else if (fieldType.equals(FieldType.FLOAT) || fieldType.equals(FieldType.DOUBLE)) {
					type = "FLOAT"; 
				} else if (fieldType.equals(FieldType.STRING)) {
					type = "TEXT";
				}
			}
		}
		
		/**
		 * The type template is asked on each call, and a stored type is used only when there is
		 * none.
		 */
		public String getType()
		{
			if (typeTemplate != null) {
				return typeTemplate.getColumnType();
			}
			
			return type;
		}
		
		public Field getField()
		{
			return field;
		}
		
		public FieldType getFieldType() {
			return fieldType;
		}
		
		public String getIndex()
		{
			return index;
		}
		
		public String getName()
		{
			return name;
		}
		
		public DatabaseHelper.TypeTemplate getTypeTemplate() {
			return typeTemplate;
		}
		
		public boolean isId() {
			return id;
		}
		
		public boolean isNotNull()
		{
			return notNull;
		}

		public boolean isPrimaryKey()
		{
			return primaryKey;
		}
		
		enum FieldType
		{
			BOOLEAN, BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, NUMBER, STRING, OBJECT
		}
	}
}
