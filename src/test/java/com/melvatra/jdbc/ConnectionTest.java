/*
 * Opens sessions through DriverManager and through NvDataSource, and checks the refusals for a
 * wrong password, an unknown workspace, a URL without a host and a foreign URL prefix. It also
 * checks UTF-8 decoding of a character beyond the Basic Multilingual Plane. A final test rebuilds
 * a data source from its JNDI reference and connects with it.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Reference;

import org.junit.jupiter.api.Test;

/** Opening and closing sessions through DriverManager and the data sources. */
class ConnectionTest extends StubServerTest
{
	@Test
	void driverManagerOpensAndCloses() throws Exception
	{
		Connection c = connect();
		assertInstanceOf(NvConnection.class, c);
		assertFalse(c.isClosed());
		assertEquals(1, one(c));
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	void refusals() throws Exception
	{
		// host carries no settings, so each case appends its own; only the password, then only the
		// workspace, differs from the working values.
		String host = "jdbc:melvatra://127.0.0.1:" + server().getPort();
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(host + ";user=" + USER + ";password=wrong;workspace=" + WORKSPACE));
		assertTrue(e.getMessage().contains("Invalid user name or password"), e.getMessage());
		e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(host + ";user=" + USER + ";password=" + PASSWORD + ";workspace=Nowhere"));
		assertTrue(e.getMessage().contains("Workspace Nowhere is not defined"), e.getMessage());
		// A URL with nothing between // and the first ; is refused with J009.
		e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:melvatra://;user=" + USER));
		assertTrue(e.getMessage().startsWith("[J009]"), e.getMessage());
		// For a foreign prefix, DriverManager finds no driver, acceptsURL is false, and connect
		// returns null rather than throwing, as JDBC asks of a driver given a URL it does not
		// handle.
		assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other://127.0.0.1"));
		assertFalse(new NvDriver().acceptsURL("jdbc:other://127.0.0.1"));
		assertNull(new NvDriver().connect("jdbc:other://127.0.0.1", null));
	}

	@Test
	void utf8PastTheBasicPlane()
	{
		// The two escapes form one surrogate pair, four bytes in UTF-8, so b holds 5 bytes and
		// decoding must rebuild both chars.
		byte[] b = "a\uD83D\uDE00".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		assertEquals("a\uD83D\uDE00", Utils.Utf8ToString(b, new StringBuffer(), 0, b.length));
	}

	@Test
	void dataSourceAndReference() throws Exception
	{
		NvDataSource ds = new NvDataSource();
		configure(ds);
		// These two values are what the reference must carry across: the rebuilt source reports
		// them as "false true".
		ds.setAddDefaultSchema(false);
		ds.setEnableStreamMode(true);
		try (Connection c = ds.getConnection())
		{
			assertEquals(1, one(c));
		}
		// getReference records the settings, and NvDataSourceFactory builds a fresh NvDataSource
		// from them that must connect on its own.
		Reference ref = ds.getReference();
		Object o = new NvDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals("false true", ((NvDataSource) o).isAddDefaultSchema() + " " + ((NvDataSource) o).getEnableStreamMode());
		try (Connection c = ((NvDataSource) o).getConnection())
		{
			assertEquals(1, one(c));
		}
	}
}
