/*
 * Stand-in for the data server (the real one can't be had): one client connection, answered as
 * the driver's callers read each reply (XmsgComm, Server, SysTdp, QSpec, RowCur, BufDef, RecDef,
 * FldDef, the Variants), with the SQL work done on one H2 connection. Qspecs, row cursors and
 * chapter rowsets share one handle numbering; column and parameter ordinals are 0-based.
 */
package com.melvatra.stub;

import static java.sql.Types.*;

import com.melvatra.comm.DynFile;
import com.melvatra.navapi.Variant;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class StubSession
{
	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern SELECT_TEXT = Pattern.compile("\\s*select\\s+\\*\\s+from\\s+text=\\{\\{(.*)\\}\\}\\(\\)\\s*", FLAGS);
	private static final Pattern TEXT = Pattern.compile("\\s*text=\\{\\{(.*)\\}\\}\\s*", FLAGS);
	private static final Pattern RET_CALL = Pattern.compile("\\s*\\{?\\s*\\?\\s*=\\s*call\\s+(.*?)\\s*\\}?\\s*", FLAGS);
	private static final Pattern CALL = Pattern.compile("\\s*\\{?\\s*call\\s.*", FLAGS);
	private static final int BLOB_ = 0x40, CHAPTER_ = 0x80, BOOKMARK_ = BLOB_ | CHAPTER_;
	private static final int END_OF_DATA = -1209;

	private final StubServer m_server;
	private final StubServer.Link m_link;
	private XAConnection m_xa;
	private Connection m_h2;
	private Xid m_branch; // this session's branch, until it is prepared, committed or rolled back
	private boolean m_scan; // a recovery scan is open: started, not yet ended
	private final Map<Integer, Object> m_handles = new HashMap<>();
	private int m_nextHandle = 1, m_nextBookmark = 1, m_nextTrans = 1;

	StubSession(StubServer server, StubServer.Link link)
	{
		m_server = server;
		m_link = link;
	}

	/** Serves requests, the first of them (connect) given, until the client goes away. */
	void serve(DynFile request) throws Exception
	{
		try
		{
			for (;; request = m_link.read())
			{
				int code = m_link.m_code;
				DynFile r = m_link.begin(code);
				try
				{
					call(code, request, r);
				}
				catch (Exception e)
				{
					int rc = (e instanceof XAException) ? ((XAException) e).errorCode
						: (e instanceof SQLException) ? -Math.abs(((SQLException) e).getErrorCode()) : 0;
					r = m_link.begin(code);
					reply(code, r, (rc == 0) ? -1 : rc, (e.getMessage() != null) ? e.getMessage() : e.toString());
				}
				m_link.send(r);
			}
		}
		finally
		{
			if (m_xa != null)
				try
				{
					release();
				}
				catch (SQLException e)
				{
					// the session is over anyway
				}
		}
	}

	// Calls whose reply starts with a status packet; the others start with int4 code + long string.
	private static boolean statusStyle(int code)
	{
		return code == 1 || code == 1025 || code == 1030 || code == 1035 || code == 1038 || code == 1039 || code == 1040
			|| code == 1053 || code == 1089 || (code >= 1079 && code <= 1087);
	}

	private static void reply(int code, DynFile r, int rc, String text)
	{
		if (statusStyle(code))
			StubServer.status(r, rc, text);
		else
			StubServer.codeAndText(r, rc, text);
	}

	private void call(int code, DynFile request, DynFile r) throws Exception
	{
		QSpec q;
		Cursor c;
		switch (code)
		{
			case 1: // connect: from here on the link is encrypted when the stand-in has a key
				if (m_server.m_encMethod != null)
					m_link.encrypt(m_server.m_encMethod, m_server.m_encKey);
				reply(code, r, 0, "");
				r.dynfPutPacket((short) -13);
				r.dynfPutInt4(0);
				r.dynfPutInt4(0);
				r.dynfPutInt4(0);
				return;
			case 7: // client code page: the server's, then a code; no status
				r.dynfPutString("UTF8");
				r.dynfPutInt4(0);
				return;
			case 1025: // navInit
				request.dynfGetInt4();
				request.dynfGetBlob();
				String user = request.dynfGetString();
				if (!m_server.checkUser(user, m_link.decrypt(request)))
				{
					reply(code, r, -1651, "Invalid user name or password");
					return;
				}
				if (m_xa == null)
				{
					m_xa = m_server.m_dataSource.getXAConnection();
					m_h2 = m_xa.getConnection();
				}
				reply(code, r, 0, "");
				r.dynfPutPacket((short) -14);
				r.dynfPutInt4(1);
				r.dynfPutInt4(1);
				return;
			case 1031: // create qspec
				reply(code, r, 0, "");
				r.dynfPutInt4(put(new QSpec()));
				return;
			case 1088: // compile
				request.dynfGetInt4();
				q = new QSpec();
				q.setText(request.dynfGetLongString());
				int type = q.sqlType(request.dynfGetInt4());
				reply(code, r, 0, "");
				r.dynfPutInt4(put(q));
				r.dynfPutInt4(type);
				return;
			case 1032: // set query text
				qspec(request.dynfGetInt4()).setText(request.dynfGetLongString());
				break;
			case 1065: // prepare
				q = qspec(request.dynfGetInt4());
				type = q.sqlType(request.dynfGetInt4());
				reply(code, r, 0, "");
				r.dynfPutInt4(type);
				return;
			case 1038: // set params
				qspec(request.dynfGetInt4()).setParams(readBufDef(request));
				break;
			case 1033: // execute
			case 1089: // execute with params
				q = qspec(request.dynfGetInt4());
				if (code == 1089)
				{
					q.setParams(readBufDef(request));
					request.dynfGetInt4();
				}
				int[] res = execute(q, request.dynfGetInt4());
				reply(code, r, res[2], "");
				r.dynfPutInt4(res[0]);
				r.dynfPutInt4(res[1]);
				return;
			case 1034: // describe qspec
				byte[] rec = qspec(request.dynfGetInt4()).describe();
				reply(code, r, 0, "");
				r.dynfPutBlob(rec);
				r.dynfPutInt4(m_nextHandle++);
				return;
			case 1074: // describe row cursor
				rec = recDef(cursor(request.dynfGetInt4()).m_cols, new Col[0]);
				reply(code, r, 0, "");
				r.dynfPutBlob(rec);
				r.dynfPutInt4(m_nextHandle++);
				return;
			case 1030:
				getRows(request, r);
				return;
			case 1039: // move: beginning + d is row d, end + d row n+1+d, current + d from the next row
				c = cursor(request.dynfGetInt4());
				byte[] bmk = request.dynfGetBlob();
				int to = request.dynfGetInt4() + ((bmk[0] == 2) ? 0 : (bmk[0] == 3) ? c.m_count + 1 : c.m_next);
				if (!c.m_scroll)
					throw new SQLException("The row cursor is not scrollable", "IM001", 21);
				c.m_next = Math.max(1, Math.min(to, c.m_count + 1));
				reply(code, r, (to == c.m_next) ? 0 : END_OF_DATA, (to == c.m_next) ? "" : "No row at that position");
				return;
			case 1040:
				modifyRows(request);
				break;
			case 1026: // terminate: unknown handles (record handles) are fine
				Object o = m_handles.remove(request.dynfGetInt4());
				if (o instanceof QSpec)
					((QSpec) o).close();
				else if (o instanceof Cursor)
					((Cursor) o).close();
				break;
			case 1035: // get property: max rows of a qspec, currency of a cursor
				o = handle(request.dynfGetInt4());
				int prop = request.dynfGetInt4(), v = 0;
				if (prop == 5 && o instanceof QSpec)
					v = ((QSpec) o).m_maxRows;
				else if (prop == 0x4a && o instanceof Cursor)
					v = ((Cursor) o).currency();
				reply(code, r, 0, "");
				r.dynfPutPacket((short) -11);
				r.dynfPutInt4(Variant.jdbcToNetId(INTEGER));
				r.dynfPutInt4(10);
				r.dynfPutInt4(0);
				r.dynfPutInt4(4);
				r.dynfPutByte((byte) 0x10);
				r.dynfPutInt4(v);
				return;
			case 1053: // set property: max rows, active chapter (an INTEGER bookmark, big-endian)
				o = handle(request.dynfGetInt4());
				prop = request.dynfGetInt4();
				request.dynfGetPacket();
				for (int i = 0; i < 4; i++)
					request.dynfGetInt4();
				boolean isNull = (request.dynfGetByte() & 1) != 0;
				if (prop == 5 && o instanceof QSpec)
					((QSpec) o).m_maxRows = isNull ? 0 : request.dynfGetInt4();
				else if (prop == 0x47 && o instanceof Cursor)
					((Cursor) o).activate(isNull ? null : request.dynfGetInt4BE());
				break;
			case 1058: // stream read of the active long value
				c = cursor(request.dynfGetInt4());
				int want = request.dynfGetInt4();
				if (c.m_data == null || (c.m_read && c.m_pos >= c.m_data.length))
				{
					reply(code, r, END_OF_DATA, "End of data");
					return;
				}
				int n = Math.min(want, c.m_data.length - c.m_pos);
				reply(code, r, 0, "");
				r.dynfPutInt4(n);
				r.dynfPutBlob(Arrays.copyOfRange(c.m_data, c.m_pos, c.m_pos + n));
				c.m_pos += n;
				c.m_read = true;
				return;
			case 1064: // chapter rowset of a cursor; the active-chapter bookmark picks the value
				c = cursor(request.dynfGetInt4());
				reply(code, r, 0, "");
				r.dynfPutInt4(put(new Cursor(c)));
				return;
			case 1071: // more results: H2 gives one result per statement
				cursor(request.dynfGetInt4());
				reply(code, r, 0, "");
				r.dynfPutInt4(-1);
				r.dynfPutInt4(-1);
				return;
			case 1041: // begin transaction
				m_h2.setAutoCommit(false);
				reply(code, r, 0, "");
				r.dynfPutInt4(m_nextTrans++);
				return;
			case 1042:
				m_h2.commit();
				m_h2.setAutoCommit(true);
				break;
			case 1043:
				m_h2.rollback();
				m_h2.setAutoCommit(true);
				break;
			case 1055: // disconnect: the H2 work ends here, as a socket handed in (JCA) stays open
				release();
				break;
			case 1027: // bind
			case 1086: // xa open
				break;
			case 1084: // xa recover
				request.dynfGetInt4();
				request.dynfGetInt4();
				request.dynfGetInt4();
				int scan = request.dynfGetInt4();
				// a scan is continued only once it has been started
				if (!m_scan && (scan & XAResource.TMSTARTRSCAN) == 0)
					throw new XAException(XAException.XAER_INVAL);
				m_scan = (scan & XAResource.TMENDRSCAN) == 0;
				Xid[] xids = m_xa.getXAResource().recover(scan);
				reply(code, r, 0, "");
				r.dynfPutInt4(xids.length);
				for (Xid x : xids)
				{
					r.dynfPutInt4(x.getFormatId());
					r.dynfPutBlob(x.getGlobalTransactionId());
					r.dynfPutBlob(x.getBranchQualifier());
				}
				return;
			case 1085: case 1081: case 1080: case 1079: case 1083: case 1082:
				request.dynfGetInt4();
				Xid x = new StubXid(request.dynfGetInt4(), request.dynfGetBlob(), request.dynfGetBlob());
				request.dynfGetInt4(); // rmid
				int flags = request.dynfGetInt4(), vote = 0;
				// a prepared branch is the server's, whichever session prepared it; no other xid but this session's is known
				boolean resolve = code == 1079 || code == 1083;
				XAConnection owner = resolve ? m_server.m_prepared.get(x) : null;
				if (resolve && owner == null && !x.equals(m_branch))
					throw new XAException(XAException.XAER_NOTA);
				XAResource xa = ((owner != null) ? owner : m_xa).getXAResource();
				switch (code)
				{
					case 1085: xa.start(x, flags); m_branch = x; break;
					case 1081: xa.end(x, flags); break;
					case 1080: vote = xa.prepare(x); m_server.m_prepared.put(x, m_xa); m_branch = null; break;
					case 1079: xa.commit(x, (flags & XAResource.TMONEPHASE) != 0); break;
					case 1083: xa.rollback(x); break;
					default: xa.forget(x);
				}
				if (resolve && owner == null)
					m_branch = null;
				else if (resolve)
				{
					m_server.m_prepared.remove(x);
					if (m_server.m_orphans.remove(owner))
						owner.close();
				}
				reply(code, r, 0, "");
				if (code == 1080)
					r.dynfPutInt4(vote);
				return;
			default:
				throw new SQLException("Call " + code + " is not supported", "IM001", 21);
		}
		reply(code, r, 0, "");
	}

	// the H2 work ends; a branch prepared on it keeps it open until the branch is committed or rolled back
	private void release() throws SQLException
	{
		if (m_server.m_prepared.containsValue(m_xa))
			m_server.m_orphans.add(m_xa);
		else
			m_xa.close();
		m_xa = null;
		m_branch = null;
	}

	private int put(Object o)
	{
		m_handles.put(m_nextHandle, o);
		return m_nextHandle++;
	}

	private Object handle(int h) throws SQLException
	{
		Object o = m_handles.get(h);
		if (o == null)
			throw new SQLException("Invalid handle " + h);
		return o;
	}

	private QSpec qspec(int h) throws SQLException
	{
		Object o = handle(h);
		if (!(o instanceof QSpec))
			throw new SQLException("Handle " + h + " is not a query");
		return (QSpec) o;
	}

	private Cursor cursor(int h) throws SQLException
	{
		Object o = handle(h);
		if (!(o instanceof Cursor))
			throw new SQLException("Handle " + h + " is not a row cursor");
		return (Cursor) o;
	}

	private int[] execute(QSpec q, int flags) throws SQLException
	{
		PreparedStatement ps = q.ps(flags);
		ps.clearParameters();
		for (Map.Entry<Integer, Object[]> e : q.m_params.entrySet())
		{
			// with "? = call" the first '?' (the return value) is not H2's
			int i = e.getKey() + (q.m_retParam ? 0 : 1);
			Object[] p = e.getValue();
			if (i < 1)
				continue;
			if (p[1] == null)
				ps.setNull(i, (Integer) p[0]);
			else
				ps.setObject(i, p[1]);
		}
		q.m_params.clear();
		ps.setMaxRows(q.m_maxRows);
		if (!ps.execute())
			return new int[] { -1, ps.getUpdateCount(), 0 };
		Cursor c = new Cursor(null);
		c.open(ps.getResultSet(), 0, q.m_mode != 0 && !q.m_retParam);
		// the result of "? = call" is the parameter rowset (warning 38)
		return new int[] { put(c), 0, q.m_retParam ? 38 : 0 };
	}

	// GETROWS: status, BufDef metadata if asked, rows packet, status of what is left, row count
	private void getRows(DynFile request, DynFile r) throws SQLException
	{
		Cursor c = cursor(request.dynfGetInt4());
		int max = (request.dynfGetInt4() == 1) ? 1 : 100;
		boolean meta = request.dynfGetInt4() != 0;
		DynFile rows = new DynFile();
		int n = 0;
		while (n < max && rows.curWriteOffset < 8000 && c.fetch())
		{
			writeRow(c, rows);
			n++;
		}
		if (n == 0 && !meta)
		{
			StubServer.status(r, END_OF_DATA, "End of data");
			return;
		}
		StubServer.status(r, 0, "");
		if (meta)
		{
			r.dynfPutPacket((short) -7);
			r.dynfPutInt4(c.m_cols.length);
			for (int j = 0; j < c.m_cols.length; j++)
			{
				r.dynfPutInt4(j);
				putMeta(r, c.m_cols[j]);
			}
		}
		r.dynfPutPacket((short) -4);
		r.dynfPutInt4(rows.curWriteOffset);
		r.dynfPutBytes(rows.writeBuffer, rows.curWriteOffset);
		boolean more = c.more();
		StubServer.status(r, more ? 0 : END_OF_DATA, more ? "" : "End of data");
		r.dynfPutInt4(n);
	}

	// one row: per column an indicator byte (1 null, 0x10 data), then the value or the bookmark
	private void writeRow(Cursor cursor, DynFile w) throws SQLException
	{
		ResultSet rs = cursor.m_rs;
		for (int j = 0; j < cursor.m_cols.length; j++)
		{
			Col col = cursor.m_cols[j];
			int i = j + 1 + cursor.m_skip;
			Object v;
			if ((col.flags & CHAPTER_) != 0)
				v = rs.getArray(i);
			else if ((col.flags & BLOB_) != 0)
				v = (col.type == LONGVARCHAR) ? rs.getString(i) : rs.getBytes(i);
			else
				v = value(rs, i, col.type);
			if (v == null || rs.wasNull())
			{
				w.dynfPutByte((byte) 1);
				continue;
			}
			w.dynfPutByte((byte) 0x10);
			if ((col.flags & BOOKMARK_) != 0)
			{
				cursor.m_values.put(m_nextBookmark, (v instanceof String) ? ((String) v).getBytes(StandardCharsets.UTF_8) : v);
				w.dynfPutInt4BE(m_nextBookmark++);
			}
			else
				writeValue(w, col, v);
		}
	}

	private static Object value(ResultSet rs, int i, int type) throws SQLException
	{
		switch (type)
		{
			case BIT: case BOOLEAN: return rs.getBoolean(i);
			case TINYINT: return rs.getByte(i);
			case SMALLINT: return rs.getShort(i);
			case INTEGER: return rs.getInt(i);
			case BIGINT: return rs.getLong(i);
			case REAL: return rs.getFloat(i);
			case FLOAT: case DOUBLE: return rs.getDouble(i);
			case DECIMAL: case NUMERIC: return rs.getBigDecimal(i);
			case BINARY: return rs.getBytes(i);
			case DATE: return rs.getDate(i);
			case TIME: return rs.getTime(i);
			case TIMESTAMP: return rs.getTimestamp(i);
			default: return rs.getString(i);
		}
	}

	// the value layouts Variant and its subclasses read
	private static void writeValue(DynFile w, Col col, Object v)
	{
		switch (col.type)
		{
			case BIT: case BOOLEAN: w.dynfPutByte((byte) ((Boolean) v ? 1 : 0)); break;
			case TINYINT: w.dynfPutByte(((Number) v).byteValue()); break;
			case SMALLINT: w.dynfPutPacket(((Number) v).shortValue()); break;
			case INTEGER: w.dynfPutInt4(((Number) v).intValue()); break;
			case BIGINT: putLong(w, ((Number) v).longValue()); break;
			case REAL: w.dynfPutInt4(Float.floatToIntBits(((Number) v).floatValue())); break;
			case FLOAT: case DOUBLE: putLong(w, Double.doubleToLongBits(((Number) v).doubleValue())); break;
			case DECIMAL: case NUMERIC: w.dynfPutLongString(((BigDecimal) v).toPlainString()); break;
			case BINARY: w.dynfPutBytes(Arrays.copyOf((byte[]) v, col.size()), col.size()); break;
			case DATE: case TIME: w.dynfPutTimestamp(new Timestamp(((java.util.Date) v).getTime()), col.type); break;
			case TIMESTAMP: w.dynfPutOdbcTimestamp((Timestamp) v); break;
			default: w.dynfPutLongString(v.toString());
		}
	}

	private static void putLong(DynFile w, long v)
	{
		w.dynfPutInt4((int) v);
		w.dynfPutInt4((int) (v >>> 32));
	}

	private static long getLong(DynFile request)
	{
		long low = request.dynfGetInt4() & 0xFFFFFFFFL;
		return low | ((long) request.dynfGetInt4() << 32);
	}

	// BufDef.writeAll: -6, count, then per entry the ordinal and a Variant.writeAll; gives ordinal -> {type, value}
	private static Map<Integer, Object[]> readBufDef(DynFile request)
	{
		Map<Integer, Object[]> values = new TreeMap<>();
		request.dynfGetPacket();
		for (int n = request.dynfGetInt4(); n > 0; n--)
		{
			int ordinal = request.dynfGetInt4();
			request.dynfGetPacket(); // -11
			int netId = request.dynfGetInt4();
			request.dynfGetInt4();
			request.dynfGetInt4();
			int size = request.dynfGetInt4(), type = Variant.netIdToJdbc(netId);
			Object v = null;
			if ((request.dynfGetByte() & 1) == 0)
				switch (type)
				{
					case BIT: case BOOLEAN: v = request.dynfGetByte() != 0; break;
					case TINYINT: v = request.dynfGetByte(); break;
					case SMALLINT: v = request.dynfGetShort(); break;
					case INTEGER: v = request.dynfGetInt4(); break;
					case BIGINT: v = getLong(request); break;
					case REAL: v = Float.intBitsToFloat(request.dynfGetInt4()); break;
					case FLOAT: case DOUBLE: v = Double.longBitsToDouble(getLong(request)); break;
					case DECIMAL: case NUMERIC: v = new BigDecimal(request.dynfGetLongString()); break;
					case BINARY: case VARBINARY: case LONGVARBINARY: v = request.dynfGetBytes(size); break;
					case DATE: v = new java.sql.Date(request.dynfGetTimestamp().getTime()); break;
					case TIME: v = new Time(request.dynfGetTimestamp().getTime()); break;
					case TIMESTAMP: v = request.dynfGetOdbcTimestamp(); break;
					default: v = request.dynfGetLongString(); // CHAR (unpadded), VARCHAR, LONGVARCHAR
				}
			values.put(ordinal, new Object[] { type, v });
		}
		return values;
	}

	// RowCur.modifyRows as NvResultSet sends it: the input buffer is one action byte (NavConstants.ROW_*
	// update 1, delete 2, add 3), no output buffer; it acts on the row fetched last.
	private void modifyRows(DynFile request) throws SQLException
	{
		Cursor c = cursor(request.dynfGetInt4());
		Map<Integer, Object[]> values = readBufDef(request);
		request.dynfGetInt4();
		int action = request.dynfGetBlob()[0];
		ResultSet rs = c.m_rs;
		rs.moveToCurrentRow(); // an insert that failed left H2 on its insert row
		if (action == 3)
			rs.moveToInsertRow();
		else if (c.m_scroll)
			rs.absolute(c.m_cur);
		if (action == 2)
		{
			rs.deleteRow();
			return;
		}
		for (Map.Entry<Integer, Object[]> e : values.entrySet())
		{
			int i = e.getKey() + 1 + c.m_skip;
			if (e.getValue()[1] == null)
				rs.updateNull(i);
			else
				rs.updateObject(i, e.getValue()[1]);
		}
		if (action == 3)
		{
			rs.insertRow();
			rs.moveToCurrentRow();
		}
		else
			rs.updateRow();
	}

	// the client type and field flags of an H2 column type: long values become blob fields, arrays chapters
	private static int[] map(int type, int prec)
	{
		switch (type)
		{
			case BIT: case BOOLEAN: case TINYINT: case SMALLINT: case INTEGER: case BIGINT: case REAL: case FLOAT: case DOUBLE:
			case DECIMAL: case NUMERIC: case CHAR: case VARCHAR: case DATE: case TIME: case TIMESTAMP:
				return new int[] { type, 0 };
			case TIME_WITH_TIMEZONE: return new int[] { TIME, 0 };
			case TIMESTAMP_WITH_TIMEZONE: return new int[] { TIMESTAMP, 0 };
			case BINARY:
				if (prec <= 65534)
					return new int[] { BINARY, 0 };
				// fall through: BinaryVariant reads m_size bytes, so varying binary goes as a long value
			case VARBINARY: case BLOB: return new int[] { LONGVARBINARY, BLOB_ };
			case CLOB: return new int[] { LONGVARCHAR, BLOB_ };
			case ARRAY: return new int[] { OTHER, CHAPTER_ }; // Variant's chapter type
			default: return new int[] { VARCHAR, 0 };
		}
	}

	private static Col[] cols(ResultSetMetaData md, int skip) throws SQLException
	{
		Col[] cols = new Col[(md == null) ? 0 : md.getColumnCount() - skip];
		for (int j = 0; j < cols.length; j++)
		{
			int i = j + 1 + skip;
			int[] m = map(md.getColumnType(i), md.getPrecision(i));
			int flags = m[1] | ((md.isNullable(i) != ResultSetMetaData.columnNoNulls) ? 4 : 0) | (md.isAutoIncrement(i) ? 0x400 : 0);
			cols[j] = new Col(md.getColumnLabel(i), m[0], flags, md.getPrecision(i), md.getScale(i));
		}
		return cols;
	}

	// RecDef.createAndRead: -3, name, fields, params (FldDef.read layout each)
	public static byte[] recDef(Col[] fields, Col[] params)
	{
		DynFile w = new DynFile();
		w.dynfPutPacket((short) -3);
		w.dynfPutString("");
		for (Col[] list : new Col[][] { fields, params })
		{
			w.dynfPutInt4(list.length);
			for (Col c : list)
			{
				w.dynfPutPacket((short) 0);
				w.dynfPutString(c.name);
				w.dynfPutString(c.name);
				w.dynfPutInt4(c.flags);
				w.dynfPutString("");
				w.dynfPutString("");
				w.dynfPutInt4(0);
				w.dynfPutInt4(0);
				w.dynfPutString("");
				w.dynfPutString("");
				w.dynfPutInt4(0); // no chapter sub-record
				w.dynfPutPacket((short) 1);
				putMeta(w, c);
				w.dynfPutInt4(0); // empty object
				w.dynfPutPacket((short) 0);
			}
		}
		return Arrays.copyOf(w.writeBuffer, w.curWriteOffset);
	}

	// Variant metadata (-9); blob and chapter fields add the bookmark type
	private static void putMeta(DynFile w, Col col)
	{
		w.dynfPutPacket((short) -9);
		w.dynfPutInt4(Variant.jdbcToNetId(col.type));
		w.dynfPutInt4(col.prec);
		w.dynfPutInt4(col.scale);
		w.dynfPutInt4(col.size());
		if ((col.flags & BOOKMARK_) != 0)
			w.dynfPutInt4(INTEGER);
	}

	public record Col(String name, int type, int flags, int prec, int scale)
	{
		int size()
		{
			if ((flags & BOOKMARK_) != 0)
				return 4;
			switch (type)
			{
				case BIT: case BOOLEAN: case TINYINT: return 1;
				case SMALLINT: return 2;
				case INTEGER: case REAL: return 4;
				case BIGINT: case FLOAT: case DOUBLE: return 8;
				case DATE: case TIME: return 12;
				case TIMESTAMP: return 16;
				case DECIMAL: case NUMERIC: return prec + 2;
				default: return prec;
			}
		}
	}

	private record StubXid(int getFormatId, byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid
	{
		public boolean equals(Object o)
		{
			return o instanceof Xid x && x.getFormatId() == getFormatId && Arrays.equals(x.getGlobalTransactionId(), getGlobalTransactionId)
				&& Arrays.equals(x.getBranchQualifier(), getBranchQualifier);
		}

		public int hashCode()
		{
			return Arrays.hashCode(getGlobalTransactionId);
		}
	}

	/** A query: its H2 text, the prepared statement (by cursor kind), parameters set for the next execute. */
	private final class QSpec
	{
		String m_sql;
		boolean m_retParam;
		PreparedStatement m_ps;
		int m_mode, m_maxRows;
		final Map<Integer, Object[]> m_params = new TreeMap<>();

		// unwraps the pass-through forms and nav_proc: names; "? = call f(...)" runs as "call f(...)"
		void setText(String text) throws SQLException
		{
			close();
			m_params.clear();
			Matcher m = SELECT_TEXT.matcher(text);
			if (m.matches() || (m = TEXT.matcher(text)).matches())
				text = m.group(1);
			text = text.replaceAll("(?i)nav_proc:", "");
			m = RET_CALL.matcher(text);
			m_retParam = m.matches();
			m_sql = m_retParam ? "call " + m.group(1) : text;
		}

		void setParams(Map<Integer, Object[]> params)
		{
			m_params.clear();
			m_params.putAll(params);
		}

		// execution flags 2 (scrollable) and 8 (updatable) pick the statement kind; batch (0x20) takes any
		PreparedStatement ps(int flags) throws SQLException
		{
			int mode = flags & 0xA;
			if (m_ps != null && (mode == m_mode || (flags & 0x20) != 0))
				return m_ps;
			close();
			m_ps = m_h2.prepareStatement(m_sql, (mode != 0) ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY,
				((mode & 8) != 0) ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY);
			m_mode = mode;
			return m_ps;
		}

		// QSpec.UNKNOWN_QUERY 0, CALL_QUERY 1, CALL_RET_PARAM_QUERY 2, SELECT_QUERY 3; an update is
		// NvPreparedStatementBase.SQL_TYPE_BATCH_UPDATE 4
		int sqlType(int flags) throws SQLException
		{
			PreparedStatement ps = ps(flags);
			if (m_retParam)
				return 2;
			if (ps.getMetaData() == null)
				return m_sql.matches("(?is)\\s*(insert|update|delete|merge)\\s.*") ? 4 : 0;
			return CALL.matcher(m_sql).matches() ? 1 : 3;
		}

		// fields of the result; params in order (0x200000 in), "? = call" first gives the return value
		byte[] describe() throws SQLException
		{
			PreparedStatement ps = (m_ps != null) ? m_ps : ps(0);
			Col[] fields = cols(ps.getMetaData(), 0);
			List<Col> params = new ArrayList<>();
			if (m_retParam && fields.length > 0)
			{
				Col c = fields[0];
				params.add(new Col("RETURN_VALUE", c.type, 0x500000 | (c.flags & (BOOKMARK_ | 4)), c.prec, c.scale));
				fields = new Col[0];
			}
			ParameterMetaData pm = ps.getParameterMetaData();
			for (int i = 1; i <= pm.getParameterCount(); i++)
			{
				int[] m = map(pm.getParameterType(i), pm.getPrecision(i));
				params.add(new Col("P" + i, (m[1] == CHAPTER_) ? VARCHAR : m[0], 0x200004, pm.getPrecision(i), pm.getScale(i)));
			}
			return recDef(fields, params.toArray(new Col[0]));
		}

		void close() throws SQLException
		{
			if (m_ps != null)
				m_ps.close();
			m_ps = null;
		}
	}

	/** A row cursor over an H2 result (m_skip leading columns hidden), or a chapter rowset of m_parent. */
	private final class Cursor
	{
		final Cursor m_parent;
		ResultSet m_rs;
		Col[] m_cols = new Col[0];
		int m_skip, m_count, m_next = 1, m_cur;
		boolean m_scroll, m_done, m_ahead;
		final Map<Integer, Object> m_values = new HashMap<>(); // bookmark -> long value bytes or Array
		byte[] m_data; // the active long value of a chapter rowset
		int m_pos;
		boolean m_read;

		Cursor(Cursor parent)
		{
			m_parent = parent;
		}

		void open(ResultSet rs, int skip, boolean scroll) throws SQLException
		{
			m_rs = rs;
			m_skip = skip;
			m_scroll = scroll;
			m_cols = cols(rs.getMetaData(), skip);
			if (scroll)
			{
				rs.last();
				m_count = rs.getRow();
				rs.beforeFirst();
			}
		}

		// the chapter value of bookmark bm: a long value to stream, or an array's elements as rows
		void activate(Integer bm) throws SQLException
		{
			close();
			m_rs = null;
			m_cols = new Col[0];
			m_next = 1;
			m_done = m_ahead = m_read = false;
			m_pos = 0;
			Object v = (bm == null) ? null : m_parent.m_values.get(bm);
			m_data = (v instanceof byte[]) ? (byte[]) v : null;
			if (v instanceof Array)
				open(((Array) v).getResultSet(), 1, false); // its columns are INDEX, VALUE
		}

		boolean fetch() throws SQLException
		{
			if (m_rs == null || (m_scroll ? m_next > m_count || !m_rs.absolute(m_next)
					: !m_ahead && (m_done || (m_done = !m_rs.next()))))
				return false;
			m_ahead = false;
			m_cur = m_next++;
			return true;
		}

		// A forward cursor looks one row ahead, so the batch with the last row says so (-1209);
		// RowCur in stream mode relies on that.
		boolean more() throws SQLException
		{
			if (!m_scroll && m_rs != null && !m_done && !m_ahead)
				m_done = !(m_ahead = m_rs.next());
			return m_scroll ? m_next <= m_count : m_rs != null && !m_done;
		}

		// the next row to fetch, -1 past the last
		int currency()
		{
			return (m_scroll ? m_next > m_count : m_done) ? -1 : m_next;
		}

		void close() throws SQLException
		{
			if (m_rs != null)
				m_rs.close();
		}
	}
}
