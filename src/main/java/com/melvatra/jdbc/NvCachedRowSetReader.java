/*
 * Loads a cached row set: readData gets a connection from getConnection, prepares the row set's
 * command, applies its row limit and each stored parameter through setParam, and hands the query's
 * result set to populate. setParam tells the stored parameter forms apart by shape, either a plain
 * value or an Object[] bundle whose length and element types pick the setter.
 */
package com.melvatra.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSetInternal;
import javax.sql.RowSetReader;

/**
 * Fills an NvCachedRowSet by running its command with its parameters. The connection stays with
 * the row set (populate keeps it), so release or close closes it.
 */
public class NvCachedRowSetReader implements RowSetReader, Serializable {

	public void readData(RowSetInternal caller) throws SQLException {
		NvCachedRowSet crs = (NvCachedRowSet) caller;
		Connection con = getConnection(caller);
		PreparedStatement ps = con.prepareStatement(crs.getCommand());
		// A limit of 0 means no limit, so only a positive value is passed on.
		if (crs.getMaxRows() > 0)
			ps.setMaxRows(crs.getMaxRows());
		Object[] params = crs.getParams();
		// JDBC parameter indexes start at 1, while params starts at 0.
		for (int i = 1; i <= params.length; i++)
			setParam(ps, i, params[i - 1]);
		crs.populate(ps.executeQuery());
	}

	/**
	 * The row set's own open connection, else a new one from its data source name (JNDI) or its
	 * URL, with its user name and password.
	 */
	public Connection getConnection(RowSetInternal caller) throws SQLException {
		NvCachedRowSet crs = (NvCachedRowSet) caller;
		Connection con = crs.getConnection();
		// A connection the row set already holds is reused; a closed one is replaced by a new one.
		if (con != null && !con.isClosed())
			return con;
		String user = crs.getUsername();
		// A null or empty user name picks the getConnection forms without credentials, so no
		// password is sent.
		boolean noUser = user == null || user.length() == 0;
		String name = crs.getDataSourceName();
		// When a data source name is set, it wins over the URL, and the URL is never tried.
		if (name != null && name.length() > 0) {
			try {
				DataSource ds = (DataSource) new InitialContext().lookup(name);
				return noUser ? ds.getConnection() : ds.getConnection(user, crs.getPassword());
			} catch (NamingException e) {
				// A failed JNDI lookup is reported with SQLState 08001 and the naming error's
				// text.
				throw NvSQLWarning.createSQLException("NO_ROWSET_CONNECTION", new Object[]{e.getMessage()}, "08001");
			}
		}
		String url = crs.getUrl();
		if (url == null || url.length() == 0)
			throw NvSQLWarning.createSQLException("NO_ROWSET_CONNECTION", new Object[]{"no URL or data source name"}, "08001");
		return noUser ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, crs.getPassword());
	}

	/** Hands on one entry of getParams, undoing the bundles the row set's setters store. */
	private void setParam(PreparedStatement ps, int i, Object p) throws SQLException {
		if (p == null) {
			// setNull(int,int) keeps no type
			ps.setNull(i, Types.VARCHAR);
			return;
		}
		if (!(p instanceof Object[])) {
			ps.setObject(i, p);
			return;
		}
		// Bundle shapes in order: three elements with a stream first, three without a stream
		// (value, target type, scale), a Reader with its length, a value with a Calendar, a value
		// with an Integer type, else a type with a type name for setNull.
		Object[] bundle = (Object[]) p;
		if (bundle.length == 3 && bundle[0] instanceof InputStream) {
			// For example, {stream, 100, 546} calls setBinaryStream(i, stream, 100); kind 819
			// gives setAsciiStream and any other kind gives setUnicodeStream.
			int len = ((Integer) bundle[1]).intValue(), kind = ((Integer) bundle[2]).intValue();
			if (kind == 819)
				ps.setAsciiStream(i, (InputStream) bundle[0], len);
			else if (kind == 546)
				ps.setBinaryStream(i, (InputStream) bundle[0], len);
			else
				ps.setUnicodeStream(i, (InputStream) bundle[0], len);
		} else if (bundle.length == 3)
			ps.setObject(i, bundle[0], ((Integer) bundle[1]).intValue(), ((Integer) bundle[2]).intValue());
		else if (bundle[0] instanceof Reader)
			ps.setCharacterStream(i, (Reader) bundle[0], ((Integer) bundle[1]).intValue());
		else if (bundle[1] instanceof Calendar) {
			// The value's own class picks the temporal setter, and the Calendar is passed along to
			// it.
			if (bundle[0] instanceof Timestamp)
				ps.setTimestamp(i, (Timestamp) bundle[0], (Calendar) bundle[1]);
			else if (bundle[0] instanceof Time)
				ps.setTime(i, (Time) bundle[0], (Calendar) bundle[1]);
			else
				ps.setDate(i, (Date) bundle[0], (Calendar) bundle[1]);
		} else if (bundle[1] instanceof Integer)
			ps.setObject(i, bundle[0], ((Integer) bundle[1]).intValue());
		else
			ps.setNull(i, ((Integer) bundle[0]).intValue(), (String) bundle[1]);
	}
}
