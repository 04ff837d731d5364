package com.melvatra.jdbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.sql.RowSet;
import javax.sql.RowSetInternal;
import javax.sql.RowSetWriter;

/**
 * Writes the changes of an NvCachedRowSet back to the table named after FROM in its command, as
 * one transaction. Every changed row must match exactly one table row, or all changes are rolled
 * back.
 */
public class NvCachedRowSetWriter implements RowSetWriter, Serializable {
	private StringBuffer m_updateClause = new StringBuffer("");

	private StringBuffer m_deleteClause = new StringBuffer("");

	private StringBuffer m_insertClause = new StringBuffer("");

	private transient PreparedStatement m_insertStmt;

	private transient PreparedStatement m_updateStmt;

	private transient PreparedStatement m_deleteStmt;

	private ResultSetMetaData m_rsmd;

	/**
	 * Fetched anew from the reader on each writeData, and closed at the end of it unless it is the
	 * row set's own.
	 */
	private transient Connection m_connection;

	private int m_columnCount;

	private boolean deleteRow(NvRow row) throws SQLException {
		m_deleteStmt.clearParameters();
		for (int i = 1; i <= m_columnCount; i++) {
			setWhereParam(m_deleteStmt, 2 * i - 1, i, row.getColumn(i));
		}
		int count = m_deleteStmt.executeUpdate();
		// Zero or several matched rows both count as failure. The WHERE clause compares every
		// column, so rows with identical values match together.
		return (count == 1) ? true : false;
	}

	private String getSchemaName(RowSet rowSet) throws SQLException {
		return rowSet.getUsername();
	}

	private String getTableName(RowSet rowSet) throws SQLException {
		// Example: "select a from emp e where x" becomes "SELECT A FROM EMP E WHERE X", and the
		// first token after " FROM " is "EMP". Only a space-bounded FROM is found, and the name
		// comes back upper-cased.
		String sql = rowSet.getCommand().toUpperCase();
		int fromIndex = sql.indexOf(" FROM ");
		if (fromIndex == -1) {
			throw new SQLException(
					"Could not parse the SQL String to get the table name.\n"
							+ (sql.length() == 0 ? "Please use RowSet.setCommand (String) to set the SQL query string."
									: sql));
		}
		// The first token after " FROM " is taken as the table name
		String tableName = sql.substring(fromIndex + 6).trim();
		StringTokenizer t = new StringTokenizer(tableName);
		if (t.hasMoreTokens()) {
			tableName = t.nextToken();
		}
		return tableName;
	}

	private void initSQLStatement(RowSet rowSet) throws SQLException {
		m_insertClause = new StringBuffer("INSERT INTO " + getTableName(rowSet)
				+ "(");
		m_updateClause = new StringBuffer("UPDATE " + getTableName(rowSet)
				+ " SET ");
		m_deleteClause = new StringBuffer("DELETE FROM " + getTableName(rowSet)
				+ " WHERE ");
		m_rsmd = rowSet.getMetaData();
		m_columnCount = m_rsmd.getColumnCount();
		// With columns A and B this builds "INSERT INTO T(A, B) VALUES (?, ?)", "UPDATE T SET A =
		// ?, B = ? WHERE ((? = 1 AND A IS NULL) OR A = ?) AND ((? = 1 AND B IS NULL) OR B = ?)"
		// and "DELETE FROM T WHERE" the same condition. Each WHERE column takes a null flag and a
		// value, so insert takes n parameters, delete 2n and update 3n.
		for (int i = 0; i < m_columnCount; i++) {
			if (i != 0) {
				m_insertClause.append(", ");
			}
			m_insertClause.append(m_rsmd.getColumnName(i + 1));
			if (i != 0) {
				m_updateClause.append(", ");
			}
			m_updateClause
					.append(m_rsmd.getColumnName(i + 1)).append(" = ?");
			if (i != 0) {
				m_deleteClause.append(" AND ");
			}
			m_deleteClause.append("((? = 1 AND ").append(m_rsmd.getColumnName(i + 1))
					.append(" IS NULL) OR ").append(m_rsmd
					.getColumnName(i + 1)).append(
					" = ?)");
		}
		m_insertClause.append(") VALUES (");
		m_updateClause.append(" WHERE ");
		for (int i = 0; i < m_columnCount; i++) {
			if (i != 0) {
				m_insertClause.append(", ");
			}
			m_insertClause.append("?");
			if (i != 0) {
				m_updateClause.append(" AND ");
			}
			m_updateClause.append("((? = 1 AND ").append(m_rsmd.getColumnName(i + 1))
					.append(" IS NULL) OR ").append(m_rsmd.getColumnName(i + 1)).append(" = ?)");
		}
		m_insertClause.append(")");
		m_insertStmt = m_connection.prepareStatement(m_insertClause.toString());
		m_updateStmt = m_connection.prepareStatement(m_updateClause.toString());
		m_deleteStmt = m_connection.prepareStatement(m_deleteClause.toString());
	}

