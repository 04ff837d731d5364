/*
 * Answers JDBC column metadata from a record definition. The constructor copies every field
 * definition of the RecDef into an array, and each getter checks the 1-based column and then reads
 * the matching field. The RecDef comes from a query spec, from a row cursor, or straight from the
 * caller. When the RecDef came from describe(), this object owns it and close() destroys it.
 * findColumn maps a column name to its position for the result set.
 */
package com.melvatra.jdbc;

import com.melvatra.navapi.FldDef;
import com.melvatra.navapi.QSpec;
import com.melvatra.navapi.RecDef;
import com.melvatra.navapi.RowCur;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Column metadata from the FldDefs of a RecDef. Columns are 1-based. The FldDefs are kept, so the
 * answers stay available after close(), which only releases a RecDef described here.
 */
public class NvResultSetMetaData implements ResultSetMetaData {
	private FldDef[] m_flds;
	/**
	 * Set only when a constructor called describe(), and null when the caller owns the RecDef.
	 * This lets close() tell the two cases apart.
	 */
	private RecDef m_ownRecDef;

	public NvResultSetMetaData(QSpec qs) throws SQLException {
		// The spec's own RecDef is used when there is one. Only a missing one is described and
		// recorded as owned.
		RecDef rd = qs.getRecdef();
		if (rd == null)
			rd = m_ownRecDef = qs.describe();
		init(rd);
	}

	public NvResultSetMetaData(RowCur rc) throws SQLException {
		// A row cursor is always described, so its RecDef is always owned here.
		init(m_ownRecDef = rc.describe());
	}

	/**
	 * The caller keeps ownership, so close() does nothing for metadata built this way.
	 */
	NvResultSetMetaData(RecDef rd) throws SQLException {
		init(rd);
	}

	private void init(RecDef rd) throws SQLException {
		// Field indexes start at 0, so column n is stored at m_flds[n - 1].
		m_flds = new FldDef[rd.getFieldCount()];
		for (int i = 0; i < m_flds.length; i++)
			m_flds[i] = rd.getField(i);
	}

	public void close() throws SQLException {
		if (m_ownRecDef != null) {
			m_ownRecDef.destroy();
			// Clearing the reference makes a second close() a no-op.
			m_ownRecDef = null;
		}
	}

	// 1-based index of the column with this name (full or stripped, any case), 0 if none
	int findColumn(String name) {
		for (int i = 0; i < m_flds.length; i++) {
			// The full name is tried before the stripped name for each field. The first matching
			// column wins, so with duplicate names the lowest position is returned.
			if (name.equalsIgnoreCase(m_flds[i].getName()) || name.equalsIgnoreCase(m_flds[i].getStripName()))
				return i + 1;
		}
		return 0;
	}

	private FldDef fld(int column) throws SQLException {
		// With 3 columns, column 0 or 4 throws S1009, and columns 1 to 3 pass.
		if (column < 1 || column > m_flds.length)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + column }, "S1009");
		return m_flds[column - 1];
	}

	public int getColumnCount() throws SQLException { return m_flds.length; }
	public boolean isAutoIncrement(int column) throws SQLException { return fld(column).isAutoIncrement(); }
	public boolean isCaseSensitive(int column) throws SQLException { return fld(column).isCaseSensitive(); }
	public boolean isSearchable(int column) throws SQLException { return fld(column).isSearchable(); }
	public boolean isCurrency(int column) throws SQLException { return fld(column).isCurrency(); }
	public int isNullable(int column) throws SQLException { return fld(column).isNullable() ? columnNullable : columnNoNulls; }
	public boolean isSigned(int column) throws SQLException { return fld(column).isSigned(); }
	public int getColumnDisplaySize(int column) throws SQLException { return fld(column).getDisplaySize(); }
	public String getColumnLabel(int column) throws SQLException { return fld(column).getStripName(); }
	public String getColumnName(int column) throws SQLException { return fld(column).getStripName(); }
	/**
	 * fld is called only for its range check. Schema, table and catalog are always empty strings.
	 */
	public String getSchemaName(int column) throws SQLException { fld(column); return ""; }
	public int getPrecision(int column) throws SQLException { return fld(column).getPrecision(); }
	public int getScale(int column) throws SQLException { return fld(column).getScale(); }
	public String getTableName(int column) throws SQLException { fld(column); return ""; }
	public String getCatalogName(int column) throws SQLException { fld(column); return ""; }
	public int getColumnType(int column) throws SQLException { return fld(column).getTypeId(); }
	public String getColumnTypeName(int column) throws SQLException { return fld(column).getTypeName(); }
	public boolean isReadOnly(int column) throws SQLException { return fld(column).isNonUpdateable(); }
	public boolean isWritable(int column) throws SQLException { return !isReadOnly(column); }
	/**
	 * Always false once the column is valid.
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException { fld(column); return false; }
	// NvResultSet.getObject gives a chapter's rows as a ResultSet
	public String getColumnClassName(int column) throws SQLException { return fld(column).isChapter() ? ResultSet.class.getName() : fld(column).getClassName(); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// A cast to any interface or class this object implements succeeds. Anything else throws
		// S1009.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { iface.getName() }, "S1009");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
