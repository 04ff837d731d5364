/*
 * Exposes a server row cursor through the JDBC ResultSet interface. next() asks RowCur.getRows for
 * a row and keeps that row's BufDef, and each typed getter reads one Variant from it and remembers
 * that Variant for wasNull. Column names become indexes through metadata built on first use, from
 * the RecDef when there is one and from the cursor otherwise. Update calls collect Variants until
 * updateRow, insertRow or deleteRow sends them in one modifyRows call, and insertRow works only
 * after moveToInsertRow. Closing frees the cursor, metadata and RecDef on the server only while
 * the statement's connection is still open.
 */
package com.melvatra.jdbc;

import com.melvatra.navapi.BufDef;
import com.melvatra.navapi.NavConstants;
import com.melvatra.navapi.RecDef;
import com.melvatra.navapi.RowCur;
import com.melvatra.navapi.Variant;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Forward-only result set over a row cursor. Column n is entry n-1 of the cursor's BufDef. For
 * updatable sets, pending values are kept per 0-based ordinal and sent through RowCur.modifyRows,
 * which acts on the row the cursor fetched last.
 */
public class NvResultSet implements ResultSet {
	/**
	 * The server cursor that rows are fetched from; close destroys it and clean only clears it.
	 */
	protected RowCur m_rowCurs;
	/**
	 * True only while the last getRows, or the refetch in refreshRow, produced a row; deleteRow
	 * sets it false, so getters fail with state 24000 until the next call to next().
	 */
	protected boolean m_bValidRecord = false;
	/**
	 * The Variant read by the most recent getter; next, refreshRow, deleteRow and close reset it
	 * to null, so wasNull then throws until another getter runs.
	 */
	protected Variant m_curVariant;
	/**
	 * The current row's buffer, taken from the cursor after each successful fetch; null whenever
	 * there is no current row.
	 */
	protected BufDef m_bufDef;
	/**
	 * Built lazily by meta() and closed together with this set.
	 */
	protected NvResultSetMetaData m_MetaData;
	/**
	 * The statement that produced the cursor; close reads its connection to decide whether server
	 * objects can still be released.
	 */
	protected NvStatementBase m_Statement;
	/**
	 * Set only when the connection has describeResultSet on; it is then preferred as the source of
	 * the metadata.
	 */
	protected RecDef m_recDef;
	protected boolean m_bOpen;
	/**
	 * When true, close() also closes the statement after closing this set.
	 */
	private boolean m_bAutoCloseStatement = false;
	/**
	 * Row index into NvResultSetUtil.allResultSetTypes, whose column 0 is the ResultSet type and
	 * column 1 the concurrency.
	 */
	private int m_typeCode;
	private int m_fetchSize = 0;
	private int m_fetchDirection = FETCH_FORWARD;
	private SQLWarning m_Warning;
	/**
	 * Set by moveToInsertRow; while true, only insertRow or moveToCurrentRow apply, and updateRow,
	 * deleteRow, refreshRow and cancelRowUpdates fail with 24000.
	 */
	private boolean m_bOnInsertRow = false;
	/**
	 * Pending values keyed by 0-based column ordinal; a TreeMap keeps the keys ascending for
	 * pending(), and a second update of the same column replaces the first.
	 */
	private TreeMap<Integer, Variant> m_upd = new TreeMap<Integer, Variant>();

	/**
	 * Leaves every field at its default, so m_bOpen is false and the type code is 0; subclasses
	 * must set the state they need.
	 */
	protected NvResultSet() {
	}

	public NvResultSet(NvStatementBase stm, RowCur cur) throws SQLException {
		// Takes the type code from the statement, so getType and getConcurrency report what the
		// statement was created with.
		this(stm, cur, stm.m_resultSetTypeCode);
	}

