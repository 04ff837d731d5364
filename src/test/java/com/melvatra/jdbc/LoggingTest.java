/*
 * Checks the driver's logging. With logLevel=1 and a logFile, the connect and each call, with its
 * SQL text and its result or exception, land in the file, but the password does not. A log writer
 * on a data source or a pool data source receives the same kind of lines. Without a level no file
 * is made, and an unwritable path fails the connect with J008. The helper open passes user and
 * password as Properties and the other settings in the URL.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest extends StubServerTest
{
	private static Connection open(String settings) throws Exception
	{
		// The password travels only through Properties; the final check on the log text shows this
		// value is kept out of the file.
		Properties p = new Properties();
		p.setProperty("user", USER);
		p.setProperty("password", PASSWORD);
		return DriverManager.getConnection("jdbc:melvatra://127.0.0.1:" + server().getPort() + ";workspace=" + WORKSPACE + settings, p);
	}

	@Test
	void logsConnectAndCallsWithTheirSql(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("jdbc.log");
		try (Connection c = open(";logLevel=1;logFile=" + log); Statement st = c.createStatement())
		{
			st.execute("DROP TABLE IF EXISTS LOG_ITEMS");
			st.execute("CREATE TABLE LOG_ITEMS (ID INT)");
			assertEquals(1, st.executeUpdate("INSERT INTO LOG_ITEMS VALUES (7)"));
			try (ResultSet rs = st.executeQuery("SELECT ID FROM LOG_ITEMS"))
			{
				assertTrue(rs.next());
				assertEquals(7, rs.getInt(1));
			}
			// A query on a missing column throws; the log must record that call with threw and the
			// exception class.
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT NOPE FROM LOG_ITEMS"));
		}
		String text = Files.readString(log);
		// The file begins with the connect line. Later entries carry the SQL text and, after an
		// equals sign, the result; a result set appears as ResultSet#.
		assertTrue(text.startsWith("connect"), text);
		assertTrue(text.contains("executeUpdate(\"INSERT INTO LOG_ITEMS VALUES (7)\") = 1"), text);
		assertTrue(text.contains("executeQuery(\"SELECT ID FROM LOG_ITEMS\") = ResultSet#"), text);
		assertTrue(text.contains(".getInt(1) = 7"), text);
		assertTrue(text.contains("executeQuery(\"SELECT NOPE FROM LOG_ITEMS\") threw java.sql.SQLException"), text);
		assertFalse(text.contains(PASSWORD), text);
	}

	@Test
	void dataSourceWriterNoLevelAndUnwritableFile(@TempDir Path dir) throws Exception
	{
		StringWriter out = new StringWriter();
		NvDataSource ds = new NvDataSource();
		configure(ds);
		// The same writer goes to the pool data source later, so out holds the lines of both
		// sessions in order.
		ds.setLogWriter(new PrintWriter(out));
		try (Connection c = ds.getConnection(); Statement st = c.createStatement())
		{
			assertEquals(c, st.getConnection());
			exec(c, "SELECT 2");
		}
		NvConnectionPoolDataSource cpds = configure(new NvConnectionPoolDataSource());
		cpds.setLogWriter(new PrintWriter(out));
		javax.sql.PooledConnection pc = cpds.getPooledConnection();
		assertEquals(1, one(pc.getConnection()));
		pc.close();
		// The text must begin with connect by and the data source's class name, naming which
		// source opened the session.
		assertTrue(out.toString().startsWith("connect by " + NvDataSource.class.getName()), out.toString());
		assertTrue(out.toString().contains(".execute(\"SELECT 2\") = true"), out.toString());

		Path log = dir.resolve("quiet.log");
		// A logFile without logLevel: the query runs and no file is created.
		try (Connection c = open(";logFile=" + log))
		{
			exec(c, "SELECT 1");
		}
		assertFalse(Files.exists(log));
		// With a level set, a file in a directory that does not exist cannot be opened, so the
		// connect fails with J008.
		SQLException e = assertThrows(SQLException.class, () -> open(";logLevel=1;logFile=" + dir.resolve("none/x.log")));
		assertTrue(e.getMessage().startsWith("[J008]"), e.getMessage());
	}
}
