/*
 * Builds the text of an SQL selection and its positional arguments. Each and() or or() call
 * appends one condition through add(), joined to the conjunction that came before it. Numbers and
 * booleans are written into the text directly, and other values become "?" placeholders whose
 * strings are queued in call order, so the arguments line up with the placeholders.
 */
package co.ralbevio.mobile.push.sdk.util.db;

import java.util.LinkedList;
import java.util.List;

/**
 * Builder for sql selection statements and their arguments
 */
public class TableSelectionBuilder
{

	private static final String TAG = TableSelectionBuilder.class.getSimpleName();

	private final List<String> selectionArgs = new LinkedList<String>();
	private final StringBuilder selection = new StringBuilder();

	public TableSelectionBuilder()
	{
	}

	/**
	 * Add and param.
	 * 
	 * @param column
	 * @param operator
	 * @param value
	 */
	public void and(String column, String operator, Object value)
	{
		add("AND", column, operator, value);
	}

	/**
	 * Add or param.
	 * 
	 * @param column
	 * @param operator
	 * @param value
	 */
	public void or(String column, String operator, Object value)
	{
		add("OR", column, operator, value);
	}

	/**
	 * 
	 * @return the constructed statement
	 */
	public String getSelection()
	{
		return selection.toString();
	}

	/**
	 * 
	 * @return the arguments to be used for the statement
	 */
	public String[] getSelectionArgs()
	{
		// This returns null instead of an empty array when no value was bound.
		String args[] = null;
		if (!selectionArgs.isEmpty())
		{
			args = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
		return args;
	}

	protected void add(String conjunction, String column, String operator, Object value)
	{

		// The first condition gets no conjunction, so the conjunction of the first call is
		// dropped. For example, and("a","=",1) then or("b","=",null) gives "a = 1 OR b is null".
		if (selection.length() > 0)
		{
			selection.append(" ").append(conjunction).append(" ");
		}

		selection.append(column).append(" ");
		if (value == null)
		{
			// With a null value, "=" gives "is null" and any other operator, such as "<", gives
			// "is not null".
			if (operator.equals("="))
			{
				selection.append("is null");
			}
			else
			{
				selection.append("is not null");
			}
		}
		else
		{
			selection.append(operator).append(" ");
			final Class clas = value.getClass();

			if (Byte.class.equals(clas) || byte.class.equals(clas) || Short.class.equals(clas) || short.class.equals(clas)
					|| Integer.class.equals(clas) || int.class.equals(clas) || Long.class.equals(clas) || long.class.equals(clas)
					|| Float.class.equals(clas) || float.class.equals(clas) || Double.class.equals(clas) || double.class.equals(clas))
			{
				// A number is written as its toString text, for example 2.5, with no placeholder.
				selection.append(value);

			}
			else if (Boolean.class.equals(clas) || boolean.class.equals(clas))
			{
				// A Boolean is stored as 1 or 0, so true becomes "1".
				selection.append((Boolean)value ? "1" : "0");
			}
			else
			{
				// Other values are bound as their String.valueOf text, and each "?" matches the
				// next argument in order.
				selection.append("?");
				selectionArgs.add(String.valueOf(value));
			}
		}
	}
}