	/**
	 * Also used by getObject for chapter columns, with an explicit type code in place of the
	 * statement's.
	 */
	private NvResultSet(NvStatementBase stm, RowCur cur, int typeCode) throws SQLException {
		m_Statement = stm;
		m_rowCurs = cur;
		// This has to be set before getConcurrency is called below, because that call reads the
		// type table through m_typeCode.
		m_typeCode = typeCode;
		m_bOpen = true;
		// Only an NvStatement passes on a fetch size and direction; other statement kinds leave 0
		// and FETCH_FORWARD.
		if (stm instanceof NvStatement) {
			m_fetchSize = ((NvStatement) stm).m_fetchSize;
			m_fetchDirection = ((NvStatement) stm).m_fetchDirection;
		}
		// The RecDef also gives BufDef the field flags of blob and chapter columns.
		if (stm.m_Connection.getDescribeResultSet()) {
			// The RecDef is described once here and attached to the cursor before the first fetch.
			m_recDef = cur.describe();
			cur.setRecDef(m_recDef);
		}
		// Without the cache the cursor's last fetched row is the current row, which modifyRows acts on.
		if (getConcurrency() == CONCUR_UPDATABLE)
			cur.disableCache();
	}

	/**
	 * Every statement result goes through here, so the cursor's creation flags decide which class
	 * serves it.
	 */
	public static NvResultSet createResultSet(NvStatementBase stm, RowCur cur) throws SQLException {
		// scrollable only over a cursor opened so (flags 2 or 8); scroll-sensitive types run forward-only
		if ((stm.m_execFlags & (NavConstants.CURSORCREATION_CURSORSCROLL_ | NavConstants.CURSORCREATION_UPDATABLE_)) != 0)
			return new NvScrollableResultSet(stm, cur);
		// Any other cursor gets the plain forward-only class, still using the statement's type
		// code.
		return new NvResultSet(stm, cur);
	}

	/**
	 * Gives this set ownership of its statement: close() then also closes that statement.
	 */
	void setAutoCloseStatement(boolean bAutoClose) {
		m_bAutoCloseStatement = bAutoClose;
	}