	private boolean insertRow(NvRow row) throws SQLException {
		m_insertStmt.clearParameters();
		for (int i = 1; i <= m_columnCount; i++) {
			Object val = null;
			// A changed value takes precedence over the original one.
			if (row.isColumnChanged(i))
				val = row.getModifiedColumn(i);
			else
				val = row.getColumn(i);
			if (val == null)
				m_insertStmt.setNull(i, m_rsmd.getColumnType(i));
			else {
				m_insertStmt.setObject(i, val);
			}
		}
		int count = m_insertStmt.executeUpdate();
		return (count == 1) ? true : false;
	}

	private boolean updateRow(NvRow row) throws SQLException {
		m_updateStmt.clearParameters();
		for (int i = 1; i <= m_columnCount; i++) {
			Object val = null;
			if (row.isColumnChanged(i))
				val = row.getModifiedColumn(i);
			else
				val = row.getColumn(i);
			if (val == null)
				m_updateStmt.setNull(i, m_rsmd.getColumnType(i));
			else
				m_updateStmt.setObject(i, val);
		}
		// WHERE clause parameters hold the original column values
		for (int i = 1; i <= m_columnCount; i++) {
			// WHERE placeholders follow the n SET placeholders, at n+1 to 3n.
			setWhereParam(m_updateStmt, m_columnCount + 2 * i - 1, i, row.getColumn(i));
		}
		int count = m_updateStmt.executeUpdate();
		return (count == 1) ? true : false;
	}

	/**
	 * Sets the null flag at index and the original value of column col at index + 1, so a null
	 * original value matches through IS NULL.
	 */
	private void setWhereParam(PreparedStatement stmt, int index, int col, Object val) throws SQLException {
		stmt.setInt(index, (val == null) ? 1 : 0);
		if (val == null)
			stmt.setNull(index + 1, m_rsmd.getColumnType(col));
		else
			stmt.setObject(index + 1, val);
	}

	public synchronized boolean writeData(RowSetInternal caller) throws SQLException {
		NvCachedRowSet crs = (NvCachedRowSet) caller;
		NvCachedRowSetReader reader = (NvCachedRowSetReader) crs.getReader();
		m_connection = reader.getConnection(caller);
		if (m_connection == null) {
			throw new SQLException("Unable to get Connection");
		}
		boolean autoCommit = m_connection.getAutoCommit();
		// Auto-commit is turned off so all row changes commit or roll back together.
		if (m_connection.getAutoCommit()) {
			m_connection.setAutoCommit(false);
		}
		m_connection.setTransactionIsolation(crs.getTransactionIsolation());
		initSQLStatement(crs);
		// With no columns there is nothing to write: the connection is closed and the write
		// reports success.
		if (m_columnCount < 1) {
			m_connection.close();
			return true;
		}
		boolean origShowDeleted = crs.getShowDeleted();
		// Deleted rows are hidden from next() unless shown. The original setting is restored after
		// the write.
		crs.setShowDeleted(true);
		crs.beforeFirst();
		boolean updateOK = true;
		boolean insertOK = true;
		boolean deleteOK = true;
		boolean done = false;
		try {
			while (crs.next()) {
				// The checks are tested in this order, so a row flagged as inserted is only inserted,
				// even if it was also updated, and not at all if it was deleted again. A deleted row
				// is only deleted, even if it was also updated.
				if (crs.rowInserted()) {
					if (!crs.rowDeleted()) {
						insertOK = insertRow(crs.getCurrentRow()) && insertOK;
					}
				} else if (crs.rowUpdated() && !crs.rowDeleted()) {
					updateOK = updateRow(crs.getCurrentRow()) && updateOK;
				} else if (crs.rowDeleted()) {
					deleteOK = deleteRow(crs.getCurrentRow()) && deleteOK;
				}
			}
			done = true;
		} finally {
			// One failed or throwing row rolls back every insert, update and delete of this write.
			if (done && updateOK && insertOK && deleteOK)
				m_connection.commit();
			else {
				m_connection.rollback();
			}
			m_connection.setAutoCommit(autoCommit);
			m_insertStmt.close();
			m_updateStmt.close();
			m_deleteStmt.close();
			if (m_connection != crs.getConnection())
				m_connection.close();
			crs.setShowDeleted(origShowDeleted);
		}
		return updateOK && insertOK && deleteOK;
	}
}
