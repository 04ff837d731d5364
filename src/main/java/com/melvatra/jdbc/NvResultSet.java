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
	protected RowCur m_rowCurs;
	protected boolean m_bValidRecord = false;
	protected Variant m_curVariant;
	protected BufDef m_bufDef;
	protected NvResultSetMetaData m_MetaData;
	protected NvStatementBase m_Statement;
	protected RecDef m_recDef;
	protected boolean m_bOpen;
	private boolean m_bAutoCloseStatement = false;
	private int m_typeCode;
	private int m_fetchSize = 0;
	private int m_fetchDirection = FETCH_FORWARD;
	private SQLWarning m_Warning;
	private boolean m_bOnInsertRow = false;
	private TreeMap<Integer, Variant> m_upd = new TreeMap<Integer, Variant>();

	protected NvResultSet() {
	}

	public NvResultSet(NvStatementBase stm, RowCur cur) throws SQLException {
		this(stm, cur, stm.m_resultSetTypeCode);
	}

	private NvResultSet(NvStatementBase stm, RowCur cur, int typeCode) throws SQLException {
		m_Statement = stm;
		m_rowCurs = cur;
		m_typeCode = typeCode;
		m_bOpen = true;
		if (stm instanceof NvStatement) {
			m_fetchSize = ((NvStatement) stm).m_fetchSize;
			m_fetchDirection = ((NvStatement) stm).m_fetchDirection;
		}
		// The RecDef also gives BufDef the field flags of blob and chapter columns.
		if (stm.m_Connection.getDescribeResultSet()) {
			m_recDef = cur.describe();
			cur.setRecDef(m_recDef);
		}
		// Without the cache the cursor's last fetched row is the current row, which modifyRows acts on.
		if (getConcurrency() == CONCUR_UPDATABLE)
			cur.disableCache();
	}

	public static NvResultSet createResultSet(NvStatementBase stm, RowCur cur) throws SQLException {
		// scrollable only over a cursor opened so (flags 2 or 8); scroll-sensitive types run forward-only
		if ((stm.m_execFlags & 0xA) != 0)
			return new NvScrollableResultSet(stm, cur);
		return new NvResultSet(stm, cur);
	}

	void setAutoCloseStatement(boolean b) {
		m_bAutoCloseStatement = b;
	}

	protected void verifyOpenState() throws SQLException {
		if (!m_bOpen)
			throw NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[] { "ResultSet" }, "S1010");
	}

	private static SQLException notSupported(String name) {
		return NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] { name }, "S1C00");
	}

	private static SQLException cursorState(String name) {
		return NvSQLWarning.createSQLException("INVALID_CURSOR_STATE", new Object[] { name }, "24000");
	}

	// the statement closes its result set this way; the statement itself is not closed
	synchronized void close(NvStatementBase stm) throws SQLException {
		if (!m_bOpen)
			return;
		m_bOpen = false;
		m_bufDef = null;
		m_curVariant = null;
		// server objects are released only while the connection is open
		NvConnectionBase conn = m_Statement.m_Connection;
		if (conn != null && !conn.isClosed()) {
			m_rowCurs.destroy();
			if (m_MetaData != null)
				m_MetaData.close();
			if (m_recDef != null)
				m_recDef.destroy();
		}
		m_recDef = null;
	}

	// drops the references without calling the server
	synchronized void clean(NvStatementBase stm) throws SQLException {
		m_bOpen = false;
		m_bufDef = null;
		m_curVariant = null;
		m_recDef = null;
		m_rowCurs.clean();
	}

	public synchronized void close() throws SQLException {
		if (!m_bOpen)
			return;
		close(m_Statement);
		if (m_bAutoCloseStatement)
			m_Statement.close();
	}

	public synchronized boolean isClosed() throws SQLException {
		return !m_bOpen;
	}

	// the next result of the statement; null once this set is closed
	RowCur moreResults() throws SQLException {
		return m_bOpen ? m_rowCurs.moreResults() : null;
	}

	public synchronized boolean next() throws SQLException {
		verifyOpenState();
		clearWarnings();
		m_curVariant = null;
		m_bufDef = null;
		m_upd.clear();
		m_bOnInsertRow = false;
		m_bValidRecord = m_rowCurs.getRows();
		if (m_bValidRecord)
			m_bufDef = m_rowCurs.getBufDef();
		return m_bValidRecord;
	}

	private synchronized Variant getVariant(int c) throws SQLException {
		verifyOpenState();
		if (m_bufDef == null || !m_bValidRecord)
			throw cursorState("column " + c);
		Variant v = m_bufDef.getVariantByIndex(c - 1);
		if (v == null)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + c }, "S1009");
		m_curVariant = v;
		return v;
	}

	public synchronized boolean wasNull() throws SQLException {
		verifyOpenState();
		if (m_curVariant == null)
			throw NvSQLWarning.createSQLException("NO_GETBEFORE_WASNULL", "S1C00");
		return m_curVariant.isNull();
	}

	private NvResultSetMetaData meta() throws SQLException {
		verifyOpenState();
		if (m_MetaData == null)
			m_MetaData = (m_recDef != null) ? new NvResultSetMetaData(m_recDef) : new NvResultSetMetaData(m_rowCurs);
		return m_MetaData;
	}

	public synchronized ResultSetMetaData getMetaData() throws SQLException { return meta(); }

	public synchronized int findColumn(String name) throws SQLException {
		int i = meta().findColumn(name);
		if (i == 0)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + name }, "S1009");
		return i;
	}

	public String getString(int c) throws SQLException { return getVariant(c).getString(); }
	public boolean getBoolean(int c) throws SQLException { return getVariant(c).getBoolean(); }
	public byte getByte(int c) throws SQLException { return getVariant(c).getByte(); }
	public short getShort(int c) throws SQLException { return getVariant(c).getShort(); }
	public int getInt(int c) throws SQLException { return getVariant(c).getInt(); }
	public long getLong(int c) throws SQLException { return getVariant(c).getLong(); }
	public float getFloat(int c) throws SQLException { return getVariant(c).getFloat(); }
	public double getDouble(int c) throws SQLException { return getVariant(c).getDouble(); }
	public BigDecimal getBigDecimal(int c, int scale) throws SQLException { return getVariant(c).getBigDecimal(scale); }
	public BigDecimal getBigDecimal(int c) throws SQLException { return getVariant(c).getBigDecimal(); }
	public byte[] getBytes(int c) throws SQLException { return getVariant(c).getBytes(); }
	public Date getDate(int c) throws SQLException { return getVariant(c).getDate(); }
	public Time getTime(int c) throws SQLException { return getVariant(c).getTime(); }
	public Timestamp getTimestamp(int c) throws SQLException { return getVariant(c).getTimestamp(); }
	// a NULL value gives no stream
	public InputStream getBinaryStream(int c) throws SQLException { Variant v = getVariant(c); return v.isNull() ? null : v.getBinaryStream(); }
	public Reader getCharacterStream(int c) throws SQLException { Variant v = getVariant(c); return v.isNull() ? null : v.getCharacterStream(); }

	// a USING_DEFAULT_ENC warning still carries the stream
	public InputStream getAsciiStream(int c) throws SQLException {
		try {
			Variant v = getVariant(c);
			return v.isNull() ? null : v.getAsciiStream();
		} catch (NvSQLWarning w) {
			addWarning(w);
			return w.getInputStream();
		}
	}

	public InputStream getUnicodeStream(int c) throws SQLException {
		try {
			Variant v = getVariant(c);
			return v.isNull() ? null : v.getUnicodeStream();
		} catch (NvSQLWarning w) {
			addWarning(w);
			return w.getInputStream();
		}
	}

	// a chapter column gives its child rows as a forward-only result set
	public Object getObject(int c) throws SQLException {
		Object o = getVariant(c).getObject();
		return (o instanceof RowCur) ? new NvResultSet(m_Statement, (RowCur) o, 0) : o;
	}

	public Object getObject(int c, Map<String, Class<?>> map) throws SQLException {
		if (map != null && !map.isEmpty())
			throw notSupported("getObject()");
		return getObject(c);
	}

	public String getString(String c) throws SQLException { return getString(findColumn(c)); }
	public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
	public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
	public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
	public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
	public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
	public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
	public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
	public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
	public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
	public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
	public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
	public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
	public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
	public InputStream getAsciiStream(String c) throws SQLException { return getAsciiStream(findColumn(c)); }
	public InputStream getUnicodeStream(String c) throws SQLException { return getUnicodeStream(findColumn(c)); }
	public InputStream getBinaryStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
	public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
	public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
	public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c), map); }
	public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c), cal); }
	public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c), cal); }
	public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c), cal); }
	public Ref getRef(String c) throws SQLException { return getRef(findColumn(c)); }
	public Blob getBlob(String c) throws SQLException { return getBlob(findColumn(c)); }
	public Clob getClob(String c) throws SQLException { return getClob(findColumn(c)); }
	public Array getArray(String c) throws SQLException { return getArray(findColumn(c)); }
	public URL getURL(String c) throws SQLException { return getURL(findColumn(c)); }

	public Date getDate(int c, Calendar cal) throws SQLException { throw notSupported("getDate()"); }
	public Time getTime(int c, Calendar cal) throws SQLException { throw notSupported("getTime()"); }
	public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { throw notSupported("getTimestamp()"); }
	public Ref getRef(int c) throws SQLException { throw notSupported("getRef()"); }
	public Blob getBlob(int c) throws SQLException { throw notSupported("getBlob()"); }
	public Clob getClob(int c) throws SQLException { throw notSupported("getClob()"); }
	public Array getArray(int c) throws SQLException { throw notSupported("getArray()"); }
	public URL getURL(int c) throws SQLException { throw notSupported("getURL()"); }
	public String getCursorName() throws SQLException { throw notSupported("getCursorName()"); }

	public synchronized SQLWarning getWarnings() throws SQLException {
		verifyOpenState();
		return m_Warning;
	}

	public synchronized void clearWarnings() throws SQLException {
		m_Warning = null;
	}

	private synchronized void addWarning(SQLWarning w) {
		if (m_Warning == null)
			m_Warning = w;
		else
			m_Warning.setNextWarning(w);
	}

	public Statement getStatement() throws SQLException {
		verifyOpenState();
		return (m_Statement instanceof Statement) ? (Statement) m_Statement : null;
	}

	public int getType() throws SQLException { return NvResultSetUtil.allResultSetTypes[m_typeCode][0]; }
	public int getConcurrency() throws SQLException { return NvResultSetUtil.allResultSetTypes[m_typeCode][1]; }

	public synchronized void setFetchDirection(int direction) throws SQLException {
		verifyOpenState();
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "direction" }, "S1009");
		m_fetchDirection = direction;
	}

	public synchronized int getFetchDirection() throws SQLException {
		verifyOpenState();
		return m_fetchDirection;
	}

	public synchronized void setFetchSize(int rows) throws SQLException {
		verifyOpenState();
		if (rows < 0)
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "fetch size" }, "S1009");
		m_fetchSize = rows;
	}

	public synchronized int getFetchSize() throws SQLException {
		verifyOpenState();
		return m_fetchSize;
	}

	// moves that only NvScrollableResultSet does
	public boolean isBeforeFirst() throws SQLException { throw notSupported("isBeforeFirst()"); }
	public boolean isAfterLast() throws SQLException { throw notSupported("isAfterLast()"); }
	public boolean isFirst() throws SQLException { throw notSupported("isFirst()"); }
	public boolean isLast() throws SQLException { throw notSupported("isLast()"); }
	public void beforeFirst() throws SQLException { throw notSupported("beforeFirst()"); }
	public void afterLast() throws SQLException { throw notSupported("afterLast()"); }
	public boolean first() throws SQLException { throw notSupported("first()"); }
	public boolean last() throws SQLException { throw notSupported("last()"); }
	public int getRow() throws SQLException { throw notSupported("getRow()"); }
	public boolean absolute(int row) throws SQLException { throw notSupported("absolute()"); }
	public boolean relative(int rows) throws SQLException { throw notSupported("relative()"); }
	public boolean previous() throws SQLException { throw notSupported("previous()"); }

	// Changes are not detected, as NvDatabaseMetaData reports.
	public boolean rowUpdated() throws SQLException { verifyOpenState(); return false; }
	public boolean rowInserted() throws SQLException { verifyOpenState(); return false; }
	public boolean rowDeleted() throws SQLException { verifyOpenState(); return false; }

	private void verifyUpdatable(String name) throws SQLException {
		verifyOpenState();
		if (getConcurrency() != CONCUR_UPDATABLE)
			throw notSupported(name);
	}

	// a new pending value for column c, sent with the 0-based ordinal c-1
	private synchronized Variant upd(int c, int type) throws SQLException {
		verifyUpdatable("update()");
		if (c < 1 || c > meta().getColumnCount())
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { "column " + c }, "S1009");
		Variant v = Variant.createVariant(type);
		m_upd.put(c - 1, v);
		return v;
	}

	// one row: the input buffer holds its action; no output buffer is asked for
	private void modify(int action, BufDef bd) throws SQLException {
		m_rowCurs.modifyRows(bd, 1, 0, new byte[] { (byte) action }, null, 0);
	}

	private BufDef pending() {
		BufDef bd = new BufDef(m_upd.size());
		int pos = 0;
		for (Map.Entry<Integer, Variant> e : m_upd.entrySet())
			bd.addVariantAt(e.getValue(), e.getKey(), pos++);
		return bd;
	}

	public synchronized void updateRow() throws SQLException {
		verifyUpdatable("updateRow()");
		if (m_bOnInsertRow || !m_bValidRecord)
			throw cursorState("updateRow()");
		if (!m_upd.isEmpty())
			modify(NavConstants.ROW_UPDATE_, pending());
		m_upd.clear();
		if (getType() != TYPE_FORWARD_ONLY)
			refreshRow();
	}

	public synchronized void insertRow() throws SQLException {
		verifyUpdatable("insertRow()");
		if (!m_bOnInsertRow)
			throw cursorState("insertRow()");
		modify(NavConstants.ROW_ADD_, pending());
		m_upd.clear();
	}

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
		verifyOpenState();
		if (getType() == TYPE_FORWARD_ONLY)
			throw notSupported("refreshRow()");
		if (m_bOnInsertRow || !m_bValidRecord)
			throw cursorState("refreshRow()");
		m_upd.clear();
		m_curVariant = null;
		m_bufDef = null;
		m_bValidRecord = m_rowCurs.moveRelative(-1) && m_rowCurs.getRows();
		if (m_bValidRecord)
			m_bufDef = m_rowCurs.getBufDef();
	}

	public synchronized void cancelRowUpdates() throws SQLException {
		verifyUpdatable("cancelRowUpdates()");
		if (m_bOnInsertRow)
			throw cursorState("cancelRowUpdates()");
		m_upd.clear();
	}

	public synchronized void moveToInsertRow() throws SQLException {
		verifyUpdatable("moveToInsertRow()");
		m_upd.clear();
		m_bOnInsertRow = true;
	}

	public synchronized void moveToCurrentRow() throws SQLException {
		verifyUpdatable("moveToCurrentRow()");
		if (m_bOnInsertRow) {
			m_upd.clear();
			m_bOnInsertRow = false;
		}
	}

	public void updateNull(int c) throws SQLException { upd(c, Types.VARCHAR).setNull(); }
	public void updateBoolean(int c, boolean x) throws SQLException { upd(c, Types.BIT).setBoolean(x); }
	public void updateByte(int c, byte x) throws SQLException { upd(c, Types.TINYINT).setByte(x); }
	public void updateShort(int c, short x) throws SQLException { upd(c, Types.SMALLINT).setShort(x); }
	public void updateInt(int c, int x) throws SQLException { upd(c, Types.INTEGER).setInt(x); }
	public void updateLong(int c, long x) throws SQLException { upd(c, Types.BIGINT).setLong(x); }
	public void updateFloat(int c, float x) throws SQLException { upd(c, Types.REAL).setFloat(x); }
	public void updateDouble(int c, double x) throws SQLException { upd(c, Types.DOUBLE).setDouble(x); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.DECIMAL).setBigDecimal(x); }
	public void updateString(int c, String x) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.VARCHAR).setString(x); }
	public void updateBytes(int c, byte[] x) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.VARBINARY).setBytes(x); }
	public void updateDate(int c, Date x) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.DATE).setDate(x); }
	public void updateTime(int c, Time x) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.TIME).setTime(x); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.TIMESTAMP).setTimestamp(x); }
	public void updateAsciiStream(int c, InputStream x, int length) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.CHAR).setAsciiStream(x, length); }
	public void updateBinaryStream(int c, InputStream x, int length) throws SQLException { if (x == null) updateNull(c); else upd(c, Types.VARBINARY).setBinaryStream(x, length); }
	public void updateObject(int c, Object x) throws SQLException { if (x == null) updateNull(c); else upd(c, Variant.determineObjectType(x)).setObject(x); }

	public void updateObject(int c, Object x, int scale) throws SQLException {
		if (x == null) {
			updateNull(c);
			return;
		}
		Variant v = upd(c, Variant.determineObjectType(x));
		v.setObject(x);
		v.setScale(scale);
	}

	public void updateCharacterStream(int c, Reader x, int length) throws SQLException { throw notSupported("updateCharacterStream()"); }
	public void updateRef(int c, Ref x) throws SQLException { throw notSupported("updateRef()"); }
	public void updateBlob(int c, Blob x) throws SQLException { throw notSupported("updateBlob()"); }
	public void updateClob(int c, Clob x) throws SQLException { throw notSupported("updateClob()"); }
	public void updateArray(int c, Array x) throws SQLException { throw notSupported("updateArray()"); }

	public void updateNull(String c) throws SQLException { updateNull(findColumn(c)); }
	public void updateBoolean(String c, boolean x) throws SQLException { updateBoolean(findColumn(c), x); }
	public void updateByte(String c, byte x) throws SQLException { updateByte(findColumn(c), x); }
	public void updateShort(String c, short x) throws SQLException { updateShort(findColumn(c), x); }
	public void updateInt(String c, int x) throws SQLException { updateInt(findColumn(c), x); }
	public void updateLong(String c, long x) throws SQLException { updateLong(findColumn(c), x); }
	public void updateFloat(String c, float x) throws SQLException { updateFloat(findColumn(c), x); }
	public void updateDouble(String c, double x) throws SQLException { updateDouble(findColumn(c), x); }
	public void updateBigDecimal(String c, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(c), x); }
	public void updateString(String c, String x) throws SQLException { updateString(findColumn(c), x); }
	public void updateBytes(String c, byte[] x) throws SQLException { updateBytes(findColumn(c), x); }
	public void updateDate(String c, Date x) throws SQLException { updateDate(findColumn(c), x); }
	public void updateTime(String c, Time x) throws SQLException { updateTime(findColumn(c), x); }
	public void updateTimestamp(String c, Timestamp x) throws SQLException { updateTimestamp(findColumn(c), x); }
	public void updateAsciiStream(String c, InputStream x, int length) throws SQLException { updateAsciiStream(findColumn(c), x, length); }
	public void updateBinaryStream(String c, InputStream x, int length) throws SQLException { updateBinaryStream(findColumn(c), x, length); }
	public void updateCharacterStream(String c, Reader x, int length) throws SQLException { updateCharacterStream(findColumn(c), x, length); }
	public void updateObject(String c, Object x, int scale) throws SQLException { updateObject(findColumn(c), x, scale); }
	public void updateObject(String c, Object x) throws SQLException { updateObject(findColumn(c), x); }
	public void updateRef(String c, Ref x) throws SQLException { updateRef(findColumn(c), x); }
	public void updateBlob(String c, Blob x) throws SQLException { updateBlob(findColumn(c), x); }
	public void updateClob(String c, Clob x) throws SQLException { updateClob(findColumn(c), x); }
	public void updateArray(String c, Array x) throws SQLException { updateArray(findColumn(c), x); }

	// JDBC 4
	public int getHoldability() throws SQLException { throw notSupported("getHoldability()"); }
	public RowId getRowId(int c) throws SQLException { throw notSupported("getRowId()"); }
	public RowId getRowId(String c) throws SQLException { throw notSupported("getRowId()"); }
	public void updateRowId(int c, RowId x) throws SQLException { throw notSupported("updateRowId()"); }
	public void updateRowId(String c, RowId x) throws SQLException { throw notSupported("updateRowId()"); }
	public void updateNString(int c, String x) throws SQLException { throw notSupported("updateNString()"); }
	public void updateNString(String c, String x) throws SQLException { throw notSupported("updateNString()"); }
	public void updateNClob(int c, NClob x) throws SQLException { throw notSupported("updateNClob()"); }
	public void updateNClob(String c, NClob x) throws SQLException { throw notSupported("updateNClob()"); }
	public void updateNClob(int c, Reader x, long length) throws SQLException { throw notSupported("updateNClob()"); }
	public void updateNClob(String c, Reader x, long length) throws SQLException { throw notSupported("updateNClob()"); }
	public void updateNClob(int c, Reader x) throws SQLException { throw notSupported("updateNClob()"); }
	public void updateNClob(String c, Reader x) throws SQLException { throw notSupported("updateNClob()"); }
	public NClob getNClob(int c) throws SQLException { throw notSupported("getNClob()"); }
	public NClob getNClob(String c) throws SQLException { throw notSupported("getNClob()"); }
	public SQLXML getSQLXML(int c) throws SQLException { throw notSupported("getSQLXML()"); }
	public SQLXML getSQLXML(String c) throws SQLException { throw notSupported("getSQLXML()"); }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { throw notSupported("updateSQLXML()"); }
	public void updateSQLXML(String c, SQLXML x) throws SQLException { throw notSupported("updateSQLXML()"); }
	public String getNString(int c) throws SQLException { throw notSupported("getNString()"); }
	public String getNString(String c) throws SQLException { throw notSupported("getNString()"); }
	public Reader getNCharacterStream(int c) throws SQLException { throw notSupported("getNCharacterStream()"); }
	public Reader getNCharacterStream(String c) throws SQLException { throw notSupported("getNCharacterStream()"); }
	public void updateNCharacterStream(int c, Reader x, long length) throws SQLException { throw notSupported("updateNCharacterStream()"); }
	public void updateNCharacterStream(String c, Reader x, long length) throws SQLException { throw notSupported("updateNCharacterStream()"); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { throw notSupported("updateNCharacterStream()"); }
	public void updateNCharacterStream(String c, Reader x) throws SQLException { throw notSupported("updateNCharacterStream()"); }
	public void updateAsciiStream(int c, InputStream x, long length) throws SQLException { throw notSupported("updateAsciiStream()"); }
	public void updateAsciiStream(String c, InputStream x, long length) throws SQLException { throw notSupported("updateAsciiStream()"); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { throw notSupported("updateAsciiStream()"); }
	public void updateAsciiStream(String c, InputStream x) throws SQLException { throw notSupported("updateAsciiStream()"); }
	public void updateBinaryStream(int c, InputStream x, long length) throws SQLException { throw notSupported("updateBinaryStream()"); }
	public void updateBinaryStream(String c, InputStream x, long length) throws SQLException { throw notSupported("updateBinaryStream()"); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { throw notSupported("updateBinaryStream()"); }
	public void updateBinaryStream(String c, InputStream x) throws SQLException { throw notSupported("updateBinaryStream()"); }
	public void updateCharacterStream(int c, Reader x, long length) throws SQLException { throw notSupported("updateCharacterStream()"); }
	public void updateCharacterStream(String c, Reader x, long length) throws SQLException { throw notSupported("updateCharacterStream()"); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { throw notSupported("updateCharacterStream()"); }
	public void updateCharacterStream(String c, Reader x) throws SQLException { throw notSupported("updateCharacterStream()"); }
	public void updateBlob(int c, InputStream x, long length) throws SQLException { throw notSupported("updateBlob()"); }
	public void updateBlob(String c, InputStream x, long length) throws SQLException { throw notSupported("updateBlob()"); }
	public void updateBlob(int c, InputStream x) throws SQLException { throw notSupported("updateBlob()"); }
	public void updateBlob(String c, InputStream x) throws SQLException { throw notSupported("updateBlob()"); }
	public void updateClob(int c, Reader x, long length) throws SQLException { throw notSupported("updateClob()"); }
	public void updateClob(String c, Reader x, long length) throws SQLException { throw notSupported("updateClob()"); }
	public void updateClob(int c, Reader x) throws SQLException { throw notSupported("updateClob()"); }
	public void updateClob(String c, Reader x) throws SQLException { throw notSupported("updateClob()"); }
	public <T> T getObject(int c, Class<T> type) throws SQLException { throw notSupported("getObject()"); }
	public <T> T getObject(String c, Class<T> type) throws SQLException { throw notSupported("getObject()"); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[] { iface.getName() }, "S1009");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