	/**
	 * Every public member that touches state calls this first; a closed set gives OBJ_CLOSED with
	 * state S1010.
	 */
	protected void verifyOpenState() throws SQLException {
		if (!m_bOpen)
			throw NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[] { "ResultSet" }, "S1010");
	}

	/**
	 * Builds an S1C00 exception naming the unsupported member; callers throw what it returns.
	 */
	private static SQLException notSupported(String name) {
		return NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] { name }, "S1C00");
	}

	/**
	 * Builds a 24000 exception for calls made where no current row is valid.
	 */
	private static SQLException cursorState(String name) {
		return NvSQLWarning.createSQLException("INVALID_CURSOR_STATE", new Object[] { name }, "24000");
	}

	// the statement closes its result set this way; the statement itself is not closed
	synchronized void close(NvStatementBase stm) throws SQLException {
		// A second close returns at once, so close(stm) and close() can both run without freeing
		// the cursor twice.
		if (!m_bOpen)
			return;
		// The set is marked closed before the server calls, so if one of them throws, the set
		// still counts as closed.
		m_bOpen = false;
		m_bufDef = null;
		m_curVariant = null;
		// server objects are released only while the connection is open
		NvConnectionBase conn = m_Statement.m_Connection;
		// With the connection already gone, the cursor, metadata and RecDef are only dropped and
		// not destroyed.
		if (conn != null && !conn.isClosed()) {
			m_rowCurs.destroy();
			if (m_MetaData != null)
				m_MetaData.close();
			if (m_recDef != null)
				m_recDef.destroy();
		}
		// The RecDef reference is cleared whether or not it was destroyed above.
		m_recDef = null;
	}

	// drops the references without calling the server
	synchronized void clean(NvStatementBase stm) throws SQLException {
		// Unlike close, this has no already-closed check and ends with m_rowCurs.clean() in place
		// of destroy.
		m_bOpen = false;
		m_bufDef = null;
		m_curVariant = null;
		m_recDef = null;
		m_rowCurs.clean();
	}

	/**
	 * Public close: frees this set's server objects, then closes the statement too when it was
	 * handed over through setAutoCloseStatement.
	 */
	public synchronized void close() throws SQLException {
		if (!m_bOpen)
			return;
		close(m_Statement);
		if (m_bAutoCloseStatement)
			m_Statement.close();
	}

	/**
	 * Reports closed for a set closed by itself, by its statement, or cleaned.
	 */
	public synchronized boolean isClosed() throws SQLException {
		return !m_bOpen;
	}

	// the next result of the statement; null once this set is closed
	RowCur moreResults() throws SQLException {
		// Asks the same cursor for the statement's next result.
		return m_bOpen ? m_rowCurs.moreResults() : null;
	}

	/**
	 * Each call first discards the previous row's warnings, pending updates and insert-row state,
	 * so nothing carries over from one row to the next.
	 */
	public synchronized boolean next() throws SQLException {
		verifyOpenState();
		clearWarnings();
		m_curVariant = null;
		m_bufDef = null;
		m_upd.clear();
		m_bOnInsertRow = false;
		// getRows returns false past the last row; m_bufDef then stays null, so any getter throws
		// 24000.
		m_bValidRecord = m_rowCurs.getRows();
		if (m_bValidRecord)
			m_bufDef = m_rowCurs.getBufDef();
		return m_bValidRecord;
	}

	/**
	 * Shared by all typed getters: checks the set is open and a row is current, then maps the
	 * 1-based JDBC index to a BufDef entry; for example column 1 reads entry 0.
	 */
	private synchronized Variant getVariant(int columnIndex) throws SQLException {
		verifyOpenState();
		if (m_bufDef == null || !m_bValidRecord)
			throw cursorState("column " + columnIndex);
		Variant v = m_bufDef.getVariantByIndex(columnIndex - 1);
		// An index outside the buffer gives INVALID_ARG, state S1009, and not a cursor-state
		// error.
		if (v == null)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + columnIndex }, "S1009");
		// Kept for wasNull, which reports on the Variant read last and not on a column chosen by
		// the caller.
		m_curVariant = v;
		return v;
	}

	/**
	 * Throws NO_GETBEFORE_WASNULL, state S1C00, when no getter has run since the last fetch or
	 * reset.
	 */
	public synchronized boolean wasNull() throws SQLException {
		verifyOpenState();
		if (m_curVariant == null)
			throw NvSQLWarning.createSQLException("NO_GETBEFORE_WASNULL", "S1C00");
		return m_curVariant.isNull();
	}

	/**
	 * Creates the metadata at most once per set; later calls return the cached object until close
	 * releases it.
	 */
	private NvResultSetMetaData meta() throws SQLException {
		verifyOpenState();
		if (m_MetaData == null)
			m_MetaData = (m_recDef != null) ? new NvResultSetMetaData(m_recDef) : new NvResultSetMetaData(m_rowCurs);
		return m_MetaData;
	}

	public synchronized ResultSetMetaData getMetaData() throws SQLException {
		return meta();
	}

	/**
	 * The metadata returns 0 for a name it does not find, which becomes INVALID_ARG, state S1009;
	 * otherwise the 1-based index is returned.
	 */
	public synchronized int findColumn(String name) throws SQLException {
		int i = meta().findColumn(name);
		if (i == 0)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + name }, "S1009");
		return i;
	}

	/**
	 * Typed getters convert the column's Variant; the conversion rules belong to Variant.
	 */
	public String getString(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getString();
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getBoolean();
	}

	public byte getByte(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getByte();
	}

	public short getShort(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getShort();
	}

	public int getInt(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getInt();
	}

	public long getLong(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getLong();
	}

	public float getFloat(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getFloat();
	}

	public double getDouble(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getDouble();
	}

	/**
	 * The scale argument is handed straight to Variant.getBigDecimal.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return getVariant(columnIndex).getBigDecimal(scale);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getBigDecimal();
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getBytes();
	}

	public Date getDate(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getDate();
	}

	public Time getTime(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getTime();
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return getVariant(columnIndex).getTimestamp();
	}

	// a NULL value gives no stream
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// Checks isNull first, so a NULL column gives null without asking the Variant for a
		// stream.
		Variant v = getVariant(columnIndex);
		return v.isNull() ? null : v.getBinaryStream();
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		Variant v = getVariant(columnIndex);
		return v.isNull() ? null : v.getCharacterStream();
	}

	// a USING_DEFAULT_ENC warning still carries the stream
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// getVariant's own cursor-state and INVALID_ARG errors pass through; only an NvSQLWarning
		// is caught here.
		try {
			Variant v = getVariant(columnIndex);
			return v.isNull() ? null : v.getAsciiStream();
		} catch (NvSQLWarning w) {
			// The warning joins this set's chain, which the next call to next() clears.
			addWarning(w);
			return w.getInputStream();
		}
	}

	/**
	 * Same handling as getAsciiStream, for the Unicode stream.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		try {
			Variant v = getVariant(columnIndex);
			return v.isNull() ? null : v.getUnicodeStream();
		} catch (NvSQLWarning w) {
			addWarning(w);
			return w.getInputStream();
		}
	}

	// a chapter column gives its child rows as a forward-only result set
	public Object getObject(int columnIndex) throws SQLException {
		// The child set gets type code 0 and the parent's statement, and its constructor describes
		// the child cursor again when describeResultSet is on.
		Object o = getVariant(columnIndex).getObject();
		return (o instanceof RowCur) ? new NvResultSet(m_Statement, (RowCur) o, 0) : o;
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// A null or empty type map is accepted and treated as the plain getObject; any real
		// mapping is not supported.
		if (map != null && !map.isEmpty())
			throw notSupported("getObject()");
		return getObject(columnIndex);
	}

	/**
	 * Each name-based member resolves the name through findColumn first, so an unknown name fails
	 * with S1009 before the index-based member runs.
	 */
	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	public Object getObject(String columnName, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnName), map);
	}

	/**
	 * With a Calendar, the name is resolved first and the index-based member then throws S1C00, so
	 * an unknown name gives S1009 and a known one gives S1C00.
	 */
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	/**
	 * The same order applies to Ref, Blob, Clob, Array and URL: resolve the name, then the index
	 * version throws not supported.
	 */
	public Ref getRef(String columnName) throws SQLException {
		return getRef(findColumn(columnName));
	}

	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	public Clob getClob(String columnName) throws SQLException {
		return getClob(findColumn(columnName));
	}

	public Array getArray(String columnName) throws SQLException {
		return getArray(findColumn(columnName));
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	/**
	 * Values that take a Calendar are not supported; callers must use the getters without one.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw notSupported("getDate()");
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw notSupported("getTime()");
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw notSupported("getTimestamp()");
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw notSupported("getRef()");
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		throw notSupported("getBlob()");
	}

	public Clob getClob(int columnIndex) throws SQLException {
		throw notSupported("getClob()");
	}

	public Array getArray(int columnIndex) throws SQLException {
		throw notSupported("getArray()");
	}

	public URL getURL(int columnIndex) throws SQLException {
		throw notSupported("getURL()");
	}

	/**
	 * Positioned updates by cursor name are not supported.
	 */
	public String getCursorName() throws SQLException {
		throw notSupported("getCursorName()");
	}

	/**
	 * Unlike clearWarnings, this fails once the set is closed.
	 */
	public synchronized SQLWarning getWarnings() throws SQLException {
		verifyOpenState();
		return m_Warning;
	}

	public synchronized void clearWarnings() throws SQLException {
		m_Warning = null;
	}

	/**
	 * The first warning starts the chain, and every later one is appended through setNextWarning
	 * on that first warning.
	 */
	private synchronized void addWarning(SQLWarning w) {
		if (m_Warning == null)
			m_Warning = w;
		else
			m_Warning.setNextWarning(w);
	}

	public Statement getStatement() throws SQLException {
		verifyOpenState();
		// Gives null when the producing statement does not implement java.sql.Statement.
		return (m_Statement instanceof Statement) ? (Statement) m_Statement : null;
	}

	/**
	 * Both values are read from the type table and need no open set.
	 */
	public int getType() throws SQLException {
		return NvResultSetUtil.allResultSetTypes[m_typeCode][0];
	}

	public int getConcurrency() throws SQLException {
		return NvResultSetUtil.allResultSetTypes[m_typeCode][1];
	}

	/**
	 * The direction is checked by NvStatement's static check, so a statement and its result set
	 * accept the same values.
	 */
	public synchronized void setFetchDirection(int direction) throws SQLException {
		verifyOpenState();
		NvStatement.checkFetchDirection(direction);
		m_fetchDirection = direction;
	}

	public synchronized int getFetchDirection() throws SQLException {
		verifyOpenState();
		return m_fetchDirection;
	}

	/**
	 * Checked the same way as the statement's fetch size; the value is stored only on this set.
	 */
	public synchronized void setFetchSize(int rows) throws SQLException {
		verifyOpenState();
		NvStatement.checkFetchSize(rows);
		m_fetchSize = rows;
	}

	public synchronized int getFetchSize() throws SQLException {
		verifyOpenState();
		return m_fetchSize;
	}

	// moves that only NvScrollableResultSet does
	public boolean isBeforeFirst() throws SQLException {
		// Position checks and moves stay not supported in this class so a forward-only set rejects
		// them.
		throw notSupported("isBeforeFirst()");
	}

	public boolean isAfterLast() throws SQLException {
		throw notSupported("isAfterLast()");
	}

	public boolean isFirst() throws SQLException {
		throw notSupported("isFirst()");
	}

	public boolean isLast() throws SQLException {
		throw notSupported("isLast()");
	}

	public void beforeFirst() throws SQLException {
		throw notSupported("beforeFirst()");
	}

	public void afterLast() throws SQLException {
		throw notSupported("afterLast()");
	}

	public boolean first() throws SQLException {
		throw notSupported("first()");
	}

	public boolean last() throws SQLException {
		throw notSupported("last()");
	}

	public int getRow() throws SQLException {
		throw notSupported("getRow()");
	}

	public boolean absolute(int row) throws SQLException {
		throw notSupported("absolute()");
	}

	public boolean relative(int rows) throws SQLException {
		throw notSupported("relative()");
	}

	public boolean previous() throws SQLException {
		throw notSupported("previous()");
	}

	// Changes are not detected, as NvDatabaseMetaData reports.
	public boolean rowUpdated() throws SQLException {
		// The three row-change checks still reject a closed set.
		verifyOpenState();
		return false;
	}

	public boolean rowInserted() throws SQLException {
		verifyOpenState();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		verifyOpenState();
		return false;
	}

	/**
	 * A read-only set rejects every update member with S1C00 and not with a cursor-state error.
	 */
	private void verifyUpdatable(String name) throws SQLException {
		verifyOpenState();
		if (getConcurrency() != CONCUR_UPDATABLE)
			throw notSupported(name);
	}

	// a new pending value for column columnIndex, sent with the 0-based ordinal columnIndex - 1
	private synchronized Variant upd(int columnIndex, int type) throws SQLException {
		// Checks updatability, then the range 1 to the metadata's column count; with 3 columns,
		// index 4 gives S1009 and index 2 is stored under key 1.
		verifyUpdatable("update()");
		if (columnIndex < 1 || columnIndex > meta().getColumnCount())
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + columnIndex }, "S1009");
		// The Variant type is chosen by the calling update method, and the caller then fills the
		// value into it.
		Variant v = Variant.createVariant(type);
		m_upd.put(columnIndex - 1, v);
		return v;
	}

	// one row: the input buffer holds its action; no output buffer is asked for
	private void modify(int action, BufDef bd) throws SQLException {
		// Sends one row with the given action byte; the cursor applies it to the row it fetched
		// last, which is why the constructor disables the cache for updatable sets.
		m_rowCurs.modifyRows(bd, 1, 0, new byte[] { (byte) action }, null, 0);
	}

	/**
	 * Builds a buffer holding only the changed columns in ascending ordinal order: after updates
	 * to columns 3 and 1, slot 0 carries ordinal 0 and slot 1 carries ordinal 2.
	 */
	private BufDef pending() {
		BufDef bd = new BufDef(m_upd.size());
		int pos = 0;
		for (Map.Entry<Integer, Variant> e : m_upd.entrySet())
			bd.addVariantAt(e.getValue(), e.getKey(), pos++);
		return bd;
	}

	/**
	 * Needs a fetched row and no insert-row mode; with no pending values nothing is sent, but the
	 * refetch below still runs.
	 */
	public synchronized void updateRow() throws SQLException {
		verifyUpdatable("updateRow()");
		if (m_bOnInsertRow || !m_bValidRecord)
			throw cursorState("updateRow()");
		if (!m_upd.isEmpty())
			modify(NavConstants.ROW_UPDATE_, pending());
		m_upd.clear();
		// Forward-only sets skip the refetch, because refreshRow would reject them.
		if (getType() != TYPE_FORWARD_ONLY)
			refreshRow();
	}

	/**
	 * Sends the pending values as a new row even when none were set; the insert-row mode stays on,
	 * so more values and another insertRow can follow.
	 */
	public synchronized void insertRow() throws SQLException {
		verifyUpdatable("insertRow()");
		if (!m_bOnInsertRow)
			throw cursorState("insertRow()");
		modify(NavConstants.ROW_ADD_, pending());
		m_upd.clear();
	}

	/**
	 * Sends an empty buffer with the delete action and leaves no current row, so getters fail
	 * until the next call to next().
	 */
	public synchronized void deleteRow() throws SQLException {
		verifyUpdatable("deleteRow()");
		if (m_bOnInsertRow || !m_bValidRecord)
			throw cursorState("deleteRow()");
		modify(NavConstants.ROW_DELETE_, new BufDef(0));
		m_upd.clear();
		m_curVariant = null;
		m_bufDef = null;
		m_bValidRecord = false;
	}

	// fetches the current row again: the cursor sits just past it
	public synchronized void refreshRow() throws SQLException {
		// Unlike the update members, this needs only an open set and a scrollable or sensitive
		// type; it does not require an updatable set.
		verifyOpenState();
		if (getType() == TYPE_FORWARD_ONLY)
			throw notSupported("refreshRow()");
		if (m_bOnInsertRow || !m_bValidRecord)
			throw cursorState("refreshRow()");
		// Pending values are dropped before the refetch, so an unsaved change never survives a
		// refresh.
		m_upd.clear();
		m_curVariant = null;
		m_bufDef = null;
		// Steps back one row and fetches it again; if either step fails there is no current row
		// and m_bufDef stays null.
		m_bValidRecord = m_rowCurs.moveRelative(-1) && m_rowCurs.getRows();
		if (m_bValidRecord)
			m_bufDef = m_rowCurs.getBufDef();
	}

	/**
	 * Only discards pending values in memory; nothing is sent to the server.
	 */
	public synchronized void cancelRowUpdates() throws SQLException {
		verifyUpdatable("cancelRowUpdates()");
		if (m_bOnInsertRow)
			throw cursorState("cancelRowUpdates()");
		m_upd.clear();
	}

	/**
	 * Pending values for the current row are dropped, while the fetched row itself stays valid for
	 * moveToCurrentRow.
	 */
	public synchronized void moveToInsertRow() throws SQLException {
		verifyUpdatable("moveToInsertRow()");
		m_upd.clear();
		m_bOnInsertRow = true;
	}

	/**
	 * Returns to the row fetched before, dropping the insert values; outside insert mode this does
	 * nothing.
	 */
	public synchronized void moveToCurrentRow() throws SQLException {
		verifyUpdatable("moveToCurrentRow()");
		if (m_bOnInsertRow) {
			m_upd.clear();
			m_bOnInsertRow = false;
		}
	}

	/**
	 * The NULL is stored in a VARCHAR Variant whatever the column's type.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		upd(columnIndex, Types.VARCHAR).setNull();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		upd(columnIndex, Types.BIT).setBoolean(x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		upd(columnIndex, Types.TINYINT).setByte(x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		upd(columnIndex, Types.SMALLINT).setShort(x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		upd(columnIndex, Types.INTEGER).setInt(x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		upd(columnIndex, Types.BIGINT).setLong(x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		upd(columnIndex, Types.REAL).setFloat(x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		upd(columnIndex, Types.DOUBLE).setDouble(x);
	}

	/**
	 * Every nullable-object update sends null input to updateNull, so the column gets a VARCHAR
	 * NULL.
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.DECIMAL).setBigDecimal(x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.VARCHAR).setString(x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.VARBINARY).setBytes(x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.DATE).setDate(x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.TIME).setTime(x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.TIMESTAMP).setTimestamp(x);
	}

	/**
	 * The int length is handed to the Variant with the stream; the long-length and no-length forms
	 * are not supported.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.CHAR).setAsciiStream(x, length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Types.VARBINARY).setBinaryStream(x, length);
	}

	/**
	 * The Variant type is derived from the Java class of the value through
	 * Variant.determineObjectType.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		if (x == null)
			updateNull(columnIndex);
		else
			upd(columnIndex, Variant.determineObjectType(x)).setObject(x);
	}

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		if (x == null) {
			updateNull(columnIndex);
			return;
		}
		Variant v = upd(columnIndex, Variant.determineObjectType(x));
		v.setObject(x);
		// The scale is set only after the value is stored in the Variant.
		v.setScale(scale);
	}

	/**
	 * Character stream updates are not supported; the name-based form resolves the name first and
	 * then reaches this.
	 */
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw notSupported("updateCharacterStream()");
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw notSupported("updateRef()");
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw notSupported("updateBlob()");
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw notSupported("updateClob()");
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw notSupported("updateArray()");
	}

	/**
	 * Name-based updates resolve the name through findColumn and then run the index-based update,
	 * including its updatability and range checks.
	 */
	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(findColumn(columnName), x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		updateByte(findColumn(columnName), x);
	}

	public void updateShort(String columnName, short x) throws SQLException {
		updateShort(findColumn(columnName), x);
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);
	}

	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(findColumn(columnName), x);
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		updateFloat(findColumn(columnName), x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		updateDouble(findColumn(columnName), x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnName), x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		updateBytes(findColumn(columnName), x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(findColumn(columnName), x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		updateTime(findColumn(columnName), x);
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnName), x);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		updateObject(findColumn(columnName), x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		updateRef(findColumn(columnName), x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		updateBlob(findColumn(columnName), x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		updateClob(findColumn(columnName), x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		updateArray(findColumn(columnName), x);
	}

	// JDBC 4
	public int getHoldability() throws SQLException {
		// The JDBC 4 members below throw S1C00 directly, and their name-based forms do not resolve
		// the name first.
		throw notSupported("getHoldability()");
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw notSupported("getRowId()");
	}

	public RowId getRowId(String columnName) throws SQLException {
		throw notSupported("getRowId()");
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw notSupported("updateRowId()");
	}

	public void updateRowId(String columnName, RowId x) throws SQLException {
		throw notSupported("updateRowId()");
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		throw notSupported("updateNString()");
	}

	public void updateNString(String columnName, String x) throws SQLException {
		throw notSupported("updateNString()");
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw notSupported("updateNClob()");
	}

	public void updateNClob(String columnName, NClob x) throws SQLException {
		throw notSupported("updateNClob()");
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw notSupported("updateNClob()");
	}

	public void updateNClob(String columnName, Reader x, long length) throws SQLException {
		throw notSupported("updateNClob()");
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw notSupported("updateNClob()");
	}

	public void updateNClob(String columnName, Reader x) throws SQLException {
		throw notSupported("updateNClob()");
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw notSupported("getNClob()");
	}

	public NClob getNClob(String columnName) throws SQLException {
		throw notSupported("getNClob()");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw notSupported("getSQLXML()");
	}

	public SQLXML getSQLXML(String columnName) throws SQLException {
		throw notSupported("getSQLXML()");
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw notSupported("updateSQLXML()");
	}

	public void updateSQLXML(String columnName, SQLXML x) throws SQLException {
		throw notSupported("updateSQLXML()");
	}

	public String getNString(int columnIndex) throws SQLException {
		throw notSupported("getNString()");
	}

	public String getNString(String columnName) throws SQLException {
		throw notSupported("getNString()");
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw notSupported("getNCharacterStream()");
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		throw notSupported("getNCharacterStream()");
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw notSupported("updateNCharacterStream()");
	}

	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		throw notSupported("updateNCharacterStream()");
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw notSupported("updateNCharacterStream()");
	}

	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		throw notSupported("updateNCharacterStream()");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw notSupported("updateAsciiStream()");
	}

	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		throw notSupported("updateAsciiStream()");
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw notSupported("updateAsciiStream()");
	}

	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		throw notSupported("updateAsciiStream()");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw notSupported("updateBinaryStream()");
	}

	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		throw notSupported("updateBinaryStream()");
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw notSupported("updateBinaryStream()");
	}

	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		throw notSupported("updateBinaryStream()");
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw notSupported("updateCharacterStream()");
	}

	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		throw notSupported("updateCharacterStream()");
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw notSupported("updateCharacterStream()");
	}

	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		throw notSupported("updateCharacterStream()");
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw notSupported("updateBlob()");
	}

	public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
		throw notSupported("updateBlob()");
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw notSupported("updateBlob()");
	}

	public void updateBlob(String columnName, InputStream x) throws SQLException {
		throw notSupported("updateBlob()");
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw notSupported("updateClob()");
	}

	public void updateClob(String columnName, Reader x, long length) throws SQLException {
		throw notSupported("updateClob()");
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw notSupported("updateClob()");
	}

	public void updateClob(String columnName, Reader x) throws SQLException {
		throw notSupported("updateClob()");
	}

	/**
	 * Conversion to a requested class is not supported in either form.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw notSupported("getObject()");
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		throw notSupported("getObject()");
	}

	/**
	 * Unwraps only to a type this object already is, returning this object cast to it; any other
	 * interface gives S1009 naming that interface.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { iface.getName() }, "S1009");
	}

	/**
	 * True exactly when unwrap would succeed for the same interface.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

}
