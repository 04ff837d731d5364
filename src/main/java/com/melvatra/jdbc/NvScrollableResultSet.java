package com.melvatra.jdbc;

import com.melvatra.navapi.RowCur;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Melvatra SQL ResultSet class. The ResultSet interface provides methods for
 * retrieving and manipulating the results of executed statements. The ResultSet
 * maintains a cursor pointing to its current row of data. Initially the cursor
 * is positioned before the first row. This implementation allows the cursor to
 * be moved in both directions.
 */
public class NvScrollableResultSet extends NvResultSet implements ResultSet {
	// The parameterless constructor is needed for subclasses
	protected NvScrollableResultSet() {
	}

	/**
	 * Create a NvScrollableResultSet using the given statement and result row
	 * cursor.
	 * 
	 * @param stm
	 *            Statement that produced this result set
	 * @param cur
	 *            Result row cursor
	 * @throws SQLException
	 *             Thrown if the result set cannot be created
	 */
	public NvScrollableResultSet(NvStatementBase stm, RowCur cur) throws SQLException {
		super(stm, cur);

		m_MetaData = new NvResultSetMetaData(cur);

		cur.disableCache();

	}

	/**
	 * Indicates whether the cursor is before the first row in this
	 * <code>ResultSet</code> object.
	 * 
	 * @return <code>true</code> if the cursor is before the first row;
	 *         <code>false</code> otherwise
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean isBeforeFirst() throws SQLException {
		verifyOpenState();
		clearWarnings();

		// Currency 0 is read as the position before the first row; no row has to be loaded for
		// this test.
		if (m_rowCurs.getCurrency() == 0) {
			return true;
		}

		return false;

	}

	/**
	 * Indicates whether the cursor is after the last row in this
	 * <code>ResultSet</code> object. Note: Support for the <code>isAfterLast</code>
	 * method is optional for <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return <code>true</code> if the cursor is after the last row; <code>false</code>
	 *         if the cursor is at any other position or the result set
	 *         contains no rows
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean isAfterLast() throws SQLException {
		verifyOpenState();
		clearWarnings();

		// Currency -1 marks the end of the set. It counts as after-last only when no row is
		// loaded; with a loaded row, isLast() treats the same value as the last row. An empty set
		// gives -1 too, but has no last row to step back to.
		if (!m_bValidRecord && m_rowCurs.getCurrency() == -1) {
			return m_rowCurs.moveLast(-1) && m_rowCurs.moveLast(0);
		}

		return false;

	}

	/**
	 * Indicates whether the cursor is on the first row of this
	 * <code>ResultSet</code> object. Note: Support for the <code>isFirst</code>
	 * method is optional for <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return <code>true</code> if the cursor is on the first row;
	 *         <code>false</code> otherwise
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean isFirst() throws SQLException {
		verifyOpenState();
		clearWarnings();

		// Without a loaded row the currency is not a row number, so it is not compared.
		if (!m_bValidRecord) {
			return false;
		}

		// On the last row the currency is -1, so the row number comes from getRow().
		if (getRow() == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Indicates whether the cursor is on the last row of this
	 * <code>ResultSet</code> object. Note: Support for the <code>isLast</code>
	 * method is optional for <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return <code>true</code> if the cursor is on the last row; <code>false</code>
	 *         otherwise
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean isLast() throws SQLException {
		verifyOpenState();
		clearWarnings();

		// The same currency -1 that isAfterLast() checks means the last row here, because a row is
		// loaded.
		if (m_bValidRecord && m_rowCurs.getCurrency() == -1) {
			return true;
		}

		return false;
	}

	/**
	 * Moves the cursor to the front of this <code>ResultSet</code> object, just
	 * before the first row. This method has no effect if the result set contains no
	 * rows. Note: Support for the <code>beforeFirst</code> method is optional for
	 * <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized void beforeFirst() throws SQLException {
		verifyOpenState();
		clearWarnings();

		// Clearing the row buffers and the valid flag first means no stale values can be read,
		// even if the move below fails.
		m_curVariant = null;
		m_bufDef = null;
		m_bValidRecord = false;
		// Per the method contract an empty set is not an error here, so a failed move is dropped
		// and the cleared state stands.
		try {
			m_rowCurs.moveFirst(1);// now the 'before' position, on the next call to next() - it will go to the first
									// record
		} catch (SQLException e) {
			// ignore exception in cases where the set is empty
		}
	}

	/**
	 * Moves the cursor to the end of this <code>ResultSet</code> object, just after
	 * the last row. This method has no effect if the result set contains no rows.
	 * Note: Support for the <code>afterLast</code> method is optional for
	 * <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized void afterLast() throws SQLException {
		verifyOpenState();
		clearWarnings();

		m_curVariant = null;
		m_bufDef = null;
		m_bValidRecord = false; // its beyond the last row
		try {
			// Unlike last(), which passes -1 and then loads the row, this passes 0 and loads
			// nothing, so no current row remains.
			m_rowCurs.moveLast(0);
		} catch (SQLException e) {
			// ignore exception in cases where the set is empty
		}
	}

	/**
	 * Moves the cursor to the first row in this <code>ResultSet</code> object.
	 * Note: Support for the <code>first</code> method is optional for
	 * <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return <code>true</code> if the cursor is on a valid row; <code>false</code>
	 *         if there are no rows in the result set
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean first() throws SQLException {
		verifyOpenState();
		clearWarnings();

		m_curVariant = null;
		m_bufDef = null;
		// The move only positions the cursor, and getRows() then loads the row. Its result is the
		// final answer, so a cursor that positioned but could not load a row still returns false.
		m_bValidRecord = m_rowCurs.moveFirst(1);

		if (m_bValidRecord) {
			m_bValidRecord = m_rowCurs.getRows();
			// m_bufDef is set only after a successful load, so it stays null whenever false is
			// returned.
			m_bufDef = m_rowCurs.getBufDef();
		}

		return m_bValidRecord;
	}

	/**
	 * Moves the cursor to the last row in this <code>ResultSet</code> object.
	 * Note: Support for the <code>last</code> method is optional for
	 * <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return <code>true</code> if the cursor is on a valid row; <code>false</code>
	 *         if there are no rows in the result set
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean last() throws SQLException {
		verifyOpenState();
		clearWarnings();

		m_curVariant = null;
		m_bufDef = null;
		// -1 counts from the end, the same convention absolute() uses for negative rows.
		m_bValidRecord = m_rowCurs.moveLast(-1);

		if (m_bValidRecord) {
			m_bValidRecord = m_rowCurs.getRows();
			m_bufDef = m_rowCurs.getBufDef();
		}

		return m_bValidRecord;
	}

	/**
	 * Retrieves the current row number. The first row is number 1, the second
	 * number 2, and so on. Note: Support for the <code>getRow</code> method is
	 * optional for <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return the current row number; <code>0</code> if there is no current row
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized int getRow() throws SQLException {
		verifyOpenState();
		clearWarnings();

		// Before the first row, after the last row, or after a failed move, the currency is not a
		// row number, so 0 is reported instead.
		if (!m_bValidRecord) {
			return 0;
		}

		int row = m_rowCurs.getCurrency();
		// On the last row the currency is -1; the number is read at the last row, then the
		// cursor goes back past it, where it was.
		if (row == -1 && m_rowCurs.moveLast(-1)) {
			row = m_rowCurs.getCurrency() + 1;
			m_rowCurs.moveLast(0);
		}
		return row;
	}

	/**
	 * Moves the cursor to the given row number in this <code>ResultSet</code>
	 * object. Note: Support for the <code>absolute</code> method is optional for
	 * <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @param row
	 *            the row number to which the cursor should move. A value of -1 for
	 *            row moves the cursor to the last row. Specifying a negative row
	 *            number will move the cursor the number of rows from the end of the
	 *            result set. A value of 0 is not supported.
	 * @return <code>true</code> if the cursor is on the result set; <code>false</code>
	 *         otherwise
	 * @exception SQLException
	 *                if a database access error occurs, this method is called on
	 *                a closed result set or row is 0
	 */
	public synchronized boolean absolute(int row) throws SQLException {
		verifyOpenState();
		clearWarnings();

		m_curVariant = null;
		m_bufDef = null;

		// Positive rows count from the start and negative ones from the end. For example,
		// absolute(3) calls moveFirst(3) and absolute(-2) calls moveLast(-2).
		if (row > 0) {
			m_bValidRecord = m_rowCurs.moveFirst(row);
		} else if (row < 0) {
			m_bValidRecord = m_rowCurs.moveLast(row);
		} else // row==0
		{

			// Row 0 is rejected with SQLSTATE S1C00 rather than treated as the before-first
			// position.
			throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] { "absolute()" }, "S1C00");
		}

		if (m_bValidRecord) {
			m_bValidRecord = m_rowCurs.getRows();
			m_bufDef = m_rowCurs.getBufDef();
		}

		return m_bValidRecord;

	}

	/**
	 * Moves the cursor a relative number of rows, either positive or negative.
	 * Attempting to move before the first row positions the cursor before the
	 * first row. Note: Support for the <code>relative</code> method is optional
	 * for <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @param rows
	 *            int The number of rows to move the cursor starting from its
	 *            current position relative to its current position.
	 * @return <code>true</code> if the cursor is on a row; <code>false</code>
	 *         otherwise
	 * @exception SQLException
	 *                Throws SQLException if a database-access error occurs.
	 */
	public synchronized boolean relative(int rows) throws SQLException {
		verifyOpenState();
		clearWarnings();

		// A zero move returns before any buffer is cleared, so the loaded row stays readable.
		if (rows == 0) {
			return m_bValidRecord;
		}

		m_curVariant = null;
		m_bufDef = null;

		// Once a row is loaded the underlying cursor sits past it, hence rows - 1. From row 5,
		// relative(3) moves by 2 and loads row 8, and relative(-1) moves by -2 and loads row 4.
		m_bValidRecord = m_rowCurs.moveRelative(rows - 1);// move to 1 less because we're already after the current
															// row

		if (m_bValidRecord) {
			// Read the row so we know whether it's there
			m_bValidRecord = m_rowCurs.getRows();

			// Falling off the front gives the documented before-first state. beforeFirst() also
			// leaves m_bValidRecord false, so false is returned.
			if ((rows < 0) && (m_bValidRecord == false)) {
				// The scroll is before first row.
				beforeFirst();
			} else {
				m_bufDef = m_rowCurs.getBufDef();
			}
		}

		return m_bValidRecord;
	}

	/**
	 * Moves the cursor to the previous row in this <code>ResultSet</code> object.
	 * Note: Support for the <code>previous</code> method is optional for
	 * <code>ResultSet</code>s with a result set type of
	 * <code>TYPE_FORWARD_ONLY</code>
	 * 
	 * @return <code>true</code> if the cursor is on a row; <code>false</code> if
	 *         the cursor is before the first row
	 * @exception SQLException
	 *                if a database access error occurs or this method is called on
	 *                a closed result set
	 */
	public synchronized boolean previous() throws SQLException {
		verifyOpenState();
		clearWarnings();

		m_curVariant = null;
		m_bufDef = null;

		// Without a loaded row the cursor is not past a row, so there is nothing extra to step
		// over.
		if (!m_bValidRecord) {
			// No valid current record - move back by one only
			m_bValidRecord = m_rowCurs.moveRelative(-1);
		} else {
			// With a row loaded the cursor sits past it, so -2 steps back over the current row and
			// the one before it, and getRows() then loads that earlier row. From row 5 this loads
			// row 4.
			m_bValidRecord = m_rowCurs.moveRelative(-2);
		}

		if (m_bValidRecord) {
			m_bValidRecord = m_rowCurs.getRows();
			m_bufDef = m_rowCurs.getBufDef();
		}

		return m_bValidRecord;

	}

}
