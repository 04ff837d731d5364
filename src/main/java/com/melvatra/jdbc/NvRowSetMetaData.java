/*
 * Holds a serializable snapshot of column metadata so the values outlive their source. The copying
 * constructor reads twenty ResultSetMetaData properties for each column into a per-column record.
 * After that, the getters answer from the records alone. The setters let a RowSetMetaData writer
 * fill or change columns. setColumnCount must come first, because it replaces every record with an
 * empty one. Every getter and setter passes through the same 1-based range check.
 */
package com.melvatra.jdbc;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.sql.RowSetMetaData;

/**
 * A serializable copy of a result set's metadata, kept by NvCachedRowSet after its connection is
 * gone. Columns are 1-based.
 */
public class NvRowSetMetaData implements RowSetMetaData, Serializable {
	/**
	 * One column's values. Its fields stay false, 0 or null until they are copied or set. It must
	 * be Serializable, because the records are serialized along with the outer object.
	 */
	private static class Col implements Serializable {
		boolean m_autoIncrement, m_caseSensitive, m_searchable, m_currency, m_signed;
		/**
		 * These three flags and m_className have no setters here. Only the copying constructor
		 * fills them, so after setColumnCount alone they stay false or null.
		 */
		boolean m_readOnly, m_writable, m_definitelyWritable;
		int m_nullable, m_displaySize, m_precision, m_scale, m_type;
		String m_label, m_name, m_schema, m_table, m_catalog, m_typeName, m_className;
	}

	/**
	 * Never null after construction, because both construction and setColumnCount allocate it. Its
	 * length is the column count.
	 */
	private Col[] m_cols;

	public NvRowSetMetaData(ResultSetMetaData md) throws SQLException {
		// The empty records must exist before the loop writes into them. col() is not used here,
		// so the loop index addresses the array directly.
		setColumnCount(md.getColumnCount());
		// The source is read with 1-based column numbers, and the result is stored at i - 1.
		for (int i = 1; i <= m_cols.length; i++) {
			Col c = m_cols[i - 1];
			c.m_autoIncrement = md.isAutoIncrement(i);
			c.m_caseSensitive = md.isCaseSensitive(i);
			c.m_searchable = md.isSearchable(i);
			c.m_currency = md.isCurrency(i);
			// Copied as the int code (columnNoNulls, columnNullable or columnNullableUnknown), not
			// as a boolean.
			c.m_nullable = md.isNullable(i);
			c.m_signed = md.isSigned(i);
			c.m_displaySize = md.getColumnDisplaySize(i);
			c.m_label = md.getColumnLabel(i);
			c.m_name = md.getColumnName(i);
			c.m_schema = md.getSchemaName(i);
			c.m_precision = md.getPrecision(i);
			c.m_scale = md.getScale(i);
			c.m_table = md.getTableName(i);
			c.m_catalog = md.getCatalogName(i);
			c.m_type = md.getColumnType(i);
			c.m_typeName = md.getColumnTypeName(i);
			// The three writability answers are copied as given and not derived from each other. A
			// later getter returns exactly what the source reported, even if writable is not the
			// inverse of readOnly.
			c.m_readOnly = md.isReadOnly(i);
			c.m_writable = md.isWritable(i);
			c.m_definitelyWritable = md.isDefinitelyWritable(i);
			c.m_className = md.getColumnClassName(i);
		}
	}

	private Col col(int column) throws SQLException {
		// Same rule as the source metadata: with 2 columns, 0 and 3 throw S1009. A count of zero
		// makes every column call throw.
		if (column < 1 || column > m_cols.length)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[]{"column " + column}, "S1009");
		return m_cols[column - 1];
	}

	public int getColumnCount() throws SQLException { return m_cols.length; }
	public boolean isAutoIncrement(int column) throws SQLException { return col(column).m_autoIncrement; }
	public boolean isCaseSensitive(int column) throws SQLException { return col(column).m_caseSensitive; }
	public boolean isSearchable(int column) throws SQLException { return col(column).m_searchable; }
	public boolean isCurrency(int column) throws SQLException { return col(column).m_currency; }
	public int isNullable(int column) throws SQLException { return col(column).m_nullable; }
	public boolean isSigned(int column) throws SQLException { return col(column).m_signed; }
	public int getColumnDisplaySize(int column) throws SQLException { return col(column).m_displaySize; }
	public String getColumnLabel(int column) throws SQLException { return col(column).m_label; }
	public String getColumnName(int column) throws SQLException { return col(column).m_name; }
	public String getSchemaName(int column) throws SQLException { return col(column).m_schema; }
	public int getPrecision(int column) throws SQLException { return col(column).m_precision; }
	public int getScale(int column) throws SQLException { return col(column).m_scale; }
	public String getTableName(int column) throws SQLException { return col(column).m_table; }
	public String getCatalogName(int column) throws SQLException { return col(column).m_catalog; }
	public int getColumnType(int column) throws SQLException { return col(column).m_type; }
	public String getColumnTypeName(int column) throws SQLException { return col(column).m_typeName; }
	public boolean isReadOnly(int column) throws SQLException { return col(column).m_readOnly; }
	public boolean isWritable(int column) throws SQLException { return col(column).m_writable; }
	public boolean isDefinitelyWritable(int column) throws SQLException { return col(column).m_definitelyWritable; }
	public String getColumnClassName(int column) throws SQLException { return col(column).m_className; }

	/** Starts afresh with columnCount empty columns. */
	public void setColumnCount(int columnCount) throws SQLException {
		// Earlier records are dropped, not resized. Calling this after the constructor therefore
		// discards all copied values. A negative count fails in the array allocation.
		m_cols = new Col[columnCount];
		for (int i = 0; i < columnCount; i++)
			m_cols[i] = new Col();
	}

	/**
	 * Setters only change existing records. They throw S1009 for a column outside the current
	 * count, so the count must be set first.
	 */
	public void setAutoIncrement(int column, boolean property) throws SQLException { col(column).m_autoIncrement = property; }
	public void setCaseSensitive(int column, boolean property) throws SQLException { col(column).m_caseSensitive = property; }
	public void setSearchable(int column, boolean property) throws SQLException { col(column).m_searchable = property; }
	public void setCurrency(int column, boolean property) throws SQLException { col(column).m_currency = property; }
	public void setNullable(int column, int property) throws SQLException { col(column).m_nullable = property; }
	public void setSigned(int column, boolean property) throws SQLException { col(column).m_signed = property; }
	public void setColumnDisplaySize(int column, int size) throws SQLException { col(column).m_displaySize = size; }
	public void setColumnLabel(int column, String label) throws SQLException { col(column).m_label = label; }
	public void setColumnName(int column, String columnName) throws SQLException { col(column).m_name = columnName; }
	public void setSchemaName(int column, String schemaName) throws SQLException { col(column).m_schema = schemaName; }
	public void setPrecision(int column, int precision) throws SQLException { col(column).m_precision = precision; }
	public void setScale(int column, int scale) throws SQLException { col(column).m_scale = scale; }
	public void setTableName(int column, String tableName) throws SQLException { col(column).m_table = tableName; }
	public void setCatalogName(int column, String catalogName) throws SQLException { col(column).m_catalog = catalogName; }
	public void setColumnType(int column, int SQLType) throws SQLException { col(column).m_type = SQLType; }
	public void setColumnTypeName(int column, String typeName) throws SQLException { col(column).m_typeName = typeName; }

	/**
	 * Succeeds for any type this object is an instance of, such as RowSetMetaData or Serializable.
	 * Other types throw S1009.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[]{iface.getName()}, "S1009");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
